/*
 * Walks a coupon through sign-up against the in-memory stub store. The coupon is registered as
 * waiting, so login asks for sign-up and the app shows the login form. The form is first refused
 * twice, once with no password and once after the coupon is withdrawn. Then sign-up succeeds, and
 * the test checks the new customer's profile, token and saved coupon.
 */
package manager.sound.jp.soundmanager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import manager.sound.jp.soundmanager.screen.ChooseTypeFragment;
import manager.sound.jp.soundmanager.screen.InputCodeFragment;
import manager.sound.jp.soundmanager.screen.LoginFragment;
import stubserver.Store;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** J3: sign-up for a coupon that waits for its customer. */
public class SignUpTest extends AppTest {

    @Test
    public void checksFieldsShowsRefusalAndSignsUp() {
        StubServer.store().coupons.put("J3-WAIT", Store.WAITING);
        launch();
        type(R.id.txtCouponCode, "J3-WAIT");
        click(R.id.btnGoToLogin);
        waitForScreen(LoginFragment.class);
        click(R.id.btnBack);
        waitForScreen(InputCodeFragment.class);
        type(R.id.txtCouponCode, "J3-WAIT");
        click(R.id.btnGoToLogin);
        waitForScreen(LoginFragment.class);

        type(R.id.txtName, "花子");
        type(R.id.txtEmail, "hanako@example.com");
        click(R.id.btnLogin);
        waitForToast(string(R.string.please_enter_username_password));

        type(R.id.txtPassword, "secret");
        // With the coupon removed, the stub's sign-up answers that the code is not valid, and the
        // app must stay on the form.
        StubServer.store().coupons.remove("J3-WAIT");
        click(R.id.btnLogin);
        waitForToast("This coupon code is not valid.");
        assertEquals(LoginFragment.class, screen().getClass());

        // Once the coupon is waiting again, sign-up replaces WAITING in the map with a new
        // Customer built from the form, so the lookup below returns that customer.
        StubServer.store().coupons.put("J3-WAIT", Store.WAITING);
        click(R.id.btnLogin);
        ChooseTypeFragment chooseType = waitForScreen(ChooseTypeFragment.class);
        Store.Customer customer = StubServer.store().coupons.get("J3-WAIT");
        assertEquals("花子", customer.customername);
        assertEquals("hanako@example.com", customer.email);
        // The token saved in preferences must be the one the stub generated for that customer.
        assertEquals(customer.token, activity.sharePref.getString("KEY_TOKEN_SOUND_MANAGER"));
        assertEquals("J3-WAIT", activity.sharePref.getString("KEY_LAST_COUPON"));
        assertEquals("花子", activity.userInfo.name);
        // ChooseType is now the first screen: once loading ends, Back leaves the app.
        waitFor("loading to end", () -> !ShadowDialog.getLatestDialog().isShowing());
        // The coupon was not sent again, which would have made the mode screen a second time.
        assertSame(chooseType, screen());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
