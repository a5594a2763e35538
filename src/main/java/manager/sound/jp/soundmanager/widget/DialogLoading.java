package manager.sound.jp.soundmanager.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import manager.sound.jp.soundmanager.R;

/**
 * Busy indicator shown over the screen while a request runs. It has no title and the user cannot
 * cancel it, so only hide or dismiss closes it.
 */
public class DialogLoading extends Dialog {

	public DialogLoading(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_loading_custom);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setCancelable(false);
	}
}
