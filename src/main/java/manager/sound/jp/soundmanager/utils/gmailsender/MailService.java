package manager.sound.jp.soundmanager.utils.gmailsender;

import android.os.Handler;
import android.os.Looper;

import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import manager.sound.jp.soundmanager.config.Contants;
import manager.sound.jp.soundmanager.utils.Logger;

/**
 * Sends a plain text mail from the admin account over SMTP. The SMTP server comes from the system
 * properties soundmanager.smtp.host, soundmanager.smtp.port and soundmanager.smtp.ssl (Gmail over
 * SSL when unset).
 */
public class MailService {
	private static final String TAG = "MailService";
	// Milliseconds to wait for the server, so an unreachable one fails fast.
	private static final String TIMEOUT = "5000";

	public interface MailListener {
		void onFinish(boolean success);
	}

	/**
	 * Sends in a background thread, signed in as Contants.ADMIN_EMAIL, and reports on the main
	 * thread. Any failure (connection, sign-in, bad address) reports false.
	 */
	public void sendMail(final String to, final String subject, final String body, final MailListener listener) {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final boolean success = send(to, subject, body);
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onFinish(success);
					}
				});
			}
		}).start();
	}

	private boolean send(String to, String subject, String body) {
		try {
			Properties props = new Properties();
			props.put("mail.smtp.host", System.getProperty("soundmanager.smtp.host", "smtp.gmail.com"));
			props.put("mail.smtp.port", System.getProperty("soundmanager.smtp.port", "465"));
			props.put("mail.smtp.auth", "true");
			props.put("mail.smtp.ssl.enable", System.getProperty("soundmanager.smtp.ssl", "true"));
			props.put("mail.smtp.connectiontimeout", TIMEOUT);
			props.put("mail.smtp.timeout", TIMEOUT);
			props.put("mail.smtp.writetimeout", TIMEOUT);

			Session session = Session.getInstance(props, new Authenticator() {
				@Override
				protected PasswordAuthentication getPasswordAuthentication() {
					return new PasswordAuthentication(Contants.ADMIN_EMAIL, Contants.ADMIN_PASS);
				}
			});

			MimeMessage message = new MimeMessage(session);
			message.setFrom(new InternetAddress(Contants.ADMIN_EMAIL));
			message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
			message.setSubject(subject, "UTF-8");
			message.setText(body, "UTF-8");
			Transport.send(message);
			Logger.d(TAG, "Mail sent to " + to);
			return true;
		} catch (Exception e) {
			Logger.e(TAG, "Send mail failed : " + e);
			return false;
		}
	}
}
