/*
 * Drives the profile screen's logout and deny items through their coupon dialogs. A wrong or empty
 * coupon is refused with a toast, and the session's own coupon ends on the code input screen.
 * `answer` opens a menu item's dialog, types the coupon and confirms it. `queueField` reaches
 * VolleySingleton's private static queue by reflection, so the deny half can put in a queue that
 * records each request's URL in `sent` before handing the request on. `dropQueue` sets that field
 * back to null after each test.
 */
package manager.sound.jp.soundmanager;

import android.app.AlertDialog;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.error.AuthFailureError;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import manager.sound.jp.soundmanager.config.Contants;
import manager.sound.jp.soundmanager.network.VolleySingleton;
import manager.sound.jp.soundmanager.screen.InputCodeFragment;
import manager.sound.jp.soundmanager.screen.ProfileFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J21: log out and deny on the profile screen ask for the coupon. */
public class LogoutTest extends AppTest {
    /**
     * A copy-on-write list, so URLs appended by whichever thread adds a request can be read by the
     * contains checks without locking.
     */
    private final List<String> sent = new CopyOnWriteArrayList<>();

    @After
    public void dropQueue() throws Exception {
        // The field is static, so no instance is passed and null is stored.
        queueField().set(null, null);
    }

    @Test
    public void logOutAndDenyCheckTheCoupon() throws Exception {
        openHome("J21");
        click(R.id.btnProfile);
        waitForScreen(ProfileFragment.class);
        answer(R.id.menuLogout, "J20");
        // The J20 coupon does not belong to this J21 session, so logout is refused.
        waitForToast(string(R.string.msg_incorrect_coupon));
        answer(R.id.menuLogout, "J21");
        waitForScreen(InputCodeFragment.class);
        assertEquals("", activity.sharePref.getString("KEY_LAST_COUPON"));
        // With an empty back stack, back cannot return to the profile screen.
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());

        // Deny: logged in again, the requests the app sends are seen on their way to the server.
        queueField().set(null, new RequestQueue() {
            @Override
            public synchronized <T> Request<T> add(Request<T> request) {
                // getUrl is declared to throw AuthFailureError here, and add cannot pass a checked
                // exception on.
                try {
                    sent.add(request.getUrl());
                } catch (AuthFailureError e) {
                    throw new RuntimeException(e);
                }
                // Handing the request on keeps the deny flow running against the server; only its
                // URL is recorded.
                return super.add(request);
            }
        });
        openHome("J21");
        click(R.id.btnProfile);
        waitForScreen(ProfileFragment.class);
        // The server is told whose session ends.
        String logout = Contants.URL_LOGOUT + "?token=" + activity.sharePref.getString(Contants.KEY_TOKEN);
        answer(R.id.menuDeny, "");
        waitForToast(string(R.string.msg_incorrect_coupon));
        // No logout request goes out while the coupon is refused.
        assertFalse(sent.contains(logout));
        answer(R.id.menuDeny, "J21");
        waitForScreen(InputCodeFragment.class);
        assertTrue(sent.contains(logout));
        assertEquals("", activity.sharePref.getString("KEY_LAST_COUPON"));
    }

    /** Clicks the menu item, types the coupon into its dialog and presses OK. */
    private void answer(int menu, String coupon) {
        // Cleared so that the following wait sees the toast from this answer, not an earlier one.
        ShadowToast.reset();
        click(menu);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(coupon);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the main-looper work that the confirm posted.
        idle();
    }

    private static Field queueField() throws Exception {
        Field field = VolleySingleton.class.getDeclaredField("requestQueue");
        // The field is private, so access must be opened before set can write it.
        field.setAccessible(true);
        return field;
    }
}
