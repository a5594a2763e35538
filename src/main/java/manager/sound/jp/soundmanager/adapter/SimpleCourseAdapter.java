/*
 * Adapter for CourseObj rows in item_demo_list_course. It shows English or local names according
 * to MainActivity's current language, colors the row at selectIndex orange and colors all others
 * green.
 */
package manager.sound.jp.soundmanager.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.androidquery.AQuery;

import java.util.ArrayList;

import manager.sound.jp.soundmanager.MainActivity;
import manager.sound.jp.soundmanager.R;
import manager.sound.jp.soundmanager.model.CourseObj;

public class SimpleCourseAdapter extends ArrayAdapter<CourseObj> {

	private MainActivity context;
	private ArrayList<CourseObj> arrData;
	private AQuery listQuery;
	/**
	 * -1 matches no position, so every row starts green until setSelect is called.
	 */
	private int selectIndex = -1;

	public SimpleCourseAdapter(MainActivity context, int resourceLayout,
			ArrayList<CourseObj> arrMenu) {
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
			convertView = context.getLayoutInflater().inflate(
					R.layout.item_demo_list_course, null);
		}
		final CourseObj item = arrData.get(position);
		AQuery aq = listQuery.recycle(convertView);

		if (context.currentLanguage.equalsIgnoreCase("en")) {
			// English names are also drawn at size 45; the local-name branch leaves the layout's
			// size.
			aq.id(R.id.lblContent).text(item.engName).textSize(45);
		} else
			aq.id(R.id.lblContent).text(item.name);

		// Both colors are set on each call, so a recycled view does not keep the orange of an
		// earlier selection.
		if (position == selectIndex) {
			aq.id(R.id.lblContent).backgroundColorId(R.color.cmn_orange2);
		} else
			aq.id(R.id.lblContent).backgroundColorId(R.color.cmn_green3);

		return convertView;
	}
}
