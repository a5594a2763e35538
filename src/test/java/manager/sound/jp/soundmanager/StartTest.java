/*
 * Launches the app and checks that it opens on the coupon screen in Japanese and that submitting
 * no code shows the enter-coupon toast.
 */
package manager.sound.jp.soundmanager;

import android.widget.Button;

import org.junit.Test;

import manager.sound.jp.soundmanager.screen.InputCodeFragment;

import static org.junit.Assert.assertEquals;

/** J1: the app starts to the coupon screen in the saved language. */
public class StartTest extends AppTest {

    @Test
    public void startsToCouponScreenInJapaneseAndChecksEmptyCode() {
        launch();
        waitForScreen(InputCodeFragment.class);
        assertEquals("ja", activity.currentLanguage);
        // The demo button's Japanese label shows the saved language took effect.
        assertEquals("デモモード", ((Button) view(R.id.btnDemoMode)).getText().toString());
        click(R.id.btnGoToLogin);
        waitForToast(string(R.string.please_enter_coupon_code));
    }
}
