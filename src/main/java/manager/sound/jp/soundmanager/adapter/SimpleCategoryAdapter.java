/*
 * Adapter for CategoryObj rows drawn as circles in item_circle_demo_list. It shows the English
 * name at a larger text size when MainActivity's language is "en", and the local name otherwise.
 */
package manager.sound.jp.soundmanager.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.androidquery.AQuery;

import java.util.ArrayList;

import manager.sound.jp.soundmanager.MainActivity;
import manager.sound.jp.soundmanager.R;
import manager.sound.jp.soundmanager.model.CategoryObj;

public class SimpleCategoryAdapter extends ArrayAdapter<CategoryObj> {

	private MainActivity context;
	private ArrayList<CategoryObj> arrData;
	private AQuery listQuery;
	private int selectIndex;

	public SimpleCategoryAdapter(MainActivity context, int resourceLayout,
			ArrayList<CategoryObj> arrMenu) {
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
					R.layout.item_circle_demo_list, null);
		}
		final CategoryObj item = arrData.get(position);
		AQuery aq = listQuery.recycle(convertView);

		if (context.currentLanguage.equalsIgnoreCase("en")) {
			// Text size 45 is applied only in this branch; the local-name branch keeps the
			// layout's size.
			aq.id(R.id.lblMessage).text(item.engName).textSize(45);
		} else
			aq.id(R.id.lblMessage).text(item.name);

		// Every fourth row (positions 0, 4, 8 and so on) gets the green circle; the others get
		// yellow.
		if (position % 4 == 0)
			aq.id(R.id.layoutBgCirle).background(R.drawable.bg_cirlce_green);
		else
			aq.id(R.id.layoutBgCirle).background(R.drawable.bg_cirlce_yellow);

		return convertView;
	}

}
