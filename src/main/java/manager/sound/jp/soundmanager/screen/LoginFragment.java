/*
 * Registration form for a coupon code that the server reported as needing signup. The code arrives
 * as EXTRA_CODE from InputCodeFragment. The login button checks that name, email and password are
 * filled in, then calls APIClient.signup with the code, name and email. On a reply that
 * processData accepts, it stores the profile, coupon and token and moves to ChooseTypeFragment.
 * The back button pops this screen.
 */
package manager.sound.jp.soundmanager.screen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;

import manager.sound.jp.soundmanager.BaseFragment;
import manager.sound.jp.soundmanager.R;
import manager.sound.jp.soundmanager.model.ProfileObj;
import manager.sound.jp.soundmanager.network.APIClient;
import manager.sound.jp.soundmanager.network.APIClientListener;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends BaseFragment {
    /**
     * Stays empty when the screen opens without EXTRA_CODE, and is then sent as an empty code.
     */
    String couponCode = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        rootView = inflater.inflate(R.layout.fragment_login, null);

        aQuery = new AQuery(context, rootView);

        if (getArguments() != null && getArguments().containsKey("EXTRA_CODE")) {
            couponCode = getArguments().getString("EXTRA_CODE");
        }

        setupUI();
        return rootView;
    }

    public void setupUI() {

        ((AQuery)aQuery.id(R.id.btnLogin)).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String email = ((AQuery)aQuery.id(R.id.txtEmail)).getEditText().getText().toString();
                String name = ((AQuery)aQuery.id(R.id.txtName)).getEditText().getText().toString();
                String password = ((AQuery)aQuery.id(R.id.txtPassword)).getEditText().getText().toString();
                // All three fields must be non-empty; whitespace alone passes, and nothing is sent
                // when any field is blank.
                if(!name.equalsIgnoreCase("") && !email.equalsIgnoreCase("") && !password.equalsIgnoreCase("") ) {
                    context.showLoading();
                    APIClient.signup(context, couponCode ,name, "", email, "","", "", new APIClientListener() {
                        @Override
                        public void onError(String message) {
                            context.hideLoading();
                            showToast(message);
                        }

                        @Override
                        public void onSuccess(Object data) {
                            // A reply that processData rejects keeps the user on this form.
                            if(processData(data.toString())){
                                // Clearing the screens re-creates the coupon screen, which sends a
                                // saved coupon: the coupon is saved after it.
                                context.clearAllPreviousFragment("");
                                try {
                                    context.userInfo = new ProfileObj(new JSONObject(data.toString()));

                                    context.sharePref.putString("KEY_LAST_COUPON", couponCode);
                                    context.sharePref.putString("KEY_TOKEN_SOUND_MANAGER", context.userInfo.token);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // If the profile fails to parse, the stored values are left
                                // unchanged, but navigation still happens.
                                // push screen
                                context.pushFragments(new ChooseTypeFragment(), true, true);
                            }

                            // Runs for every reply, after any navigation, so the loader closes
                            // both on success and when processData rejects the reply.
                            context.hideLoading();
                        }
                    });
                }else{
                    showToast(R.string.please_enter_username_password);
                }
            }
        });
        ((AQuery)aQuery.id(R.id.btnBack)).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                  // Leaves without calling the server; couponCode is discarded along with this
                  // fragment.
                  context.popFragments();
            }
        });
    }
}
