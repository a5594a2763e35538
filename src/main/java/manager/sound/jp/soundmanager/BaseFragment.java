/*
 * Shared base for fragments hosted by MainActivity. onCreate caches the host activity, the
 * application object and its AQuery instance. Most helpers then use that cached context for
 * dialogs, toasts, loading indicators, the soft keyboard and vibration, so onCreate must run
 * before any of them is called. Loading display and data processing are passed straight to
 * MainActivity.
 */
package manager.sound.jp.soundmanager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.androidquery.AQuery;

public class BaseFragment extends Fragment {
	protected AQuery aQuery;
	protected MyApplication mApplication;
	protected String screenName;
	public View rootView;
	public String TAG = null;
	public MainActivity context;
	public BaseFragment() {
		super();
	}
	
	/**
	 * Guards showDialogNoNetwork so repeated calls while the dialog is open do not stack a second
	 * dialog; either button clears it again.
	 */
	private boolean isShowDialogNetwork = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast requires the host to be MainActivity, and any other host throws
		// ClassCastException here; mApplication below depends on this field being set first.
		context = (MainActivity) getActivity();
		screenName = this.getClass().getSimpleName();
		mApplication = (MyApplication) context.getApplication();
		aQuery = mApplication.getaQuery();
		TAG = BaseFragment.class.getSimpleName();
	}
	
	public void showDialogNoNetwork() {
		if (!isShowDialogNetwork) {
			 // The dialog is not cancelable, so the user must pick a button, and both buttons end
			 // the host activity.
			 new AlertDialog.Builder(context).setTitle(R.string.app_name)
				.setMessage(R.string.noNetwork).setCancelable(false)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int id) {
						Intent settings = new Intent(Settings.ACTION_WIFI_SETTINGS);
						// Opens the Wi-Fi settings screen before finishing the host, so the user
						// lands in settings to turn on a connection.
						settings.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(settings);
						isShowDialogNetwork = false;
						context.finish();
						
					}
				}).setNegativeButton(R.string.cmn_cancel, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int id) {
						isShowDialogNetwork = false;
						context.finish();
					}
				}).show();
			 isShowDialogNetwork = true;
		}
	}

	public void openUrl(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startActivity(intent);
	}

	public void showToast(int idString) {
		Toast.makeText(context, idString, Toast.LENGTH_SHORT).show();
	}

	public void showToast(String message) {
		if (message != null) {
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
		}
	}

	public void showToast(String message, int timeDisplay) {
		if (message != null) {
			Toast.makeText(context, message, timeDisplay).show();
		}
	}

	public void showLoading() {
		context.showLoading();
	}
	
	public void showLoading(String message) {
		context.showLoading();
	}

	public void hideLoading() {
		context.hideLoading();
	}

	/**
	 * The base answer is false; subclasses can override it.
	 */
	public boolean canPressBack()
	{
		return false;
	}
	
	protected void hideKeyboard(EditText editText)
	{
		try
		{
		    // Hides the keyboard only when MainActivity reports it as shown; any failure, such as
		    // a null editText, is printed and swallowed.
		    if(context.isKeyboardShow)
		    {
		    	InputMethodManager imm =(InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		    }
		}
		catch (Exception e) {
			e.printStackTrace();
		}    
	}
	
	protected void showKeyboard(EditText edit){
		InputMethodManager imm =(InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(edit, 0);
	}
	
	protected void hideKeyBoard()
	{
		try
		{
			// Hides the keyboard through whichever view currently has focus in the activity; with
			// no focused view nothing is hidden.
			InputMethodManager inputManager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
			View v = context.getCurrentFocus();
            if (v != null)
            	inputManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		catch (Exception e) {
			e.printStackTrace();
		}    
	}
	
	public boolean processData(String data) {
		return context.processData(data);
	}
	
	public void vibrate(int time) {
		Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		// The time is in milliseconds, as Vibrator.vibrate(long) expects; the int widens to long.
		v.vibrate(time);
	}


}
