package com.cydevan.skynest;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

/**
 * Full-screen birth date and gender form, hidden until show(). day, month and year stay -1 until
 * picked. month is a 0-based Calendar month.
 */
public class AgeGenderQueryUI extends RelativeLayout implements
		AdapterView.OnItemClickListener {

	private static final String TAG = "AgeGateUIScreen";
	private String gender = "";
	private RelativeLayout rootLayout;
	private TextView introductionText;
	private int day = -1;
	private int month = -1;
	private int year = -1;
	int highlightColor = Color.RED;

	// spinners
	ListView dayListView;
	ListView monthListView;
	ListView yearListView;

	// spinner texts
	private TextView dayText;
	private TextView monthText;
	private TextView yearText;

	// gender selection
	private View genderSelection = null;
	private Button femaleButton;
	private Button maleButton;
	private TextView femaleText;
	private TextView maleText;
	private TextView genderSelectionText;

	// done selection
	ImageView doneImage;
	private TextView doneText;
	boolean doneEnabled = false;

	// links
	private TextView termsOfServiceText;
	private TextView privacyPolicyText;

	// top right cancel button
	private View closeButtonFrame = null;

	AgeGenderQuery handle = null;

	/**
	 * findViews must run before populateSpinners, setListeners and the listener calls below, which
	 * all use the fields it fills.
	 */
	public AgeGenderQueryUI(Context context) {
		super(context);

		// Resources are found by name and children by view tag. getIdentifier returns 0 for a
		// missing name.
		int rlayoutId = getResourceId("layout", "cydevan_agegender_view");
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(rlayoutId, this, true);
		rootLayout = (RelativeLayout) findViewWithTag("cydevan_agegender_rootlayout");
		// Stays invisible until show(), so colors and title can be applied first.
		rootLayout.setVisibility(View.INVISIBLE);

		// set views
		findViews();

		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();

		// set texts
		populateSpinners();

		// set listeners
		setListeners();

		// listen spinner events
		dayListView.setOnItemClickListener(this);
		monthListView.setOnItemClickListener(this);
		yearListView.setOnItemClickListener(this);

		// make the spinner background drawable mutable on its own
		Drawable bg = dayListView.getBackground();
		bg.mutate();

		// hide gender selection
		genderSelection.setVisibility(View.INVISIBLE);
		setDoneButtonEnabledState(false);

		// set appropriate fonts
		setFontsForTexts(context);
	}

	private int getResourceId(String className, String name) {
		return getContext().getResources().getIdentifier(name, className,
				getContext().getPackageName());
	}

	/**
	 * Whole years from birthDay to now. This moves birthDay forward by that many years, so callers
	 * must not reuse it. Example: born in March of year Y, today in February of Y+10: the
	 * difference is 10, but the anniversary has not been reached, so the age is 9.
	 */
	private int calculateAge(Calendar birthDay) {
		Calendar today = Calendar.getInstance();
		int age = today.get(Calendar.YEAR) - birthDay.get(Calendar.YEAR);
		birthDay.add(Calendar.YEAR, age);
		if (today.before(birthDay)) {
			age--;
		}
		return age;
	}

	private void findViews() {
		// find spinner list views
		dayListView = (ListView) findViewWithTag("cydevan_agegender_birthday_listview_day");
		monthListView = (ListView) findViewWithTag("cydevan_agegender_birthday_listview_month");
		yearListView = (ListView) findViewWithTag("cydevan_agegender_birthday_listview_year");
		// pre-Honeycomb list views get a white background
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			dayListView.setBackgroundColor(Color.WHITE);
			monthListView.setBackgroundColor(Color.WHITE);
			yearListView.setBackgroundColor(Color.WHITE);
		}
		
		// spinner texts
		dayText = (TextView) findViewWithTag("cydevan_agegender_dob_day_spinner_text");
		monthText = (TextView) findViewWithTag("cydevan_agegender_dob_month_spinner_text");
		yearText = (TextView) findViewWithTag("cydevan_agegender_dob_year_spinner_text");

		// gender selection
		genderSelection = findViewWithTag("cydevan_agegender_gender_selection");

		// done image and text
		doneImage = (ImageView) findViewWithTag("cydevan_agegender_done_image");
		doneText = (TextView) findViewWithTag("cydevan_agegender_done_text");
		introductionText = (TextView) findViewWithTag("cydevan_agegender_introduction_text");

		// links
		termsOfServiceText = (TextView) findViewWithTag("cydevan_agegender_termsofservice_text");
		privacyPolicyText = (TextView) findViewWithTag("cydevan_agegender_privacypolicy_text");

		// close button frame
		closeButtonFrame = findViewWithTag("cydevan_agegender_close_button_frame");

		// gender selection texts and buttons
		genderSelectionText = (TextView) findViewWithTag("cydevan_agegender_gender_selection_text");
		femaleText = (TextView) findViewWithTag("cydevan_agegender_radio_femaleText");
		maleText = (TextView) findViewWithTag("cydevan_agegender_radio_maleText");
		maleButton = (Button) findViewWithTag("cydevan_agegender_radio_male");
		femaleButton = (Button) findViewWithTag("cydevan_agegender_radio_female");
	}

	final void hideSpinners() {
		dayListView.setVisibility(View.INVISIBLE);
		yearListView.setVisibility(View.INVISIBLE);
		monthListView.setVisibility(View.INVISIBLE);
	}

	/**
	 * Picker positions map to values: day position p is day p+1, month position p is Calendar
	 * month p, and year position 0 is the current year.
	 */
	private void populateSpinners() {
		// getting current year
		int currentYear = Calendar.getInstance().get(Calendar.YEAR);

		// preparing day list and appropriate text
		List<String> listIntegersDay = new ArrayList<String>();
		int dayRID = getResourceId("string", "cydevan_id_day");
		String day = getContext().getResources().getString(dayRID);
		dayText.setText(day);
		// Always offers 31 days. Days that do not exist in the chosen month are rejected later by
		// isDateValid.
		for (int i = 1; i < 32; i++) {
			listIntegersDay.add(Integer.toString(i));
		}
		int simpleSpinnerRID = getResourceId("layout",
				"cydevan_agegender_spinner_item");
		ArrayAdapter<String> spinnerArrayAdapterDay = new ArrayAdapter<String>(
				getContext(), simpleSpinnerRID, listIntegersDay);
		dayListView.setAdapter(spinnerArrayAdapterDay);

		// preparing month list and appropriate text
		int monthRID = getResourceId("array", "cydevan_id_months_array");
		ArrayList<String> monthsArray = new ArrayList<String>(
				Arrays.asList(getResources().getStringArray(monthRID)));
		// The first array entry is the picker label, not a month. Removing it makes position 0 the
		// first month, matching Calendar's 0-based months.
		monthText.setText(monthsArray.get(0));
		monthsArray.remove(0);
		ArrayAdapter<String> spinnerArrayAdapterMonths = new ArrayAdapter<String>(
				getContext(), simpleSpinnerRID, monthsArray);
		monthListView.setAdapter(spinnerArrayAdapterMonths);

		// preparing year list and appropriate text, years start from
		// currentYear up till 1900
		List<String> listIntegersYear = new ArrayList<String>();
		int yearRID = getResourceId("string", "cydevan_id_year");
		String year = getContext().getResources().getString(yearRID);
		yearText.setText(year);
		for (int i = currentYear; i >= 1900; i--) {
			listIntegersYear.add(Integer.toString(i));
		}
		ArrayAdapter<String> spinnerArrayAdapterYear = new ArrayAdapter<String>(
				getContext(), simpleSpinnerRID, listIntegersYear);
		yearListView.setAdapter(spinnerArrayAdapterYear);
	}

	private void setListeners() {
		// setting privacypolicy touch listener, it opens the web page
		privacyPolicyText.setOnTouchListener(new OnLinkTouchListener(
				Uri.parse("http://www.studio.example/privacy/")));
		// underlining
		SpannableString content = new SpannableString(privacyPolicyText
				.getText().toString());
		content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
		privacyPolicyText.setText(content);

		// setting termsofservive onclicklistener
		termsOfServiceText.setOnTouchListener(new OnLinkTouchListener(
				Uri.parse("http://www.studio.example/eula")));
		// underlining
		SpannableString content2 = new SpannableString(termsOfServiceText
				.getText().toString());
		content2.setSpan(new UnderlineSpan(), 0, content2.length(), 0);
		termsOfServiceText.setText(content2);

		// setting male button onclick listener
		OnClickListener radioListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectMale();
			}
		};
		// attached to the whole area and to the radio button
		View buttonViewMale = findViewWithTag("cydevan_agegender_male_radio_view");
		buttonViewMale.setOnClickListener(radioListener);
		maleButton.setOnClickListener(radioListener);

		// setting female button onclick listener
		radioListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectFemale();
			}
		};
		// attached to the whole area and to the radio button
		View buttonViewFemale = findViewWithTag("cydevan_agegender_female_radio_view");
		buttonViewFemale.setOnClickListener(radioListener);
		femaleButton.setOnClickListener(radioListener);

		// setting spinner text onclick handlers, which will show spinner choice
		// pulldown thing
		TextView spinnerText = (TextView) findViewWithTag("cydevan_agegender_dob_day_spinner_text");
		spinnerText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dayListView.setVisibility(View.VISIBLE);
			}
		});
		spinnerText = (TextView) findViewWithTag("cydevan_agegender_dob_month_spinner_text");
		spinnerText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				monthListView.setVisibility(View.VISIBLE);
			}
		});
		spinnerText = (TextView) findViewWithTag("cydevan_agegender_dob_year_spinner_text");
		spinnerText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				yearListView.setVisibility(View.VISIBLE);
			}
		});

		// setting onclick listener of close button
		closeButtonFrame.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSpinners();

				// Clear all saved data, that are used for setting the state in
				// the UI.
				day = -1;
				month = -1;
				year = -1;
				// The labels and done go back to their unpicked state with the date.
				populateSpinners();
				genderSelection.setVisibility(View.INVISIBLE);
				setDoneButtonEnabledState(false);

				// Without a handle, the close only resets the date and the form stays on screen.
				if (handle != null) {
					handle.onCancel();
				}
			}
		});

		// onclick listener of done button
		doneImage.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Every touch on the done image closes open pickers, even while done is disabled.
				hideSpinners();
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// DOWN is consumed only while enabled. Otherwise false is returned, the rest
					// of the gesture is not delivered here, and submit cannot fire.
					if (doneEnabled) {
						// Dims the button while pressed. UP and CANCEL restore alpha 255.
						v.getBackground().setAlpha(100);
						v.invalidate();
						return true;
					}
					break;
				case MotionEvent.ACTION_UP:
					if (doneEnabled) {
						v.getBackground().setAlpha(255);
						v.invalidate();
						submitResult();
						return true;
					}
					break;
				case MotionEvent.ACTION_CANCEL:
					v.getBackground().setAlpha(255);
					v.invalidate();
					return true;
				default:
					break;
				}
				return false;
			}
		});

		// onclick listener to hide spinners if clicked somewhere else than on
		// spinner
		rootLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSpinners();
			}
		});
	}

	/**
	 * Marks male on and female off and records the value sent as gender. Until a button is picked,
	 * and again once the date makes the user younger than 13, gender is the empty string.
	 */
	final void selectMale() {
		int onRID = getResourceId("drawable", "cydevan_agegender_radio_button_on");
		int offRID = getResourceId("drawable",
				"cydevan_agegender_radio_button_off");
		maleButton.setBackgroundResource(onRID);
		femaleButton.setBackgroundResource(offRID);
		gender = "male";
	}

	final void selectFemale() {
		int onRID = getResourceId("drawable", "cydevan_agegender_radio_button_on");
		int offRID = getResourceId("drawable",
				"cydevan_agegender_radio_button_off");
		maleButton.setBackgroundResource(offRID);
		femaleButton.setBackgroundResource(onRID);
		gender = "female";
	}

	// submits the age, birth date and gender to the handle
	final void submitResult() {
		DateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		Calendar cal = Calendar.getInstance();
		// Only year, month and day are replaced; the time of day stays at the current time.
		cal.set(year, month, day);
		// The pattern prints months 1-based, so month index 0 appears as "-01-".
		String result = simpleDateFormat.format(cal.getTime());
		// Age is computed after formatting, because calculateAge shifts cal forward by the age.
		handle.onCompleted(calculateAge(cal), result, gender);
	}

	/**
	 * True only when all three fields are picked, the day exists in that month, and the date lies
	 * before now. Example: month 1 (February) in a non-leap year has 28 days, so day 29 fails.
	 */
	private boolean isDateValid() {
		if (day < 0 || month < 0 || year < 0) {
			return false;
		}
		// Day 1 keeps the date from rolling over while the month length is read.
		GregorianCalendar g = new GregorianCalendar(year, month, 1);
		int daysInMonth = g.getActualMaximum(Calendar.DAY_OF_MONTH);
		if (day > daysInMonth) {
			return false;
		}
		Calendar inputDate = Calendar.getInstance();
		inputDate.set(year, month, day);
		// inputDate keeps the time of day from just before this check, so today's date normally
		// passes and later dates fail.
		if (!inputDate.before(Calendar.getInstance())) {
			return false;
		}
		return true;
	}

	/**
	 * Also sets doneEnabled, which the touch handler checks. MULTIPLY by white leaves the image
	 * unchanged; grey 0x80 halves each channel (255 becomes 128), dimming the disabled button.
	 */
	private void setDoneButtonEnabledState(boolean enabled) {
		this.doneEnabled = enabled;
		Drawable background = doneImage.getBackground();
		if (enabled) {
			background.setColorFilter(
					Color.WHITE,
					PorterDuff.Mode.MULTIPLY);
		} else {
			background.setColorFilter(Color.argb(0xFF, 0x80, 0x80, 0x80),
					PorterDuff.Mode.MULTIPLY);
		}
		background.invalidateSelf();
	}

	private void setFontsForTexts(Context context) {
		// done button
		Typeface doneTypeface = Typeface.createFromAsset(context.getAssets(),
				"fonts/cydevan_id_OpenSans-CondBold.ttf");
		doneText.setTypeface(doneTypeface);

		// normal thick font for checkboxes and introductiontext
		Typeface checkboxFont = Typeface.createFromAsset(context.getAssets(),
				"fonts/cydevan_id_OpenSans-Regular.ttf");
		introductionText.setTypeface(checkboxFont);
		genderSelectionText.setTypeface(checkboxFont);
		femaleText.setTypeface(checkboxFont);
		maleText.setTypeface(checkboxFont);
		privacyPolicyText.setTypeface(checkboxFont);
		termsOfServiceText.setTypeface(checkboxFont);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Any pick closes the picker it came from.
		parent.setVisibility(View.INVISIBLE);
		if (parent == dayListView) {
			day = position + 1;
			dayText.setText((String) parent.getItemAtPosition(position));
		} else if (parent == monthListView) {
			month = position;
			monthText.setText((String) parent.getItemAtPosition(position));
		} else if (parent == yearListView) {
			// The year is parsed from the item text, since that list runs from the current year
			// downward.
			year = Integer.parseInt((String) parent.getItemAtPosition(position));
			yearText.setText(Integer.toString(year));
		}

		// Checked after every pick, so changing one field can disable done again.
		if (!isDateValid()) {
			genderSelection.setVisibility(View.INVISIBLE);
			setDoneButtonEnabledState(false);
		} else {
			Calendar inputDate = Calendar.getInstance();
			inputDate.set(year, month, day);
			int age = calculateAge(inputDate);
			// The gender choice is shown only from age 13. Younger users can still submit with it
			// hidden, and an earlier pick is cleared so that it is not sent.
			if (age >= 13) {
				genderSelection.setVisibility(View.VISIBLE);
			} else {
				genderSelection.setVisibility(View.INVISIBLE);
				gender = "";
				int offRID = getResourceId("drawable", "cydevan_agegender_radio_button_off");
				maleButton.setBackgroundResource(offRID);
				femaleButton.setBackgroundResource(offRID);
			}
			setDoneButtonEnabledState(true);
		}
	}

	/**
	 * Masking with 0xFF turns each signed byte into 0..255; for example, byte -1 becomes 255.
	 * Applies to the picker labels and the done text.
	 */
	public void setButtonTextColor(byte r, byte g, byte b, byte a) {
		// components arrive as signed bytes
		int color = Color.argb(a & 0xFF, r & 0xFF, g & 0xFF, b & 0xFF);
		dayText.setTextColor(color);
		monthText.setTextColor(color);
		yearText.setTextColor(color);
		doneText.setTextColor(color);
	}

	/**
	 * INVISIBLE keeps the close button's space in the layout.
	 */
	public void setCancellable(boolean cancellable) {
		closeButtonFrame.setVisibility(cancellable ? View.VISIBLE
				: View.INVISIBLE);
	}

	public void setHandle(AgeGenderQuery handle) {
		this.handle = handle;
	}

	/**
	 * Only stored. It colors link text while a link is pressed.
	 */
	public void setHighlightColor(byte r, byte g, byte b, byte a) {
		highlightColor = Color.argb(a & 0xFF, r & 0xFF, g & 0xFF, b & 0xFF);
	}

	public void setTextColor(byte r, byte g, byte b, byte a) {
		int color = Color.argb(a & 0xFF, r & 0xFF, g & 0xFF, b & 0xFF);
		introductionText.setTextColor(color);
		genderSelectionText.setTextColor(color);
		maleText.setTextColor(color);
		femaleText.setTextColor(color);
		termsOfServiceText.setTextColor(color);
		privacyPolicyText.setTextColor(color);
	}

	public void setTitleText(String text) {
		introductionText.setText(text);
	}

	public void show() {
		rootLayout.setVisibility(View.VISIBLE);
	}

	/* Inner classes begin here */

	/**
	 * Class for launching policy and eula from webpages. It opens up the
	 * browser and opens web page that is set when construction this class.
	 * 
	 */
	private class OnLinkTouchListener implements View.OnTouchListener {
		private Uri url = null;
		private int initialTextColor;

		public OnLinkTouchListener(Uri url) {
			super();
			this.url = url;
		}

		/**
		 * Returns true for every event so the rest of the gesture keeps arriving. DOWN saves the
		 * current color, which CANCEL and UP restore.
		 */
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			hideSpinners();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				initialTextColor = ((TextView) v).getCurrentTextColor();
				((TextView) v).setTextColor(highlightColor);
				return true;
			case MotionEvent.ACTION_MOVE:
				((TextView) v).setTextColor(highlightColor);
				break;
			case MotionEvent.ACTION_CANCEL:
				((TextView) v).setTextColor(initialTextColor);
				break;
			case MotionEvent.ACTION_UP:
				// With a null url, UP leaves the highlight color on the text.
				if (url != null) {
					((TextView) v).setTextColor(initialTextColor);
					String urlString = url.toString();
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(urlString));
					getContext().startActivity(i);
				}
				return true;
			default:
				break;
			}
			return true;
		}

	}

}
