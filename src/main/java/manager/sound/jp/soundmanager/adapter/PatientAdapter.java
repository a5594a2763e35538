/*
 * Adapter that lists PatientObj names in item_simple_list3. The row at selectIndex gets yellow
 * text and the others dark text; setSelect changes the chosen row and redraws the list.
 */
package manager.sound.jp.soundmanager.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.androidquery.AQuery;

import java.util.ArrayList;

import manager.sound.jp.soundmanager.R;
import manager.sound.jp.soundmanager.model.PatientObj;

public class PatientAdapter extends ArrayAdapter<PatientObj> {

	private Activity context;
	private ArrayList<PatientObj> arrData;
	private AQuery listQuery;
	/**
	 * -1 matches no position, so no row is highlighted until setSelect is called.
	 */
	private int selectIndex = -1;

	public PatientAdapter(Activity context, int resourceLayout,
			ArrayList<PatientObj> arrMenu) {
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
					R.layout.item_simple_list3, null);
		}
		final PatientObj item = arrData.get(position);
		AQuery aq = listQuery.recycle(convertView);
		aq.id(R.id.lblSongType).text(item.name);
		// Both branches set a color because a recycled row may still carry the yellow of a row
		// that was selected earlier.
		if (position == selectIndex) {
			aq.id(R.id.lblSongType).textColorId(R.color.cmn_yellow);
		}
		else
			aq.id(R.id.lblSongType).textColorId(R.color.cmn_dark);

		return convertView;
	}
}
