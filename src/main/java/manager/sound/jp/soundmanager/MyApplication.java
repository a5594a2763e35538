package manager.sound.jp.soundmanager;

import android.app.Application;

import com.androidquery.AQuery;

import manager.sound.jp.soundmanager.model.ProfileObj;

/**
 * The app's Application. It must be named in the manifest (android:name=".MyApplication"), since
 * fragments cast getApplication() to it.
 */
public class MyApplication extends Application {
	private static MyApplication instance;

	private AQuery aQuery;
	// The signed-in profile. When set, APIClient sends its token as the "Token" header.
	public ProfileObj profileObj;

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		aQuery = new AQuery(getApplicationContext());
	}

	public AQuery getaQuery() {
		return aQuery;
	}
}
