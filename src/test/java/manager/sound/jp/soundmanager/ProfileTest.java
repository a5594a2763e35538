/*
 * Walks the profile screen for the J20 coupon's customer, checking against the server's store
 * after each step. First the profile is saved after a refused attempt, and the store's customer
 * and the activity's user info are checked. Then the prices list is shown and the one-week plan is
 * bought, which must leave a pending coupon request. Finally the screen is reopened and the
 * history row for that request is checked. `text` reads a view on the screen, and `label` reads a
 * view inside a list row.
 */
package manager.sound.jp.soundmanager;

import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import manager.sound.jp.soundmanager.screen.HomeFragment;
import manager.sound.jp.soundmanager.screen.ProfileFragment;
import stubserver.Store;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;

/** J20: the profile screen behind the coupon: profile save, prices, buying, history. */
public class ProfileTest extends AppTest {

    @Test
    public void savesProfileBuysAndListsHistory() throws Exception {
        openHome("J20");
        // The store's record for the J20 customer, read after the save to see what the server
        // kept.
        Store.Customer customer = StubServer.store().coupons.get("J20");
        click(R.id.btnProfile);
        waitForScreen(ProfileFragment.class);
        // The fields start filled from that customer.
        assertEquals("j20@example.com", text(R.id.txtEmailAddress));
        assertEquals("テスト太郎", text(R.id.txtFullName));

        // The customer has no phone yet: the save is refused.
        click(R.id.btnSaveProfile);
        // This customer has no phone number yet, so the first save is refused.
        waitForToast(string(R.string.please_enter_all_info));
        type(R.id.txtPhone, "090-1111-2222");
        type(R.id.txtFullName, "テスト花子");
        click(R.id.btnSaveProfile);
        waitForToast(string(R.string.update_profile_success));
        assertEquals("090-1111-2222", customer.mobile);
        assertEquals("テスト花子", customer.customername);
        assertEquals("テスト花子", activity.userInfo.name);
        // The session keeps the same token after the update.
        assertEquals(customer.token, activity.userInfo.token);

        click(R.id.menuBuyItem);
        ListView items = (ListView) view(R.id.listViewBuyItem);
        waitFor("prices", () -> items.getAdapter() != null);
        // Three plans: one day, one week and one month, each checked by name and by the yen price
        // its row shows.
        assertEquals(3, items.getAdapter().getCount());
        String[] names = {string(R.string.one_day), string(R.string.one_week), string(R.string.one_month)};
        String[] prices = {"¥500", "¥2800", "¥9800"};
        for (int i = 0; i < 3; i++) {
            TextView name = items.getAdapter().getView(i, null, items).findViewById(R.id.lblItemName);
            assertEquals(names[i], name.getText().toString());
            TextView price = items.getAdapter().getView(i, null, items).findViewById(R.id.lblItemPrice);
            assertEquals(prices[i], price.getText().toString());
        }
        // Buys the second row, the one-week plan.
        items.getAdapter().getView(1, null, items).findViewById(R.id.imgBuy).performClick();
        waitForToast(string(R.string.send_request_create_coupon_success));
        JSONObject request = StubServer.store().account(customer.token).couponRequests.get(0);
        assertEquals("DURATION_ONE_WEEK", request.getString("duration"));
        // The request is stored with the plan's duration and status 1, which the history below
        // shows as pending.
        assertEquals(1, request.getInt("status"));

        // The history, loaded when the screen opens, lists the request as pending.
        activity.onBackPressed();
        waitForScreen(HomeFragment.class);
        click(R.id.btnProfile);
        waitForScreen(ProfileFragment.class);
        click(R.id.menuHistory);
        ListView history = (ListView) view(R.id.listViewHistory);
        waitFor("history", () -> history.getAdapter() != null);
        assertEquals(1, history.getAdapter().getCount());
        android.view.View row = history.getAdapter().getView(0, null, history);
        // The purchase date is today's date in yyyy/MM/dd; Locale.US keeps the digits ASCII.
        assertEquals(new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(new Date()), label(row, R.id.labelPurchaseDate));
        assertEquals(string(R.string.one_week), label(row, R.id.labelCouponType));
        assertEquals("¥2800", label(row, R.id.labelBuyAmount));
        assertEquals(string(R.string.status_pending), label(row, R.id.labelStatus));
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private static String label(android.view.View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
