package manager.sound.jp.soundmanager.widget.dragsortlistview;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Container that DragSortListView puts around each row of its adapter. It holds exactly one
 * child, the row view the adapter made.
 */
public class DragSortItemView extends FrameLayout {

    public DragSortItemView(Context context) {
        super(context);
    }

    /**
     * Puts the given row in this container in place of the one it held before.
     */
    void setRow(View row) {
        if (getChildCount() > 0 && getChildAt(0) == row) {
            return;
        }
        removeAllViews();
        if (row.getLayoutParams() == null) {
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        } else {
            addView(row);
        }
    }

    /**
     * The row view this container holds, or null when it is empty.
     */
    View getRow() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }
}
