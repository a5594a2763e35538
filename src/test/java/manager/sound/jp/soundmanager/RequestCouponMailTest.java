/*
 * Fills the request screen reached from the code input screen and checks its toasts. When a local
 * GreenMail SMTP server holds the admin account, the request arrives as one mail to the admin that
 * names the sender's name and email. When no server is started, the app shows the send-error
 * toast. `stopSmtp` stops the server after each test if one was started.
 */
package manager.sound.jp.soundmanager;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import org.junit.After;
import org.junit.Test;

import javax.mail.internet.MimeMessage;

import manager.sound.jp.soundmanager.config.Contants;
import manager.sound.jp.soundmanager.screen.InputCodeFragment;
import manager.sound.jp.soundmanager.screen.RequestBuyCouponFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J4: "I have no coupon" mails a purchase request to the admin. */
public class RequestCouponMailTest extends AppTest {
    /**
     * Stays null in the test that runs without a server.
     */
    private GreenMail smtp;

    @After
    public void stopSmtp() {
        if (smtp != null) {
            smtp.stop();
        }
    }

    private void openRequestScreen() {
        launch();
        waitForScreen(InputCodeFragment.class);
        click(R.id.btnHaveCounponCode);
        waitForScreen(RequestBuyCouponFragment.class);
    }

    @Test
    public void checksFieldsThenMailsNameAndEmailToAdmin() throws Exception {
        // The port comes from the soundmanager.smtp.port system property; parseInt throws if it is
        // not set.
        smtp = new GreenMail(new ServerSetup(Integer.parseInt(System.getProperty("soundmanager.smtp.port")),
                "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        // Admin login and password, so the app can authenticate with the server.
        smtp.setUser(Contants.ADMIN_EMAIL, Contants.ADMIN_EMAIL, Contants.ADMIN_PASS);
        smtp.start();
        openRequestScreen();
        type(R.id.txtName, "山田花子");
        click(R.id.btnBuyCoupon);
        // A name without an email is refused first.
        waitForToast(string(R.string.please_enter_username_password));
        type(R.id.txtEmail, "hanako@");
        click(R.id.btnBuyCoupon);
        waitForToast(string(R.string.invalid_email));
        type(R.id.txtEmail, "hanako@example.com");
        click(R.id.btnBuyCoupon);
        waitForToast(string(R.string.send_email_success));

        MimeMessage[] mails = smtp.getReceivedMessages();
        // Exactly one mail, sent to the admin, with the sender's email in its subject and both
        // name and email in its body.
        assertEquals(1, mails.length);
        assertEquals(Contants.ADMIN_EMAIL, mails[0].getAllRecipients()[0].toString());
        assertTrue(mails[0].getSubject().contains("hanako@example.com"));
        String body = (String) mails[0].getContent();
        // The body is the failure message, so a failing check shows what arrived.
        assertTrue(body, body.contains("山田花子") && body.contains("hanako@example.com"));
    }

    @Test
    public void noSmtpServerGivesSendErrorToast() {
        openRequestScreen();
        type(R.id.txtName, "山田花子");
        type(R.id.txtEmail, "hanako@example.com");
        click(R.id.btnBuyCoupon);
        // No server listens on the port, so sending fails.
        waitForToast(string(R.string.send_email_error));
    }
}
