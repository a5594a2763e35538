/*
 * List adapter that shows each ItemObj as a row with its duration text and a price formatted
 * through the currency_format string. A tap on the buy image is passed to the BuyCouponListener
 * given at construction.
 */
package manager.sound.jp.soundmanager.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.androidquery.AQuery;

import java.util.ArrayList;

import manager.sound.jp.soundmanager.R;
import manager.sound.jp.soundmanager.model.ItemObj;

public class BuyItemAdapter extends ArrayAdapter<ItemObj> {

	private Activity context;
	private ArrayList<ItemObj> arrData;
	private BuyCouponListener listener;
	private AQuery listQuery;

	public BuyItemAdapter(Activity context, int resourceLayout,
			ArrayList<ItemObj> arrMenu, BuyCouponListener listener) {
		super(context, resourceLayout, arrMenu);
		this.context = context;
		this.listener = listener;
		this.arrData = arrMenu;
		this.listQuery = new AQuery(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated without a parent; an existing convertView is reused instead, so each row's
			// fields are fully rewritten below.
			convertView = context.getLayoutInflater().inflate(
					R.layout.item_buy_item, null);
		}
		final ItemObj item = arrData.get(position);
		AQuery aq = listQuery.recycle(convertView);
		
		//Name
		aq.id(R.id.lblItemName).text(item.durationString);
		
		//Price
		aq.id(R.id.lblItemPrice).text(String.format(context.getString(R.string.currency_format), item.price));
		
		// The listener is rebound on every call, so a recycled row reports the item at its current
		// position, not the one it first showed.
		aq.id(R.id.imgBuy).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listener.onBuyCoupon(item);
			}
		});

		return convertView;
	}

	public interface BuyCouponListener {
		public void onBuyCoupon(ItemObj item);
	}

}
