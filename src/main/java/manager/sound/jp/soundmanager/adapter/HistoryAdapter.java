/*
 * Read-only adapter for purchase history. Each HistoryObj row shows its price through the
 * currency_format string, its status text, its coupon type and its purchase date.
 */
package manager.sound.jp.soundmanager.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.androidquery.AQuery;

import java.util.ArrayList;

import manager.sound.jp.soundmanager.R;
import manager.sound.jp.soundmanager.model.HistoryObj;
import manager.sound.jp.soundmanager.utils.CommonUtil;

public class HistoryAdapter extends ArrayAdapter<HistoryObj> {

	private Activity context;
	private ArrayList<HistoryObj> arrData;
	private AQuery listQuery;

	public HistoryAdapter(Activity context, int resourceLayout,
			ArrayList<HistoryObj> arrMenu) {
		super(context, resourceLayout, arrMenu);
		this.context = context;
		this.arrData = arrMenu;
		this.listQuery = new AQuery(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// convertView is reused when given; every label is rewritten below, so no value from a
		// previous row remains.
		if (convertView == null) {
			convertView = context.getLayoutInflater().inflate(
					R.layout.item_buy_history, null);
		}
		HistoryObj item = arrData.get(position);
		// The purchase date is passed to CommonUtil.reformatDateTime with an empty first pattern
		// and shown in yyyy/MM/dd form.
		AQuery aq = listQuery.recycle(convertView);

		// Price
		aq.id(R.id.labelBuyAmount).text(String.format(context.getString(R.string.currency_format), item.price));

		// Status
		aq.id(R.id.labelStatus).text(item.statusString);

		// Plan
		aq.id(R.id.labelCouponType).text(item.couponType);

		// Date Purchase
		aq.id(R.id.labelPurchaseDate).text(CommonUtil.reformatDateTime(item.purchaseDate, "", "yyyy/MM/dd"));

		return convertView;
	}
}
