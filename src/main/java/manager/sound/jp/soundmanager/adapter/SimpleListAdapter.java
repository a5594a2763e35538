/*
 * Adapter that shows each string of the given list as one row's text in item_simple_list3, reusing
 * convertView when the list supplies one.
 */
package manager.sound.jp.soundmanager.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.androidquery.AQuery;

import java.util.ArrayList;

import manager.sound.jp.soundmanager.R;

public class SimpleListAdapter extends ArrayAdapter<String> {

	private Activity context;
	private ArrayList<String> arrData;
	private AQuery listQuery;
	private int selectIndex = -1;

	public SimpleListAdapter(Activity context, int resourceLayout,
			ArrayList<String> arrMenu) {
		super(context, resourceLayout, arrMenu);
		this.context = context;
		this.arrData = arrMenu;
		this.listQuery = new AQuery(context);
	}

	public void setSelect(int index) {
		this.selectIndex = index;
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = context.getLayoutInflater().inflate(R.layout.item_simple_list3, null);
		}
		final String item = arrData.get(position);
		// recycle points the shared AQuery at this row's view, so the id lookup below finds this
		// row's label and not a previous one.
		AQuery aq = listQuery.recycle(convertView);
		aq.id(R.id.lblSongType).text(item);

		return convertView;
	}
}
