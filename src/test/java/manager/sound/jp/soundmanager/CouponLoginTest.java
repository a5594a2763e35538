/*
 * Runs the coupon screen through three codes in one test: an unknown code is refused with a toast,
 * a waiting code opens LoginFragment with the code as its argument, and a paid code logs in, saves
 * the token and coupon, and reaches ChooseTypeFragment. A second launch must then log in again
 * from the saved coupon.
 */
package manager.sound.jp.soundmanager;

import android.view.KeyEvent;

import org.junit.Test;

import manager.sound.jp.soundmanager.screen.ChooseTypeFragment;
import manager.sound.jp.soundmanager.screen.InputCodeFragment;
import manager.sound.jp.soundmanager.screen.LoginFragment;
import stubserver.Store;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;

/** J2: coupon login on the coupon screen (the empty code is StartTest's). */
public class CouponLoginTest extends AppTest {

    @Test
    public void refusesUnknownOpensSignUpLogsInAndResendsSavedCoupon() {
        // A coupon held as Store.WAITING is expected below to lead to LoginFragment, not to a
        // login.
        StubServer.store().coupons.put("J2-WAIT", Store.WAITING);
        Store.Customer customer = registerCoupon("J2-PAID");
        launch();
        waitForScreen(InputCodeFragment.class);

        type(R.id.txtCouponCode, "J2-NONE");
        // Enter on the code field submits the code, and after the refusal the screen must still be
        // InputCodeFragment.
        view(R.id.txtCouponCode).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitForToast("This coupon code is not valid.");
        assertEquals(InputCodeFragment.class, screen().getClass());

        type(R.id.txtCouponCode, "J2-WAIT");
        click(R.id.btnGoToLogin);
        assertEquals("J2-WAIT", waitForScreen(LoginFragment.class).getArguments().getString("EXTRA_CODE"));
        // Back returns to the coupon screen so that the paid code can be typed.
        activity.onBackPressed();

        waitForScreen(InputCodeFragment.class);
        type(R.id.txtCouponCode, "J2-PAID");
        click(R.id.btnGoToLogin);
        waitForScreen(ChooseTypeFragment.class);
        assertEquals(customer.token, activity.sharePref.getString("KEY_TOKEN_SOUND_MANAGER"));
        assertEquals("J2-PAID", activity.sharePref.getString("KEY_LAST_COUPON"));
        assertEquals("テスト太郎", activity.userInfo.name);

        // Opening the app again sends the saved coupon without typing.
        launch();
        waitForScreen(ChooseTypeFragment.class);
        // The token here comes from the login done with the saved coupon, since nothing was typed.
        assertEquals(customer.token, activity.userInfo.token);
    }
}
