/*
 * Runs an age gate backed by a private SharedPreferences file. getAgeCheckDialog builds a dialog
 * from a layout and view ids that are looked up by name at runtime. It hands the date picker and
 * the country radio button to a DateSubmitListener that is attached to the OK button. The static
 * queries read has_checked, the is_over_N flags and is_us from that same file. Missing keys
 * default so that a user who was never checked counts as neither under 13 nor under 13 in the US,
 * while needsAgeCheck reports true.
 */
package com.talnelix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.ScrollView;

import java.util.Calendar;
import java.util.Date;

public class AgeCheck {

	static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences("er_age_check_preferences", Activity.MODE_PRIVATE);
	}
	/**
	 * Compares calendar fields instead of elapsed time, and only the year is shifted by
	 * number_years. With today in year Y and number_years 13, a birth year before Y-13 is true and
	 * one after it is false. For a birth year of exactly Y-13, an earlier month is true, and in
	 * the same month a birth day on or before today's day is true, so a birthday falling today
	 * counts.
	 */
	static boolean isAtLeastYearsOld(Calendar birthday, int number_years) {
		Calendar today = Calendar.getInstance();
		today.setTime(new Date());

		int year_today = today.get(Calendar.YEAR);
		int month_today = today.get(Calendar.MONTH);
		int day_today = today.get(Calendar.DATE);

		int year_dob = birthday.get(Calendar.YEAR);
		int month_dob = birthday.get(Calendar.MONTH);
		int day_dob = birthday.get(Calendar.DATE);

		if (year_dob < (year_today - number_years)) { return true; }
		if (year_dob > (year_today - number_years)) { return false; }

		if (month_dob < (month_today)) { return true; }
		if (month_dob > (month_today)) { return false; }

		if (day_dob <= day_today) { return true; }
		return false;
	}
	
	@SuppressLint({ "NewApi", "InlinedApi" }) public static AlertDialog getAgeCheckDialog(Activity context, CheckCompleteListener listener) {
		
		final String package_id = context.getPackageName();
		Resources res = context.getResources();
		
		// On Honeycomb and later the dialog uses the platform Theme rather than the activity's
		// theme.
		Context themedContext = (Build.VERSION.SDK_INT >=Build.VERSION_CODES.HONEYCOMB) ? new ContextThemeWrapper(context, android.R.style.Theme) : context;
		
		
		AlertDialog.Builder builder = new AlertDialog.Builder(themedContext);

		builder.setTitle("Age Check");
		builder.setCancelable(true);
		LayoutInflater inflater = (LayoutInflater) themedContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		// The layout and ids are resolved by name against the host app's package, so eragecheck,
		// erAgeDatePicker, erAgeIsUS and eragecheckscrollview must exist in that app's resources.
		View view = inflater.inflate(res.getIdentifier("eragecheck","layout",package_id),null);
		builder.setView(view);
		DatePicker datePicker = (DatePicker) view.findViewById(res.getIdentifier("erAgeDatePicker","id",package_id));
		RadioButton country_radio = (RadioButton) view.findViewById(res.getIdentifier("erAgeIsUS","id",package_id));
		ScrollView scroller = (ScrollView) view.findViewById(res.getIdentifier("eragecheckscrollview","id",package_id));
		// Posted to the scroll view's queue rather than run now, so the scroll to the top happens
		// after inflation has finished.
		scroller.post(new ScrollToTopRunnable(scroller));
		
		
		
		builder.setPositiveButton("OK", new DateSubmitListener(datePicker,context, country_radio, listener));

		// Cancel has no click listener, so only OK passes the picked date on to the completion
		// listener.
		builder.setNeutralButton("Cancel", null);

		return builder.create();
	}

	public static AlertDialog getAgeCheckFailedDialog(Context context) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setTitle("Sorry People");
		builder.setMessage("We're prevented from offering you this service due to age restrictions under US privacy legislation. (Them's the rules).");
		builder.setCancelable(true);
		builder.setPositiveButton("OK", null);

		return builder.create();
	}
	
	/**
	 * Returns the highest flag that is set, checked from 21 down to 13. If has_checked is set but
	 * none of the flags are, it returns "Under 13"; if has_checked was never set, it returns "Not
	 * set".
	 */
	public static String getAgeString(Context context){
		SharedPreferences preferences = getPreferences(context);
		if (preferences.getBoolean("has_checked", false)){
			if (preferences.getBoolean("is_over_21", false)){
				return "Over 21";
			} else if (preferences.getBoolean("is_over_18", false)){
				return "Over 18";
			} else if (preferences.getBoolean("is_over_16", false)){
				return "Over 16";
			} else if (preferences.getBoolean("is_over_15", false)){
				return "Over 15";
			} else if (preferences.getBoolean("is_over_13", false)){
				return "Over 13";
			} else {
				return "Under 13";
			}
		}
		
		return "Not set";
	}
	
	public static boolean isUnder13(Context context){
		SharedPreferences preferences = getPreferences(context);
		// A missing is_over_13 defaults to true, so this returns false until the flag has been
		// written.
		return !preferences.getBoolean("is_over_13", true);
	}
	public static boolean needsAgeCheck(Context context) {
		SharedPreferences preferences = getPreferences(context);
		return !preferences.getBoolean("has_checked", false);
	}
	
	public static boolean isUnder13AndUS(Context context){
		SharedPreferences preferences = getPreferences(context);
		return preferences.getBoolean("is_us", true) && !preferences.getBoolean("is_over_13", true);
	}

	public interface CheckCompleteListener {
		public void onAgeCheckComplete();

	}
}
