package manager.sound.jp.soundmanager;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;

import manager.sound.jp.soundmanager.config.Contants;
import manager.sound.jp.soundmanager.manager.LoadingManager;
import manager.sound.jp.soundmanager.model.ProfileObj;
import manager.sound.jp.soundmanager.model.SongObj;
import manager.sound.jp.soundmanager.network.ParserUtil;
import manager.sound.jp.soundmanager.screen.InputCodeFragment;
import manager.sound.jp.soundmanager.utils.Logger;
import manager.sound.jp.soundmanager.utils.SharePref;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's only activity. Every screen is a BaseFragment shown in R.id.container, and the
 * fragments share the state kept here (preferences, signed-in user, language, all songs).
 */
public class MainActivity extends FragmentActivity {
	private static final String TAG = MainActivity.class.getSimpleName();
	private static final String DEFAULT_LANGUAGE = "ja";

	public SharePref sharePref;
	public ProfileObj userInfo;
	public String currentLanguage;
	// Every song the server has, kept once loaded so the screens do not fetch it again.
	public ArrayList<SongObj> listAllSong;
	public LoadingManager loadingManager;
	public boolean isKeyboardShow;
	// Set by clearAllPreviousFragment: the next pushed screen becomes the first one.
	private boolean isBackStackCleared;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sharePref = new SharePref(this);
		// The language is applied before the layout is inflated, so the first screen already uses
		// it.
		String language = sharePref.getString(Contants.KEY_LANGUAGE);
		if (language.equals("")) {
			language = DEFAULT_LANGUAGE;
		}
		changeLanguage(this, language);
		setContentView(R.layout.activity_main);
		loadingManager = new LoadingManager(this);
		listAllSong = new ArrayList<SongObj>();
		watchKeyboard();
		// After a re-creation the fragment manager restores the screens itself.
		if (savedInstanceState == null) {
			pushFragments(new InputCodeFragment(), false, false);
		}
	}

	/**
	 * Keeps isKeyboardShow up to date: the keyboard counts as shown when it hides more than a
	 * quarter of the window.
	 */
	private void watchKeyboard() {
		final View rootView = getWindow().getDecorView();
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Rect visible = new Rect();
				rootView.getWindowVisibleDisplayFrame(visible);
				int height = rootView.getRootView().getHeight();
				isKeyboardShow = height - visible.bottom > height / 4;
			}
		});
	}

	public void showLoading() {
		loadingManager.showLoading();
	}

	public void hideLoading() {
		loadingManager.hideLoading();
	}

	/**
	 * Shows the fragment in place of the current screen. With addToStack, Back returns to the
	 * current screen, except for the first push after clearAllPreviousFragment, which becomes the
	 * first screen. The app has no transition animations, so animate changes nothing.
	 */
	public void pushFragments(Fragment fragment, boolean animate, boolean addToStack) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.container, fragment);
		if (addToStack && !isBackStackCleared) {
			transaction.addToBackStack(null);
		}
		isBackStackCleared = false;
		transaction.commit();
	}

	/**
	 * Same as pushFragments(fragment, animate, addToStack), with args set as the fragment's
	 * arguments first.
	 */
	public void pushFragments(Fragment fragment, Bundle args, boolean animate, boolean addToStack) {
		fragment.setArguments(args);
		pushFragments(fragment, animate, addToStack);
	}

	/**
	 * Goes back one screen. Does nothing on the first screen.
	 */
	public void popFragments() {
		getSupportFragmentManager().popBackStackImmediate();
	}

	/**
	 * Empties the back stack, so the screen pushed next is the first one and Back from it leaves
	 * the app. Callers pass "", and the tag is not used: every entry goes. Popping shows the
	 * first screen again for a moment, until the next push replaces it.
	 */
	public void clearAllPreviousFragment(String tag) {
		getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		isBackStackCleared = true;
	}

	/**
	 * Back goes to the previous screen. On the first screen it closes the app.
	 */
	@Override
	public void onBackPressed() {
		if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
			popFragments();
		} else {
			finish();
		}
	}

	/**
	 * True when the server answer's "success" is true. Otherwise its "message", if any, is shown
	 * as a toast and false is returned; an answer that is not JSON also gives false.
	 */
	public boolean processData(String json) {
		try {
			JSONObject obj = new JSONObject(json);
			if (ParserUtil.getBooleanValue(obj, "success")) {
				return true;
			}
			String message = ParserUtil.getStringValue(obj, "message");
			if (!message.equals("")) {
				Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			Logger.e(TAG, "Cannot read server answer : " + json);
		}
		return false;
	}

	/**
	 * Hides the keyboard of the focused view. With no focused view nothing happens.
	 */
	public void hideSoftKeyboard() {
		View view = getCurrentFocus();
		if (view != null) {
			InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * Switches the app's texts to lang ("ja" or "en"): later resource lookups of the activity and
	 * the application use it, and it is saved under Contants.KEY_LANGUAGE for the next start.
	 * Views already drawn keep their text until they are set again.
	 */
	public void changeLanguage(Activity activity, String lang) {
		Locale locale = new Locale(lang);
		Locale.setDefault(locale);
		Resources resources = activity.getResources();
		Configuration config = new Configuration(resources.getConfiguration());
		config.setLocale(locale);
		resources.updateConfiguration(config, resources.getDisplayMetrics());
		Resources appResources = activity.getApplicationContext().getResources();
		appResources.updateConfiguration(config, appResources.getDisplayMetrics());
		currentLanguage = lang;
		sharePref.putString(Contants.KEY_LANGUAGE, lang);
	}
}
