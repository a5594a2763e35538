/*
 * Adapter for CourseObj rows in item_simple_list, showing the English or local name depending on
 * MainActivity's current language. changeMode turns edit mode on together with a
 * CategoryAdapter.DeleteListener. After that, rows of type "user" show a delete icon that reports
 * their position. setSelect moves the highlight background.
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

public class CourseAdapter extends ArrayAdapter<CourseObj> {

	private MainActivity context;
	private ArrayList<CourseObj> arrData;
	private AQuery listQuery;
	private boolean isEditMode;
	private CategoryAdapter.DeleteListener listener;
	/**
	 * Starts at 0, so the first row is highlighted before any setSelect call.
	 */
	private int selectIndex;

	public CourseAdapter(MainActivity context, int resourceLayout,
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

	public void changeMode(boolean isEditMode, CategoryAdapter.DeleteListener listener) {
		this.isEditMode = isEditMode;
		this.listener = listener;
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = context.getLayoutInflater().inflate(
					R.layout.item_simple_list, null);
		}
		CourseObj item = arrData.get(position);
		AQuery aq = listQuery.recycle(convertView);
		aq.id(R.id.lblMessage).text(item.name);
		// The language check decides the final text, replacing the local name set just above when
		// the language is "en".
		if (context.currentLanguage.equalsIgnoreCase("en")) {
			aq.id(R.id.lblMessage).text(item.engName);
		} else
			aq.id(R.id.lblMessage).text(item.name);

		// The icon is shown only when edit mode is on and the course type is "user" in any letter
		// case; otherwise it is hidden, so recycled rows do not keep it.
		if (isEditMode && item.type.toLowerCase().equalsIgnoreCase("user")) {
			aq.id(R.id.imgDelete).visible();
		} else {
			aq.id(R.id.imgDelete).gone();
		}

		aq.id(R.id.imgDelete).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Until changeMode is called the listener is null, and taps on the icon do
				// nothing.
				if (listener != null) {
					listener.onDelete(position);
				}
			}
		});

		if (position == selectIndex) {
			aq.id(R.id.lblMessage).background(R.drawable.bg_hightlight);
		} else
			aq.id(R.id.lblMessage).background(R.drawable.bg_text_field);

		return convertView;
	}

}
