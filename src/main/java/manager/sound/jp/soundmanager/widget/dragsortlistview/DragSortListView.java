package manager.sound.jp.soundmanager.widget.dragsortlistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

/**
 * ListView whose rows can be moved by dragging. A touch listener (DragSortController) starts and
 * ends the drag; on release the DropListener gets the row's old and new position, and the
 * FloatViewManager marks the row while it is moved. Each adapter row is shown inside a
 * DragSortItemView.
 */
public class DragSortListView extends ListView {

    /**
     * Told where a dragged row was let go.
     */
    public interface DropListener {
        void drop(int from, int to);
    }

    /**
     * Changes the look of a row while it is dragged and restores it afterwards.
     */
    public interface FloatViewManager {
        void onDragStart(View row);

        void onDragEnd(View row);
    }

    private DropListener mDropListener;
    private FloatViewManager mFloatViewManager;
    private boolean mDragEnabled = true;
    private ListAdapter mInnerAdapter;
    private int mDragPos = INVALID_POSITION;
    private View mDragRow;

    public DragSortListView(Context context) {
        super(context);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDropListener(DropListener listener) {
        mDropListener = listener;
    }

    public void setFloatViewManager(FloatViewManager manager) {
        mFloatViewManager = manager;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public boolean isDragEnabled() {
        return mDragEnabled;
    }

    /**
     * Shows the adapter's rows, each inside a DragSortItemView.
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        mInnerAdapter = adapter;
        super.setAdapter(adapter == null ? null : new ItemViewAdapter(adapter));
    }

    /**
     * The adapter given to setAdapter, not the wrapper around it. Positions are the same in both.
     */
    @Override
    public ListAdapter getAdapter() {
        return mInnerAdapter;
    }

    public boolean isDragging() {
        return mDragPos != INVALID_POSITION;
    }

    /**
     * Starts dragging the row at the given position, which must be on screen.
     */
    boolean startDrag(int position) {
        if (!mDragEnabled || isDragging()) {
            return false;
        }
        mDragPos = position;
        mDragRow = getChildAt(position - getFirstVisiblePosition());
        if (mFloatViewManager != null && mDragRow != null) {
            mFloatViewManager.onDragStart(mDragRow);
        }
        return true;
    }

    /**
     * Ends the drag. With drop set, the row is dropped on the row under y (in this view's
     * coordinates) and the DropListener is told.
     */
    void stopDrag(boolean drop, int y) {
        if (!isDragging()) {
            return;
        }
        int from = mDragPos;
        int to = positionForY(y);
        if (mFloatViewManager != null && mDragRow != null) {
            mFloatViewManager.onDragEnd(mDragRow);
        }
        mDragPos = INVALID_POSITION;
        mDragRow = null;
        if (drop && mDropListener != null && to != INVALID_POSITION) {
            mDropListener.drop(from, to);
        }
    }

    /**
     * The row at height y. Above the first shown row gives that row, between rows the lower one,
     * below the last shown row the last one.
     */
    private int positionForY(int y) {
        int count = getChildCount();
        if (count == 0) {
            return INVALID_POSITION;
        }
        int first = getFirstVisiblePosition();
        for (int i = 0; i < count; i++) {
            if (y < getChildAt(i).getBottom()) {
                return first + i;
            }
        }
        return first + count - 1;
    }

    /**
     * Hands out the inner adapter's data, putting each row it makes inside a DragSortItemView.
     */
    private class ItemViewAdapter implements WrapperListAdapter {
        private final ListAdapter mAdapter;

        ItemViewAdapter(ListAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return mAdapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DragSortItemView item;
            View oldRow = null;
            if (convertView instanceof DragSortItemView) {
                item = (DragSortItemView) convertView;
                oldRow = item.getRow();
            } else {
                item = new DragSortItemView(getContext());
            }
            item.setRow(mAdapter.getView(position, oldRow, item));
            return item;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mAdapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return mAdapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mAdapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mAdapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return mAdapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return mAdapter.isEmpty();
        }
    }
}
