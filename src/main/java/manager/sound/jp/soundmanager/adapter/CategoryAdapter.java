/*
 * Adapter for a category list whose look depends on the type fixed at construction. Type 1 shows
 * the category name in English or the local language; other types show only the row number. In
 * edit mode, rows of type "user" get a delete icon that reports the row position to the
 * DeleteListener set by changeMode. The row at selectIndex gets the highlight background.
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

public class CategoryAdapter extends ArrayAdapter<CategoryObj> {

	private MainActivity context;
	private ArrayList<CategoryObj> arrData;
	private AQuery listQuery;
	private int type;
	private boolean isEditMode;
	private DeleteListener listener;
	/**
	 * Defaults to 0, so the first row is highlighted until setSelect is called.
	 */
	private int selectIndex;
	public CategoryAdapter(MainActivity context, int resourceLayout,
			ArrayList<CategoryObj> arrMenu, int type, boolean isEditMode) {
		super(context, resourceLayout, arrMenu);
		this.context = context;
		this.arrData = arrMenu;
		this.type = type;
		this.isEditMode = isEditMode;
		this.listQuery = new AQuery(context);
	}
	
	public CategoryAdapter(MainActivity context, int resourceLayout,
			ArrayList<CategoryObj> arrMenu, int type) {
		super(context, resourceLayout, arrMenu);
		this.context = context;
		this.arrData = arrMenu;
		this.type = type;
		this.listQuery = new AQuery(context);
	}

	public void setSelect(int index){
		this.selectIndex = index;
		notifyDataSetChanged();
	}

	public void changeMode(boolean isEditMode, DeleteListener listener) {
		this.isEditMode = isEditMode;
		this.listener = listener;
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The type never changes after construction, so a recycled view always has the layout
			// this branch chose.
			if (type == 1){
				convertView = context.getLayoutInflater().inflate(
						R.layout.item_simple_list, null);
			} else
				convertView = context.getLayoutInflater().inflate(
						R.layout.item_simple_list2, null);
		}
		final CategoryObj item = arrData.get(position);
		AQuery aq = listQuery.recycle(convertView);
		if (type == 1){
			if (context.currentLanguage.equalsIgnoreCase("en")){
				aq.id(R.id.lblMessage).text(item.engName);
			} else	
				aq.id(R.id.lblMessage).text(item.name);
		}
		else
			aq.id(R.id.lblMessage).text(String.valueOf(position + 1));
		
		// For rows that don't match, the icon is hidden explicitly, because a recycled view may
		// still show it.
		if (isEditMode && item.type.toLowerCase().equalsIgnoreCase("user")) {
			aq.id(R.id.imgDelete).visible();
		} else {
			aq.id(R.id.imgDelete).gone();
		}

		aq.id(R.id.imgDelete).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The second constructor leaves the listener null, so taps are ignored until
				// changeMode supplies one.
				if (listener != null) {
					listener.onDelete(position);
				}
			}
		});
		
		if (position == selectIndex){
			aq.id(R.id.lblMessage).background(R.drawable.bg_hightlight);
		} else
			aq.id(R.id.lblMessage).background(R.drawable.bg_text_field);

		return convertView;
	}

	public interface DeleteListener {
		public void onDelete(int position);
	}

}
