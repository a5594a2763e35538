/*
 * Adapter pairing two parallel string lists: row i shows category arrData[i] and course
 * arrCourse[i], each after its localized label. The row count comes from arrCourse and is capped
 * at five.
 */
package manager.sound.jp.soundmanager.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.androidquery.AQuery;

import java.util.ArrayList;

import manager.sound.jp.soundmanager.R;

public class PatientHistoryAdapter extends ArrayAdapter<String> {

	private Activity context;
	private ArrayList<String> arrData;
	private AQuery listQuery;
	private int selectIndex = -1;
	private ArrayList<String> arrCourse;

	public PatientHistoryAdapter(Activity context, int resourceLayout,
			ArrayList<String> arrMenu, ArrayList<String> arrCourse) {
		super(context, resourceLayout, arrMenu);
		this.context = context;
		this.arrData = arrMenu;
		this.arrCourse = arrCourse;
		this.listQuery = new AQuery(context);
	}

	public void setSelect(int index) {
		this.selectIndex = index;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		int count = arrCourse.size();
		// With 8 courses only positions 0 to 4 are shown; with 3 courses all 3 are shown.
		if (count > 5)
			count = 5;
		return count;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = context.getLayoutInflater().inflate(
					R.layout.item_history_course, null);
		}
		// arrData must hold at least as many entries as getCount returns, since it is read at the
		// same position as arrCourse.
		final String category = arrData.get(position);
		String course = arrCourse.get(position);
		AQuery aq = listQuery.recycle(convertView);

		aq.id(R.id.lblCategoryName).text(context.getString(R.string.user_categoryname) + " : " + category);
		aq.id(R.id.lblCourseName).text(context.getString(R.string.user_coursename) + " : " + course);

		return convertView;
	}
}
