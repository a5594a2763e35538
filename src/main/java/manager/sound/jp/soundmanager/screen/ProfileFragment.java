/*
 * Builds the account screen, whose three panels (profile form, purchasable packages, purchase
 * history) share one view. showMenuLayout toggles which panel is visible, starting with the
 * profile panel. onCreateView runs setupUI before initData, so the list views are looked up before
 * the network callbacks fill them. Both loaders run only when context.userInfo is set. The profile
 * save, package purchase and history load each call APIClient with context.userInfo.token,
 * wrapping the request in showMyLoading/hideMyLoading, which share one dialog field. Logout and
 * deny both ask for the stored last coupon through showInputDialog before sending the user back to
 * InputCodeFragment.
 */
package manager.sound.jp.soundmanager.screen;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.androidquery.AQuery;

import java.util.ArrayList;

import manager.sound.jp.soundmanager.BaseFragment;
import manager.sound.jp.soundmanager.R;
import manager.sound.jp.soundmanager.adapter.BuyItemAdapter;
import manager.sound.jp.soundmanager.adapter.HistoryAdapter;
import manager.sound.jp.soundmanager.model.HistoryObj;
import manager.sound.jp.soundmanager.model.ItemObj;
import manager.sound.jp.soundmanager.model.ProfileObj;
import manager.sound.jp.soundmanager.network.APIClient;
import manager.sound.jp.soundmanager.network.APIClientListener;
import manager.sound.jp.soundmanager.network.ParserUtil;
import manager.sound.jp.soundmanager.widget.DialogLoading;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileFragment extends BaseFragment {

    ListView listViewItem;
    ArrayList<ItemObj> listItem;
    BuyItemAdapter buyItemAdapter;

    ListView listViewHistory;
    ArrayList<HistoryObj> listHistory;
    HistoryAdapter historyAdapter;
    /**
     * Holds the loading dialog now shown, shared by every request on this screen. When requests
     * overlap, as the two started by initData do, the second showMyLoading replaces the first
     * dialog. The first response to arrive then closes it while the other request is still
     * pending.
     */
    private DialogLoading mLoadingDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                    Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_setting_profile, null);
        setupUI();
        initData();
        // Panel 1 is the profile form, 2 the package list and 3 the history; the profile panel is
        // shown first.
        showMenuLayout(1);
        return rootView;
    }

    private void setupUI() {
        aQuery = new AQuery(context, rootView);
        aQuery.id(R.id.menuLogout).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logging out requires typing the coupon stored under KEY_LAST_COUPON. The input
                // is trimmed and compared ignoring case, so " abc12 " matches a stored "ABC12",
                // but spaces in the stored value are not trimmed.
                showInputDialog(R.string.msg_confirm_logout, R.string.cmn_ok, R.string.cmn_cancel, new InputDialogListener() {
                    @Override
                    public void onInput(String inputValue) {
                        // Check luc dau xem user co nhap dung ma khong.
                        String counpon = context.sharePref.getString("KEY_LAST_COUPON");
                        if (counpon.equalsIgnoreCase(inputValue.trim())) {
                            // Xoa last coupon.
                            context.sharePref.putString("KEY_LAST_COUPON", "");
                            // Reset tat ca FragmentManager luu o local.
                            context.clearAllPreviousFragment("");
                            // Push FragmentInputCode.
                            context.pushFragments(new InputCodeFragment(), true, true);
                        } else {
                            // A wrong entry only shows a toast; the dialog has already closed on
                            // OK, so the user must open it again to retry.
                            showToast(R.string.msg_incorrect_coupon);
                        }
                    }
                });

            }
        });

        // List item
        listViewItem = aQuery.id(R.id.listViewBuyItem).getListView();

        // List history
        listViewHistory = aQuery.id(R.id.listViewHistory).getListView();

        aQuery.id(R.id.btnSaveProfile).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = aQuery.id(R.id.txtEmailAddress).getText().toString();
                String address = aQuery.id(R.id.txtAddress).getText().toString();
                String name = aQuery.id(R.id.txtFullName).getText().toString();
                String phone = aQuery.id(R.id.txtPhone).getText().toString();
                // Address is optional while email, name and phone must be non-empty; nothing is
                // trimmed, so a field holding only spaces passes this check.
                if (email.isEmpty() || name.isEmpty() || phone.isEmpty()) {
                    showToast(R.string.please_enter_all_info);
                } else {
                    // Without a logged-in profile the save click does nothing, not even a toast.
                    if (context.userInfo != null) {
                        showMyLoading();
                        APIClient.updateProfile(context.userInfo.token, email, name, address, phone, new APIClientListener() {
                            @Override
                            public void onSuccess(Object object) {
                                hideMyLoading();
                                // The profile is rebuilt from the response JSON only when the
                                // fragment's processData accepts the response.
                                if (processData(object.toString())) {
                                    try {
                                        // The token is saved before userInfo is replaced and
                                        // copied back onto the new object, so later requests keep
                                        // using the same session token whatever the response JSON
                                        // holds.
                                        String lastToken = context.userInfo.token;
                                        context.userInfo = new ProfileObj(new JSONObject(object.toString()));
                                        context.userInfo.token = lastToken;
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // The success toast appears even if JSON parsing failed, since
                                    // the catch only logs and leaves the old userInfo in place.
                                    showToast(R.string.update_profile_success);
                                }
                            }

                            @Override
                            public void onError(String error) {
                                hideMyLoading();
                                // Every error from this call is reported as a network problem,
                                // whatever the error string says.
                                showToast(R.string.noNetwork);

                            }
                        });
                    }
                }
            }
        });

        // The form is filled from the profile once, when the view is created; after a save the
        // fields keep what the user typed.
        ProfileObj profile = context.userInfo;
        if (profile != null) {
            aQuery.id(R.id.txtEmailAddress).text(profile.email);
            aQuery.id(R.id.txtFullName).text(profile.name);
            aQuery.id(R.id.txtPhone).text(profile.phone);
            aQuery.id(R.id.txtAddress).text(profile.address);
        }

        aQuery.id(R.id.menuBuyItem).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenuLayout(2);
            }
        });

        aQuery.id(R.id.menuProfile).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenuLayout(1);
            }
        });

        aQuery.id(R.id.menuHistory).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenuLayout(3);
            }
        });

        aQuery.id(R.id.menuDeny).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deny also requires the stored coupon. On a match with a profile present, the
                // session is ended on the server through APIClient.logout; with no profile, only
                // the local fragment reset is done.
                showInputDialog(R.string.msg_confirm_deny_coupon, R.string.cmn_ok, R.string.cmn_cancel, new InputDialogListener() {
                    @Override
                    public void onInput(String inputValue) {
                        // Check luc dau xem user co nhap dung ma khong.
                        String counpon = context.sharePref.getString("KEY_LAST_COUPON");
                        if (counpon.equalsIgnoreCase(inputValue.trim())) {
                            // Goi API de huy User.
                            if (context.userInfo != null) {
                                showMyLoading();
                                // Both callbacks do the same reset, so the user is returned to
                                // code entry whether or not the server call succeeds.
                                APIClient.logout(context.userInfo.token, new APIClientListener() {

                                    @Override
                                    public void onSuccess(Object data) {
                                        hideMyLoading();
                                        // Xoa last coupon.
                                        context.sharePref.putString("KEY_LAST_COUPON", "");
                                        // Reset tat ca FragmentManager luu o local.
                                        context.clearAllPreviousFragment("");
                                        // Push FragmentInputCode.
                                        context.pushFragments(new InputCodeFragment(), true, true);
                                    }

                                    @Override
                                    public void onError(String error) {
                                        hideMyLoading();
                                        // Xoa last coupon.
                                        context.sharePref.putString("KEY_LAST_COUPON", "");
                                        // Reset tat ca FragmentManager luu o local.
                                        context.clearAllPreviousFragment("");
                                        // Push FragmentInputCode.
                                        context.pushFragments(new InputCodeFragment(), true, true);
                                    }
                                });
                            } else {
                                // Reset tat ca FragmentManager luu o local.
                                context.clearAllPreviousFragment("");
                                // Push FragmentInputCode.
                                context.pushFragments(new InputCodeFragment(), true, true);
                            }
                        } else {
                            showToast(R.string.msg_incorrect_coupon);
                        }
                    }
                });
            }
        });
    }

    /**
     * Loads both lists only for a logged-in user; otherwise neither list view gets an adapter.
     */
    private void initData() {
        if (context.userInfo != null) {
            loadCouponPackageList();
            loadBuyHistory();
        }
    }

    /**
     * Fetches user info and parses the purchase history out of that response. The listItem
     * assignment only replaces the empty list just set by loadCouponPackageList; the package list
     * shown still comes from the price response.
     */
    private void loadBuyHistory() {
        listItem = new ArrayList<ItemObj>();
        showMyLoading();
        APIClient.getUserInfo(context.userInfo.token, new APIClientListener() {
            @Override
            public void onSuccess(Object object) {
                hideMyLoading();
                // A fresh adapter is built on each successful response; on error the list view is
                // left unchanged.
                listHistory = ParserUtil.parserListHistory(context, object.toString());
                historyAdapter = new HistoryAdapter(context, 0, listHistory);
                listViewHistory.setAdapter(historyAdapter);
            }

            @Override
            public void onError(String error) {
                hideMyLoading();

            }
        });
    }

    /**
     * Fetches the price list and shows it with a BuyItemAdapter whose buy callback requests a
     * payment for the chosen item's duration.
     */
    private void loadCouponPackageList() {
        listItem = new ArrayList<ItemObj>();
        showMyLoading();
        APIClient.getListPrice(context.userInfo.token, new APIClientListener() {
            @Override
            public void onSuccess(Object object) {
                hideMyLoading();
                listItem = ParserUtil.parseListItem(context, object.toString());
                buyItemAdapter = new BuyItemAdapter(context, 0, listItem, new BuyItemAdapter.BuyCouponListener() {
                    @Override
                    public void onBuyCoupon(ItemObj item) {
                        showMyLoading();
                        APIClient.createPayment(context.userInfo.token, item.duration, new APIClientListener() {
                            @Override
                            public void onSuccess(Object object) {
                                hideMyLoading();
                                // This uses the activity's processData, while the profile save
                                // calls the fragment's; the toast appears only when it returns
                                // true.
                                if (context.processData(object.toString())) {
                                    showToast(R.string.send_request_create_coupon_success);
                                }
                            }

                            @Override
                            public void onError(String error) {
                                // Payment errors close the dialog silently, with no toast.
                                hideMyLoading();
                            }
                        });
                    }
                });
                listViewItem.setAdapter(buyItemAdapter);
            }

            @Override
            public void onError(String error) {
                hideMyLoading();

            }
        });
    }

    /**
     * Shows exactly one of the three panels and hides the other two; any value other than 1, 2 or
     * 3 leaves visibility unchanged.
     */
    private void showMenuLayout(int layout) {
        switch (layout) {
            case 1:
                // Show layout Profile
                aQuery.id(R.id.layoutBuySong).gone();
                aQuery.id(R.id.layoutHistory).gone();
                aQuery.id(R.id.layoutUpdateProfile).visible();
                break;
            case 2:
                // Show Layout mua bai hat
                aQuery.id(R.id.layoutBuySong).visible();
                aQuery.id(R.id.layoutUpdateProfile).gone();
                aQuery.id(R.id.layoutHistory).gone();
                break;
            case 3:
                // Show layout history.
                aQuery.id(R.id.layoutHistory).visible();
                aQuery.id(R.id.layoutBuySong).gone();
                aQuery.id(R.id.layoutUpdateProfile).gone();
                break;
        }
    }

    /**
     * Builds a dialog around one text field. OK passes the raw, untrimmed text to the listener,
     * and Cancel just closes the dialog, so callers do their own trimming and matching.
     */
    private void showInputDialog(int messageId, int okLabelId, int cancelLabelId, final InputDialogListener listener) {
        final EditText txtContent = new EditText(context);
        txtContent.setHint(R.string.input_coupon_hint);
        new AlertDialog.Builder(context)
                .setMessage(messageId)
                .setView(txtContent)
                .setPositiveButton(okLabelId, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        listener.onInput(txtContent.getText().toString());

                    }
                })
                .setNegativeButton(cancelLabelId, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Do nothing.
                    }
                }).show();
    }

    /**
     * Receives the text typed into the showInputDialog field when OK is pressed.
     */
    public interface InputDialogListener {
        void onInput(String inputValue);
    }

    /**
     * Dismisses and drops any previous dialog before showing a new one, so at most one dialog is
     * referenced. Exceptions while dismissing or showing are only logged.
     */
    private void showMyLoading() {
        try {
            if (mLoadingDialog != null) {
                mLoadingDialog.dismiss();
                mLoadingDialog = null;
            }
            mLoadingDialog = new DialogLoading(context);
            mLoadingDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses only when the dialog is showing and leaves the field set; the next showMyLoading
     * dismisses and replaces it anyway.
     */
    private void hideMyLoading() {
        try {
            if (mLoadingDialog != null) {
                if (mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
