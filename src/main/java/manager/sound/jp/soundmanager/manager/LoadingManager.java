/*
 * Keeps one loading dialog open while any caller's work is pending. It counts showLoading calls
 * and closes the dialog only when matching hideLoading calls bring the count back to zero.
 */
package manager.sound.jp.soundmanager.manager;

import manager.sound.jp.soundmanager.MainActivity;
import manager.sound.jp.soundmanager.utils.Logger;
import manager.sound.jp.soundmanager.widget.DialogLoading;

public class LoadingManager {

	private MainActivity mainActivity;

	private DialogLoading mLoadingDialog;
	private int numberLoading = 0;

	public LoadingManager(MainActivity activity) {
		this.mainActivity = activity;
		mLoadingDialog = new DialogLoading(mainActivity);
	}

	public void showLoading() {
		numberLoading++;
		Logger.e(LoadingManager.class.getSimpleName(), "Show Number loading : " + numberLoading);

		if (mLoadingDialog == null)
			mLoadingDialog = new DialogLoading(mainActivity);

		mLoadingDialog.show();
	}

	public void hideLoading() {
		numberLoading--;
		Logger.e(LoadingManager.class.getSimpleName(), " Hide Number loading : " + numberLoading);
		// Clamping stops extra hide calls from driving the count negative, which would make a
		// later show need more than one hide.
		if (numberLoading < 0) {
			numberLoading = 0;
		}
		if (numberLoading == 0 && mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.hide();
			mLoadingDialog.dismiss();
		}
	}

	public void hideAllLoading() {

		numberLoading = 0;
		if (numberLoading == 0 && mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.hide();
			mLoadingDialog.dismiss();
			// Dropping the dialog makes the next showLoading build a fresh one.
			mLoadingDialog = null;
		}
	}
}
