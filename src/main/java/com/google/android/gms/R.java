package com.google.android.gms;

public final class R {
	/**
	 * Holds the int IDs of drawable resources. Each field is a compile-time constant, so Java copies
	 * the value into every class that reads it, and callers must be recompiled if a value changes.
	 */
	public static final class drawable {
		/**
		 * This value is in hex while the others are decimal. 0x7F020038 is 2130837560, one below the
		 * next entry.
		 */
		public static final int common_signin_btn_icon_dark = 0x7F020038;
		public static final int common_signin_btn_icon_disabled_dark = 2130837561;
		public static final int common_signin_btn_icon_disabled_focus_dark = 2130837562;
		public static final int common_signin_btn_icon_disabled_focus_light = 2130837563;
		public static final int common_signin_btn_icon_disabled_light = 2130837564;
		public static final int common_signin_btn_icon_focus_dark = 2130837565;
		public static final int common_signin_btn_icon_focus_light = 2130837566;
		public static final int common_signin_btn_icon_light = 2130837567;
		public static final int common_signin_btn_icon_normal_dark = 2130837568;
		public static final int common_signin_btn_icon_normal_light = 2130837569;
		public static final int common_signin_btn_icon_pressed_dark = 2130837570;
		public static final int common_signin_btn_icon_pressed_light = 2130837571;
		public static final int common_signin_btn_text_dark = 2130837572;
		public static final int common_signin_btn_text_disabled_dark = 2130837573;
		public static final int common_signin_btn_text_disabled_focus_dark = 2130837574;
		public static final int common_signin_btn_text_disabled_focus_light = 2130837575;
		public static final int common_signin_btn_text_disabled_light = 2130837576;
		public static final int common_signin_btn_text_focus_dark = 2130837577;
		public static final int common_signin_btn_text_focus_light = 2130837578;
		public static final int common_signin_btn_text_light = 2130837579;
		public static final int common_signin_btn_text_normal_dark = 2130837580;
		public static final int common_signin_btn_text_normal_light = 2130837581;
		public static final int common_signin_btn_text_pressed_dark = 2130837582;
		public static final int common_signin_btn_text_pressed_light = 2130837583;
		/**
		 * The numbering jumps here from 2130837583 to 2130837594, so code must not assume the IDs are
		 * consecutive.
		 */
		public static final int ic_launcher = 2130837594;
		public static final int ic_plusone_medium_off_client = 2130837595;
		public static final int ic_plusone_small_off_client = 2130837596;
		public static final int ic_plusone_standard_off_client = 2130837597;
		public static final int ic_plusone_tall_off_client = 2130837598;
		public static final int powered_by_google_dark = 2130837603;
		public static final int powered_by_google_light = 2130837604;
	}
}
