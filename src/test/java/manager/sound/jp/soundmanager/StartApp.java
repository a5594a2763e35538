/*
 * Runs the app by hand instead of checking it. It starts the stub server and a GreenMail SMTP
 * server on the port from the soundmanager.smtp.port system property, with the admin address and
 * password from Contants as its user, then builds MainActivity. It prints the window's visible
 * texts and draws the window into target/screen.png. The SMTP server is stopped in the finally
 * block even if launching or drawing fails.
 */
package manager.sound.jp.soundmanager;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import manager.sound.jp.soundmanager.config.Contants;
import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): starts the server and SMTP stand-ins, launches MainActivity
 * under Robolectric as Android would, prints the texts of the first screen and writes a
 * screenshot of it to target/screen.png. Surefire leaves it out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer.start();
        GreenMail smtp = new GreenMail(new ServerSetup(
                Integer.parseInt(System.getProperty("soundmanager.smtp.port")), "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        smtp.setUser(Contants.ADMIN_EMAIL, Contants.ADMIN_EMAIL, Contants.ADMIN_PASS);
        smtp.start();
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Twenty rounds of idling the main looper with 50 ms sleeps give about a second for
            // background work to post its results before the screen is read.
            for (int i = 0; i < 20; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            View root = activity.getWindow().getDecorView();
            printTexts(root);
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: target/screen.png");
        } finally {
            smtp.stop();
        }
    }

    private static void printTexts(View view) {
        // A view that is not visible is skipped together with all its children, since the return
        // comes before the recursion.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // EditText is tested first because it is also a TextView; fields print their text and hint
        // even when empty.
        if (view instanceof EditText) {
            System.out.println("[field] " + ((EditText) view).getText() + " (" + ((EditText) view).getHint() + ")");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
