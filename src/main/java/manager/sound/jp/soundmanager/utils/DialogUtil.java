package manager.sound.jp.soundmanager.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogUtil {

	/**
	 * Shows a confirmation with two buttons. Only the yes button runs the listener; the no button
	 * just closes the dialog.
	 */
	public static void showYesNoDialog(Context context, int message, int yes, int no,
			DialogInterface.OnClickListener yesListener) {
		new AlertDialog.Builder(context).setMessage(message)
			.setPositiveButton(yes, yesListener)
			.setNegativeButton(no, null).show();
	}
}
