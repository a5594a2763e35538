package manager.sound.jp.soundmanager.widget.dragsortlistview;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener of a DragSortListView. A press on a row's drag handle starts dragging that row,
 * a release drops it on the row under the finger and a cancel puts it back. While a row is dragged
 * the touch is consumed, so the list neither scrolls nor clicks. The dragged row is shown faded.
 */
public class DragSortController implements View.OnTouchListener, DragSortListView.FloatViewManager {

    private static final float DRAG_ALPHA = 0.5f;

    private final DragSortListView mListView;
    private int mDragHandleId;
    private int mClickRemoveId;
    private boolean mRemoveEnabled;
    private boolean mSortEnabled = true;
    private int mDragInitMode;
    private int mRemoveMode;
    private final Rect mHitRect = new Rect();

    public DragSortController(DragSortListView listView) {
        mListView = listView;
    }

    /**
     * Id of the view inside a row that starts a drag when pressed.
     */
    public void setDragHandleId(int id) {
        mDragHandleId = id;
    }

    /**
     * Id of the view inside a row that removes it when clicked (only stored: remove is not done
     * here).
     */
    public void setClickRemoveId(int id) {
        mClickRemoveId = id;
    }

    /**
     * Whether rows may be removed (only stored: remove is not done here).
     */
    public void setRemoveEnabled(boolean enabled) {
        mRemoveEnabled = enabled;
    }

    /**
     * Whether rows may be dragged to a new place.
     */
    public void setSortEnabled(boolean enabled) {
        mSortEnabled = enabled;
    }

    /**
     * How a drag starts. Only 0, a press on the drag handle, is supported.
     */
    public void setDragInitMode(int mode) {
        mDragInitMode = mode;
    }

    /**
     * How a row is removed (only stored: remove is not done here).
     */
    public void setRemoveMode(int mode) {
        mRemoveMode = mode;
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                int position = handlePositionAt(x, y);
                return position != DragSortListView.INVALID_POSITION && mListView.startDrag(position);
            case MotionEvent.ACTION_MOVE:
                return mListView.isDragging();
            case MotionEvent.ACTION_UP:
                if (mListView.isDragging()) {
                    mListView.stopDrag(true, y);
                    return true;
                }
                return false;
            case MotionEvent.ACTION_CANCEL:
                if (mListView.isDragging()) {
                    mListView.stopDrag(false, y);
                    return true;
                }
                return false;
            default:
                return mListView.isDragging();
        }
    }

    /**
     * The position of the row whose shown drag handle is at (x, y) in list coordinates, or
     * INVALID_POSITION when there is none or sorting is off.
     */
    private int handlePositionAt(int x, int y) {
        if (!mSortEnabled || !mListView.isDragEnabled()) {
            return DragSortListView.INVALID_POSITION;
        }
        int position = mListView.pointToPosition(x, y);
        if (position == DragSortListView.INVALID_POSITION) {
            return position;
        }
        View row = mListView.getChildAt(position - mListView.getFirstVisiblePosition());
        View handle = row == null ? null : row.findViewById(mDragHandleId);
        if (handle == null || !handle.isShown()) {
            return DragSortListView.INVALID_POSITION;
        }
        mHitRect.set(0, 0, handle.getWidth(), handle.getHeight());
        mListView.offsetDescendantRectToMyCoords(handle, mHitRect);
        return mHitRect.contains(x, y) ? position : DragSortListView.INVALID_POSITION;
    }

    @Override
    public void onDragStart(View row) {
        row.setAlpha(DRAG_ALPHA);
    }

    @Override
    public void onDragEnd(View row) {
        row.setAlpha(1f);
    }
}
