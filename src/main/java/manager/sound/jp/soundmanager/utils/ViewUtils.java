package manager.sound.jp.soundmanager.utils;

import android.app.DatePickerDialog;
import android.content.Context;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class ViewUtils {
	// The form the server takes and gives back for birthdays and start dates.
	private static final String DATE_FORMAT = "yyyy-MM-dd";

	/**
	 * Makes the field a date chooser: it takes no typing, and a tap opens a DatePickerDialog that
	 * starts at the field's date (today when empty or unreadable) and writes the picked date as
	 * yyyy-MM-dd.
	 */
	public static void setDatePickerForEditText(final Context context, final EditText editText) {
		editText.setFocusable(false);
		editText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.US);
				Calendar calendar = Calendar.getInstance();
				try {
					calendar.setTime(format.parse(editText.getText().toString()));
				} catch (ParseException e) {
					// Keep today
				}
				new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
						Calendar picked = Calendar.getInstance();
						picked.set(year, month, dayOfMonth);
						editText.setText(format.format(picked.getTime()));
					}
				}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DAY_OF_MONTH)).show();
			}
		});
	}
}
