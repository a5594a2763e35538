/*
 * Lets the user request a coupon by e-mail. After checking that name and email are filled in and
 * the email is valid, it sends a message to Contants.ADMIN_EMAIL through MailService and reports
 * the outcome with a toast. setupUI also wires a back button that pops this fragment and a
 * root-view tap that hides the keyboard. onCreateView creates aQuery before setupUI because every
 * handler there looks views up through it.
 */
package manager.sound.jp.soundmanager.screen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;

import manager.sound.jp.soundmanager.BaseFragment;
import manager.sound.jp.soundmanager.R;
import manager.sound.jp.soundmanager.config.Contants;
import manager.sound.jp.soundmanager.utils.NetworkUtility;
import manager.sound.jp.soundmanager.utils.StringUtil;
import manager.sound.jp.soundmanager.utils.gmailsender.MailService;

public class RequestBuyCouponFragment extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                    Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_buy_coupon, null);
        aQuery = new AQuery(context, rootView);
        setupUI();
        return rootView;
    }

    public void setupUI() {
        aQuery.id(R.id.btnBuyCoupon).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = aQuery.id(R.id.txtEmail).getEditText().getText().toString();
                String name = aQuery.id(R.id.txtName).getEditText().getText().toString();
                // Both fields are required and nothing is trimmed. The blank check runs before
                // format validation, so an empty email gets the missing-info toast rather than
                // invalid_email.
                if (name.equalsIgnoreCase("") || (email.equalsIgnoreCase(""))) {
                    showToast(R.string.please_enter_username_password);
                    return;
                }
                if (!StringUtil.isValidEmailAddress(email)) {
                    showToast(R.string.invalid_email);
                } else {
                    sendBuyCouponMail(name, email);
                }
            }
        });

        aQuery.id(R.id.btnBack).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.popFragments();
            }
        });

        rootView.findViewById(R.id.rootView).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideKeyBoard();
            }
        });
    }

    /**
     * Only connectivity is checked before sending. The name and address go into the body, and the
     * address also goes into the title, through format strings from resources.
     */
    private void sendBuyCouponMail(String name, String fromMail) {
        if (NetworkUtility.isNetworkAvailable(context)) {
            String content = String.format(getString(R.string.buy_coupon_email_content), name, fromMail);
            String mailTitle = String.format(getString(R.string.send_email_coupon_title), fromMail);
            MailService mailService = new MailService();
            mailService.sendMail(Contants.ADMIN_EMAIL, mailTitle, content, new MailService.MailListener() {

                @Override
                public void onFinish(boolean success) {
                    // The listener reports the result as a boolean, and each outcome gets its own
                    // toast.
                    if (success) {
                        showToast(R.string.send_email_success);
                    } else {
                        showToast(R.string.send_email_error);
                    }
                }
            });
        } else {
            showToast(R.string.noNetwork);
        }
    }
}
