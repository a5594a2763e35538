package manager.sound.jp.soundmanager;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import manager.sound.jp.soundmanager.screen.ChooseTypeFragment;
import manager.sound.jp.soundmanager.screen.HomeFragment;
import manager.sound.jp.soundmanager.widget.DialogLoading;
import stubserver.StubServer;
import stubserver.Store;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the job tests: the server stand-in runs, the app starts from MainActivity as a user
 * opens it, and answers are waited for by idling the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected MainActivity activity;

    @Before
    public void startServer() {
        StubServer.start();
    }

    /** Lets the requests that the test left loading answer here, so they don't reach the next test. */
    @After
    public void finishLoading() {
        waitFor("the loading to end", () -> !loading());
    }

    protected boolean loading() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof DialogLoading && dialog.isShowing();
    }

    /** Opens the app as its launcher does. */
    protected MainActivity launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds; fails after 15 seconds. */
    protected void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("Timed out waiting for " + what);
    }

    protected Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Waits until the given screen is shown and returns it. */
    protected <T extends Fragment> T waitForScreen(final Class<T> type) {
        waitFor(type.getSimpleName(), () -> type.isInstance(screen()) && screen().getView() != null);
        return type.cast(screen());
    }

    protected void waitForToast(final String text) {
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected String string(int id, Object... args) {
        return activity.getString(id, args);
    }

    protected View view(int id) {
        View view = screen().getView().findViewById(id);
        assertTrue("view " + activity.getResources().getResourceEntryName(id), view != null);
        return view;
    }

    protected void click(int id) {
        view(id).performClick();
        idle();
    }

    protected void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    /** Registers a paid coupon with a customer in the stand-in's store (tests only). */
    protected Store.Customer registerCoupon(String code) {
        Store.Customer customer = new Store.Customer("テスト太郎", code.toLowerCase() + "@example.com");
        StubServer.store().coupons.put(code, customer);
        return customer;
    }

    /** Starts the app and logs in with a freshly registered coupon: the state behind the coupon. */
    protected Store.Customer loginBehindCoupon(String code) {
        Store.Customer customer = registerCoupon(code);
        launch();
        type(R.id.txtCouponCode, code);
        click(R.id.btnGoToLogin);
        waitForScreen(ChooseTypeFragment.class);
        return customer;
    }

    /** Behind the coupon, opens the full player (ChooseType's right button) and waits for all its lists. */
    protected HomeFragment openHome(String code) {
        loginBehindCoupon(code);
        click(R.id.btnRight);
        HomeFragment home = waitForScreen(HomeFragment.class);
        // Categories, the first course's songs, all songs, song groups and customers.
        int[] lists = {R.id.listView1, R.id.listView3, R.id.listView4, R.id.listView5, R.id.listViewCustomer};
        waitFor("the player's lists", () -> Arrays.stream(lists).allMatch(id -> ((ListView) view(id)).getCount() > 0));
        return home;
    }
}
