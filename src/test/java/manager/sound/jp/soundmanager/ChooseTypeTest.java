package manager.sound.jp.soundmanager;

import org.junit.Test;

import manager.sound.jp.soundmanager.screen.ChooseTypeFragment;
import manager.sound.jp.soundmanager.screen.HomeFragment;
import manager.sound.jp.soundmanager.screen.SimpleModeListCategoryFragment;

/** J6: behind the coupon, ChooseType's buttons open the simple mode and the full player. */
public class ChooseTypeTest extends AppTest {

    @Test
    public void leftOpensSimpleModeRightOpensPlayer() {
        loginBehindCoupon("J6");
        click(R.id.btnLeft);
        waitForScreen(SimpleModeListCategoryFragment.class);
        activity.onBackPressed();
        waitForScreen(ChooseTypeFragment.class);
        click(R.id.btnRight);
        waitForScreen(HomeFragment.class);
    }
}
