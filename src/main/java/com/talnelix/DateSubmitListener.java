/*
 * Reads the picker and the radio button only when OK is clicked. It writes seven flags to
 * AgeCheck's preferences in one commit, and only then calls the listener.
 */
package com.talnelix;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.DatePicker;
import android.widget.RadioButton;

import java.util.Calendar;

/**
 * The age check's OK: stores the answers from the picked birth date and the US choice, then tells
 * the listener.
 */
class DateSubmitListener implements DialogInterface.OnClickListener {
	private final DatePicker datePicker;
	private final Activity context;
	private final RadioButton countryRadio;
	private final AgeCheck.CheckCompleteListener listener;

	DateSubmitListener(DatePicker datePicker, Activity context, RadioButton countryRadio, AgeCheck.CheckCompleteListener listener) {
		this.datePicker = datePicker;
		this.context = context;
		this.countryRadio = countryRadio;
		this.listener = listener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// getInstance starts at now, and set replaces only the year, month and day, so the time of
		// day stays the current one. DatePicker months are zero-based like Calendar's, so no shift
		// is needed.
		Calendar birthday = Calendar.getInstance();
		birthday.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());

		SharedPreferences.Editor editor = AgeCheck.getPreferences(context).edit();
		editor.putBoolean("has_checked", true);
		// Each is_over key stores the isAtLeastYearsOld answer for that age, so it means at least
		// that age.
		editor.putBoolean("is_over_13", AgeCheck.isAtLeastYearsOld(birthday, 13));
		editor.putBoolean("is_over_15", AgeCheck.isAtLeastYearsOld(birthday, 15));
		editor.putBoolean("is_over_16", AgeCheck.isAtLeastYearsOld(birthday, 16));
		editor.putBoolean("is_over_18", AgeCheck.isAtLeastYearsOld(birthday, 18));
		editor.putBoolean("is_over_21", AgeCheck.isAtLeastYearsOld(birthday, 21));
		editor.putBoolean("is_us", countryRadio.isChecked());
		// commit writes synchronously, so the listener below already reads the new values.
		editor.commit();

		if (listener != null)
			listener.onAgeCheckComplete();
	}
}
