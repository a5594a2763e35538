/*
 * Coupon-code entry screen that logs in with a code and routes on the server's reply. The code
 * comes from the text field, through the Enter key or the login button, or from the coupon saved
 * by an earlier login, which is sent as soon as the view is built. getCouponInfo sends the code
 * with the device id, and the success and signup flags in the reply pick one of three paths:
 * registration in LoginFragment, storing the profile and moving to ChooseTypeFragment, or handing
 * the reply to processData. Two other buttons open home in demo mode and the coupon request
 * screen.
 */
package manager.sound.jp.soundmanager.screen;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.androidquery.AQuery;

import manager.sound.jp.soundmanager.BaseFragment;
import manager.sound.jp.soundmanager.R;
import manager.sound.jp.soundmanager.model.ProfileObj;
import manager.sound.jp.soundmanager.network.APIClient;
import manager.sound.jp.soundmanager.network.APIClientListener;
import manager.sound.jp.soundmanager.network.ParserUtil;
import manager.sound.jp.soundmanager.utils.CommonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class InputCodeFragment extends BaseFragment {

    EditText txtCoupon;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        rootView = inflater.inflate(R.layout.fragment_input_code, null);

        aQuery = new AQuery(context, rootView);
        txtCoupon = (EditText) rootView.findViewById(R.id.txtCouponCode);


        setupUI();

        // An empty stored coupon means none was saved, so no request is made; otherwise the same
        // login runs without the user typing anything.
        if(!context.sharePref.getString("KEY_LAST_COUPON").equalsIgnoreCase("")){
            String token = context.sharePref.getString("KEY_LAST_COUPON");
            getCouponInfo(token);
        }

        return rootView;
    }

    public void setupUI() {
        txtCoupon.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down half is handled, so one Enter press submits once; returning
                // true consumes the key so the field does not receive it.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                            processCoupon();
                            return true;
                        default:
                            break;
                    }
                }
                return false;
            }
        });
        ((AQuery)aQuery.id(R.id.btnGoToLogin)).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                processCoupon();
            }
        });
        ((AQuery)aQuery.id(R.id.btnDemoMode)).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle b = new Bundle();
                // Demo mode reaches HomeFragment without any code or login.
                b.putBoolean("EXTRA_DEMO_MODE", true);
                // push screen
                context.pushFragments(new HomeFragment(), b, true, true);
            }
        });
        ((AQuery)aQuery.id(R.id.btnHaveCounponCode)).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.pushFragments(new RequestBuyCouponFragment(), true, true);
            }
        });

        aQuery.id(R.id.txtCouponCode).getEditText().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.setFocusable(true);
                v.setFocusableInTouchMode(true);
                // After focus is re-enabled, returning false leaves the touch to the EditText's
                // own handling.
                return false;
            }
        });

        context.hideSoftKeyboard();
    }

    private void processCoupon() {
        String code = aQuery.id(R.id.txtCouponCode).getEditText().getText().toString();
        // Only an exactly empty field is rejected; spaces are not trimmed, so "  " is sent to the
        // server.
        if(code.equalsIgnoreCase("")){
            showToast(R.string.please_enter_coupon_code);
        }else {
            getCouponInfo(code);
        }
    }

    private void getCouponInfo(final String code){
        // Both callbacks hide the loader first, so it is dismissed on every outcome.
        showLoading();
        APIClient.login(code, CommonUtil.getDeviceUniqueID(context), new APIClientListener() {
            @Override
            public void onError(String message) {
                hideLoading();
                showToast(message);
            }

            @Override
            public void onSuccess(Object data) {
                hideLoading();

                try {
                    JSONObject obj = new JSONObject(data.toString());
                    // A missing or non-boolean flag reads as false.
                    boolean success = ParserUtil.getBooleanValue(obj,"success");
                    boolean signup = ParserUtil.getBooleanValue(obj,"signup");

                    // success=false with signup=true means the code needs registration;
                    // success=true with signup=false is a finished login; any other pair, such as
                    // both false, goes to processData.
                    if(!success && signup){
                        Bundle b = new Bundle();
                        b.putString("EXTRA_CODE",code);
                        // push screen
                        context.pushFragments(new LoginFragment(), b, true, true);
                    }else if(success && !signup){
                        // The reply is parsed again as the profile source, and its token is stored
                        // together with the coupon that produced it.
                        context.userInfo = new ProfileObj(new JSONObject(data.toString()));
                        context.sharePref.putString("KEY_LAST_COUPON", code);
                        context.sharePref.putString("KEY_TOKEN_SOUND_MANAGER", context.userInfo.token);

                        context.clearAllPreviousFragment("");
                        // push screen
                        context.pushFragments(new ChooseTypeFragment(), true, true);
                    }else{
                        processData(data.toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
