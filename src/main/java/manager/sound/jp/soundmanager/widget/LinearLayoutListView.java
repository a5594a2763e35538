package manager.sound.jp.soundmanager.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * A panel that wraps a list and remembers it, so a drag listener set on the panel can reach the
 * list a song is dropped into.
 */
public class LinearLayoutListView extends LinearLayout {

	public ListView listView;

	public LinearLayoutListView(Context context) {
		super(context);
	}

	public LinearLayoutListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LinearLayoutListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}
}
