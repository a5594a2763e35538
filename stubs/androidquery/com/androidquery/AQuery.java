// Stand-in for the android-query library's AQuery class, written for this project from its
// callers. Only the members the app calls are here.
package com.androidquery;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Finds a view by id under a root and acts on it with chained calls. The root is the view given,
 * or else the activity when the context is one. Every action does nothing when no view is
 * selected or the view is of the wrong type.
 */
public class AQuery {
	private final Context context;
	private View root;
	private View view;

	/**
	 * Lookups go to the context when it is an activity, else find nothing until recycle is called.
	 */
	public AQuery(Context context) {
		this.context = context;
	}

	/**
	 * Lookups go under the given root view.
	 */
	public AQuery(Context context, View root) {
		this.context = context;
		this.root = root;
	}

	/**
	 * Selects the view with the given id under the root, or null when there is none.
	 */
	public AQuery id(int id) {
		if (root != null) {
			view = root.findViewById(id);
		} else if (context instanceof Activity) {
			view = ((Activity) context).findViewById(id);
		} else {
			view = null;
		}
		return this;
	}

	/**
	 * Makes the given view the root for later lookups, as list adapters do for reused rows.
	 */
	public AQuery recycle(View root) {
		this.root = root;
		this.view = null;
		return this;
	}

	public AQuery clicked(View.OnClickListener listener) {
		if (view != null) {
			view.setOnClickListener(listener);
		}
		return this;
	}

	public AQuery text(int resId) {
		if (view instanceof TextView) {
			((TextView) view).setText(resId);
		}
		return this;
	}

	public AQuery text(CharSequence text) {
		if (view instanceof TextView) {
			((TextView) view).setText(text);
		}
		return this;
	}

	/**
	 * The selected TextView's text, or null.
	 */
	public CharSequence getText() {
		if (view instanceof TextView) {
			return ((TextView) view).getText();
		}
		return null;
	}

	public View getView() {
		return view;
	}

	public EditText getEditText() {
		return view instanceof EditText ? (EditText) view : null;
	}

	public Button getButton() {
		return view instanceof Button ? (Button) view : null;
	}

	public CheckBox getCheckBox() {
		return view instanceof CheckBox ? (CheckBox) view : null;
	}

	public ListView getListView() {
		return view instanceof ListView ? (ListView) view : null;
	}

	/**
	 * Sets an ImageView's image from a drawable resource.
	 */
	public AQuery image(int resId) {
		if (view instanceof ImageView) {
			((ImageView) view).setImageResource(resId);
		}
		return this;
	}

	/**
	 * Sets the background from a drawable resource.
	 */
	public AQuery background(int resId) {
		if (view != null) {
			view.setBackgroundResource(resId);
		}
		return this;
	}

	/**
	 * Sets the background to the colour that the colour resource names.
	 */
	public AQuery backgroundColorId(int colorResId) {
		if (view != null) {
			view.setBackgroundColor(view.getContext().getColor(colorResId));
		}
		return this;
	}

	/**
	 * Sets a TextView's text colour to the colour that the colour resource names.
	 */
	public AQuery textColorId(int colorResId) {
		if (view instanceof TextView) {
			((TextView) view).setTextColor(view.getContext().getColor(colorResId));
		}
		return this;
	}

	/**
	 * Sets a TextView's text size in sp.
	 */
	public AQuery textSize(float size) {
		if (view instanceof TextView) {
			((TextView) view).setTextSize(size);
		}
		return this;
	}

	public AQuery enabled(boolean enabled) {
		if (view != null) {
			view.setEnabled(enabled);
		}
		return this;
	}

	public AQuery checked(boolean checked) {
		if (view instanceof CompoundButton) {
			((CompoundButton) view).setChecked(checked);
		}
		return this;
	}

	public AQuery visible() {
		return visibility(View.VISIBLE);
	}

	public AQuery gone() {
		return visibility(View.GONE);
	}

	public AQuery invisible() {
		return visibility(View.INVISIBLE);
	}

	private AQuery visibility(int visibility) {
		if (view != null) {
			view.setVisibility(visibility);
		}
		return this;
	}
}
