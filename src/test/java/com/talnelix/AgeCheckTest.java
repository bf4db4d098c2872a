/*
 * Tests the stored age check: with no check yet, the readers report that none has been made; the
 * dialog's neutral button writes nothing, and its positive button stores age threshold flags and
 * the US choice, then calls the listener once. The readers are also checked against flags written
 * directly, and the threshold test is checked around exact birthdays.
 */
package com.talnelix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.DatePicker;
import android.widget.RadioButton;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AgeCheckTest {
	/**
	 * Counts listener calls across both uses of the dialog.
	 */
	int completed;

	@Test
	public void dialogStoresTheCheckAndTellsTheListener() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		assertEquals("Not set", AgeCheck.getAgeString(a));
		assertTrue(AgeCheck.needsAgeCheck(a));
		assertFalse(AgeCheck.isUnder13(a));
		assertFalse(AgeCheck.isUnder13AndUS(a));

		AgeCheck.CheckCompleteListener l = () -> completed++;
		AlertDialog d = AgeCheck.getAgeCheckDialog(a, l);
		d.show();
		// Cancel writes nothing
		d.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(AgeCheck.needsAgeCheck(a));
		assertEquals(0, completed);

		d = AgeCheck.getAgeCheckDialog(a, l);
		d.show();
		// A birth date exactly 17 years ago passes 13, 15 and 16 but not 18 or 21, so the string
		// reads Over 16.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.YEAR, -17);
		((DatePicker) d.findViewById(id(a, "erAgeDatePicker"))).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));
		((RadioButton) d.findViewById(id(a, "erAgeIsUS"))).setChecked(true);
		// Confirming stores the flags and calls the listener once.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(1, completed);
		SharedPreferences p = AgeCheck.getPreferences(a);
		assertTrue(p.getBoolean("has_checked", false));
		assertTrue(p.getBoolean("is_over_13", false));
		assertTrue(p.getBoolean("is_over_15", false));
		assertTrue(p.getBoolean("is_over_16", false));
		assertFalse(p.getBoolean("is_over_18", true));
		assertFalse(p.getBoolean("is_over_21", true));
		assertTrue(p.getBoolean("is_us", false));
		assertEquals("Over 16", AgeCheck.getAgeString(a));
		assertFalse(AgeCheck.needsAgeCheck(a));
		assertFalse(AgeCheck.isUnder13(a));
		assertFalse(AgeCheck.isUnder13AndUS(a));
	}

	@Test
	public void under13FlagsReadBackWithAndWithoutUS() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// Writing the flags straight to the preferences, without the dialog, checks the readers
		// alone.
		AgeCheck.getPreferences(a).edit().putBoolean("has_checked", true).putBoolean("is_over_13", false).putBoolean("is_us", false).commit();
		assertEquals("Under 13", AgeCheck.getAgeString(a));
		assertTrue(AgeCheck.isUnder13(a));
		assertFalse(AgeCheck.isUnder13AndUS(a));
		// isUnder13AndUS needs both the under-13 state and is_us.
		AgeCheck.getPreferences(a).edit().putBoolean("is_us", true).commit();
		assertTrue(AgeCheck.isUnder13AndUS(a));
		// With is_over_21 set, the string names Over 21 even though the 15, 16 and 18 flags were
		// never written.
		AgeCheck.getPreferences(a).edit().putBoolean("is_over_13", true).putBoolean("is_over_21", true).commit();
		assertEquals("Over 21", AgeCheck.getAgeString(a));
	}

	@Test
	public void thresholdPassesOnTheBirthdayAndFailsTheDayBefore() {
		// ago(13,0,0) makes today the 13th birthday, which passes; ago(13,0,1) puts the birthday
		// tomorrow, still 12, which fails.
		assertTrue(AgeCheck.isAtLeastYearsOld(ago(13, 0, 0), 13));
		assertFalse(AgeCheck.isAtLeastYearsOld(ago(13, 0, 1), 13));
		// 13 years and one month old passes; 12 years and 11 months fails, reached either way
		// round in the last two cases.
		assertTrue(AgeCheck.isAtLeastYearsOld(ago(13, -1, 0), 13));
		assertFalse(AgeCheck.isAtLeastYearsOld(ago(13, 1, 0), 13));
		assertTrue(AgeCheck.isAtLeastYearsOld(ago(14, 11, 0), 13));
		assertFalse(AgeCheck.isAtLeastYearsOld(ago(12, -11, 0), 13));
	}

	/**
	 * Goes back the given years, then moves forward by months and days; positive shifts make the
	 * birth date later and the person younger.
	 */
	static Calendar ago(int years, int months, int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.YEAR, -years);
		c.add(Calendar.MONTH, months);
		c.add(Calendar.DATE, days);
		return c;
	}

	/**
	 * Looks up a view id by its resource name in the app package; getIdentifier returns 0 when no
	 * such id exists.
	 */
	static int id(Activity a, String name) {
		return a.getResources().getIdentifier(name, "id", a.getPackageName());
	}
}
