/*
 * Builds preference screens in code, on top of a layout with a title, a subtitle, a search bar and
 * a footer bar of one or two buttons. onCreate hides those extras, loads a blank preference
 * resource and keeps its screen and context. After that, subclasses call the add* helpers, which
 * create preferences and append them to that screen. The change listeners those helpers install
 * send user edits back through the setValue overloads, which store the value and write a matching
 * summary. setButtonCount and getButton share mButtonCount, so the count must be set before
 * buttons are looked up.
 */
package com.dalnotia.golfshotlibrary.activities;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.dalnotia.golfshot.R;
import com.dalnotia.golfshotlibrary.views.BoundDatePickerDialog;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Base preference activity, which extends the preference activity and provides
 * additional functionality, including customizable footer buttons and
 * additional preference types.
 */
public class BasePreferenceActivity extends PreferenceActivity {

	/**
	 * References the context for this activity.
	 */
	private Context mContext = null;
	
	/**
	 * References the base preference screen for this activity.
	 */
	private PreferenceScreen mScreen = null;
	
	/**
	 * Defines the number of buttons shown on the footer bar.
	 */
	private int mButtonCount = 2;
	
    /**
     * Only delegates to the superclass, so configuration handling is the framework's.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
    }
    
	/**
	 * Pairs a display label (getEntry) with the stored value (getEntryValue). setEntries reads
	 * both, and setValue(ListPreference, PreferenceEntry) reads the value.
	 */
	public interface PreferenceEntry {
		public String getEntry();
		public String getEntryValue();
	}
	
	/**
	 * Fills two parallel arrays in list order, so label i always belongs to value i.
	 * ListPreference relies on that alignment, and setValue's label lookup walks the same indices.
	 * An empty list gives two empty arrays.
	 */
	public void setEntries(ListPreference preference, List<? extends PreferenceEntry> preferenceEntries) {
		
		int count = preferenceEntries.size();
		
		String[] entries = new String[count];
		String[] entryValues = new String[count];
		for (int i = 0; i < count; i++) {
			PreferenceEntry e = preferenceEntries.get(i);
			entries[i] = e.getEntry();
			entryValues[i] = e.getEntryValue();
		}
		preference.setEntries(entries);
		preference.setEntryValues(entryValues);
		
	}
	
	protected Context getContext() {
		return mContext;
	}
	
	protected PreferenceScreen getScreen() {
		return mScreen;
	}
	
	/**
	 * Maps a logical index to a layout button according to mButtonCount. In one-button mode index
	 * 0 is FooterBarButton0. In two-button mode indices 0 and 1 are FooterBarButton1 and
	 * FooterBarButton2; for example, count 2 with index 1 gives FooterBarButton2. Any other
	 * combination, including count 0, returns null, so setButtonCount must run first.
	 */
	protected Button getButton(int index) {
		
		Button button = null;
		
		if (mButtonCount == 1 && index == 0) {
			button = (Button)findViewById(R.id.FooterBarButton0);
		} else if (mButtonCount == 2) {
			if (index == 0) {
				button = (Button)findViewById(R.id.FooterBarButton1);
			} else if (index == 1) {
				button = (Button)findViewById(R.id.FooterBarButton2);
			}
		}
		
		return button;
	}

	/**
	 * Only a DatePreference is handled; other types are left untouched. The date is stored before
	 * the summary is written from the same Calendar, and a null Calendar gives a null summary.
	 */
	protected void setValue(Preference preference, Calendar value) {
		if (preference instanceof DatePreference) {
			DatePreference pref = ((DatePreference)preference);
			pref.setValue(value);
			pref.setSummary(pref.toDateString(value));
		}
	}

	/**
	 * Converts the Date through a Calendar in the default time zone; value must not be null, since
	 * Calendar.setTime reads it.
	 */
	protected void setValue(Preference preference, Date value) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(value);
		setValue(preference, cal);
	}

	/**
	 * Passes the entry's stored value, so the String overload finds and shows the matching label
	 * as the summary.
	 */
	protected void setValue(ListPreference preference, PreferenceEntry entry) {
		setValue(preference, entry.getEntryValue());
	}
	
	/**
	 * The PasswordPreference check sits inside the EditTextPreference branch because a
	 * PasswordPreference is also an EditTextPreference. Testing the subtype first is what lets its
	 * summary be masked.
	 */
	protected void setValue(Preference preference, String value) {
		
		if (preference instanceof EditTextPreference) {
			((EditTextPreference)preference).setText(value);
			if (preference instanceof PasswordPreference) {
				// Shows one bullet per character, so "abc" shows three bullets. A null or empty
				// password shows eight bullets, the same as PasswordPreference.init.
				String summary = "";
				if (value == null || value.length() == 0) {
					summary = "••••••••";
				} else {
					for (int i = 0; i < value.length(); i++) {
						summary += "•";
					}
				}
				((EditTextPreference)preference).setSummary(summary);
			} else {
				((EditTextPreference)preference).setSummary(value);
			}
		} else if (preference instanceof ListPreference) {
			// The casts hold when the arrays were supplied as String[], which is how setEntries
			// supplies them.
			String[] entries = (String[])((ListPreference)preference).getEntries();
			String[] entryValues = (String[])((ListPreference)preference).getEntryValues();

			String entry = null;
			// Searches pairs up to the shorter array, and the first match wins when values repeat.
			// For example, values {"m","y"} with labels {"Meters","Yards"} and value "y" set the
			// summary to "Yards". An unmatched value still gets stored, but entry stays null,
			// which clears the summary.
			for (int i = 0; i < entryValues.length && i < entries.length; i++) {
				if (entryValues[i].equals(value)) {
					entry = entries[i];
					break;
				}
			}
			((ListPreference)preference).setValue(value);
			preference.setSummary(entry);
		} else {
			preference.setSummary(value);
		}
		
	}
	
	protected int getButtonCount() {
		return mButtonCount;
	}
	
	/**
	 * Zero hides the whole bar. One shows only the centre button, FooterBarButton0, and hides the
	 * splitter. Any other value, such as 3 or a negative number, is treated as two. The stored
	 * count is what getButton reads later.
	 */
	protected void setButtonCount(int count) {
		
		if (count == 0) {
			findViewById(R.id.FooterBar).setVisibility(View.GONE);
			mButtonCount = 0;
		} else {
			findViewById(R.id.FooterBar).setVisibility(View.VISIBLE);
			
			if (count == 1) {
				mButtonCount = 1;
				findViewById(R.id.FooterBarButtonSplitter).setVisibility(View.GONE);
				findViewById(R.id.FooterBarButton0).setVisibility(View.VISIBLE);
				findViewById(R.id.FooterBarButton1).setVisibility(View.GONE);
				findViewById(R.id.FooterBarButton2).setVisibility(View.GONE);
			} else {		
				mButtonCount = 2;
				findViewById(R.id.FooterBarButtonSplitter).setVisibility(View.VISIBLE);
				findViewById(R.id.FooterBarButton0).setVisibility(View.GONE);
				findViewById(R.id.FooterBarButton1).setVisibility(View.VISIBLE);
				findViewById(R.id.FooterBarButton2).setVisibility(View.VISIBLE);
			}
		}
		
	}
	
	protected Button addSingleButton(int button_text_id, View.OnClickListener listener) {
		return addSingleButton(getResources().getString(button_text_id), listener);
	}
	
	/**
	 * Switches the footer to one-button mode before looking up index 0, so getButton returns a
	 * button rather than null.
	 */
	protected Button addSingleButton(String text, View.OnClickListener listener) {
		setButtonCount(1);
		Button button = getButton(0);
		button.setText(text);
		button.setOnClickListener(listener);
		return button;
	}
	
	protected void addDoubleButton(int button_1_text_id, View.OnClickListener listener_1, int button_2_text_id, View.OnClickListener listener_2) {
		addDoubleButton(getResources().getString(button_1_text_id), listener_1, getResources().getString(button_2_text_id), listener_2);
	}
	
	/**
	 * Forcing two-button mode first makes indices 0 and 1 resolve to FooterBarButton1 and
	 * FooterBarButton2.
	 */
	protected void addDoubleButton(String button_1_text, View.OnClickListener listener_1, String button_2_text, View.OnClickListener listener_2) {
		setButtonCount(2);
		Button button = getButton(0);
		button.setText(button_1_text);
		button.setOnClickListener(listener_1);
		button = getButton(1);
		button.setText(button_2_text);
		button.setOnClickListener(listener_2);		
	}
	
	protected Preference addIntentPreference(int title, final Class<?> c) {
    	return addIntentPreference(getResources().getString(title), c, null, false, 0);
	}
	
	protected Preference addIntentPreference(String title, final Class<?> c) {
    	return addIntentPreference(title, c, null, false, 0);
	}

	protected Preference addIntentPreference(int title, final Class<?> c, final Bundle extras) {
    	return addIntentPreference(getResources().getString(title), c, extras, false, 0);
	}

	protected Preference addIntentPreference(String title, final Class<?> c, final Bundle extras) {
    	return addIntentPreference(title, c, extras, false, 0);
	}

	protected Preference addIntentPreference(int title, final Class<?> c, final int requestCode) {
    	return addIntentPreference(getResources().getString(title), c, null, true, requestCode);
	}
	
	protected Preference addIntentPreference(String title, final Class<?> c, final int requestCode) {
    	return addIntentPreference(title, c, null, true, requestCode);
	}
	
	protected Preference addIntentPreference(int title, final Class<?> c, final Bundle extras, final int requestCode) {
    	return addIntentPreference(getResources().getString(title), c, extras, true, requestCode);
	}
	
	protected Preference addIntentPreference(String title, final Class<?> c, final Bundle extras, final int requestCode) {
    	return addIntentPreference(title, c, extras, true, requestCode);
	}
	
	/**
	 * Shared body of every addIntentPreference overload. The overloads that take a request code
	 * pass result=true, and the others pass false with code 0. When c is null the preference gets
	 * no click listener. The same extras Bundle is added to the intent on every click.
	 */
	private Preference addIntentPreference(String title, final Class<?> c, final Bundle extras, final boolean result, final int requestCode) {
				
		Preference preference = new Preference(getContext());
		preference.setTitle(title);
		
		if (c != null) {
			preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
		   		public boolean onPreferenceClick(Preference preference) {
					Intent i = new Intent(BasePreferenceActivity.this, c);
					if (extras != null) {
						i.putExtras(extras);
					}
					if (result) {
						startActivityForResult(i, requestCode);
					} else {
						startActivity(i);
					}
					// Returning true reports the click as handled.
					return true;
				}
			});
		}
		getScreen().addPreference(preference);
		
		return preference;
		
	}
	
	protected DatePreference addDatePreference(int title) {
    	return addDatePreference(getResources().getString(title));
	}
	
	protected DatePreference addDatePreference(int title, boolean allowFutureDates) {
    	return addDatePreference(getResources().getString(title), allowFutureDates);
	}
	
	protected DatePreference addDatePreference(String title) {
    	return addDatePreference(title, true);
	}
	
	/**
	 * With allowFutureDates false, the picker is capped at today. DatePreference.setValue calls
	 * this listener itself after storing the date. The listener then calls the outer setValue,
	 * which passes the same date back to DatePreference.setValue. The normalized dates compare
	 * equal, so there is no second notification and no loop, and only the summary is updated.
	 */
	protected DatePreference addDatePreference(String title, boolean allowFutureDates) {
		
		DatePreference preference = new DatePreference(getContext(), allowFutureDates);
		preference.setTitle(title);
		preference.setDialogTitle(title);
		preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				
				setValue(preference, (Calendar)newValue);
				
				// The return value is ignored: DatePreference.setValue has already stored the date
				// before calling this listener.
				return false;
			}

		});
		getScreen().addPreference(preference);
		
		return preference;
		
	}

	protected Preference addSimplePreference(int title) {
    	return addSimplePreference(getResources().getString(title));
	}

	protected Preference addSimplePreference(String title) {
		
		Preference preference = addPreference(title, null);
		preference.setTitle(title);
		getScreen().addPreference(preference);
		
		return preference;
		
	}

	protected Preference addPreference(int title, Preference.OnPreferenceClickListener listener) {
    	return addPreference(getResources().getString(title), listener);
	}

	protected Preference addPreference(String title, Preference.OnPreferenceClickListener listener) {
				
		Preference preference = new Preference(getContext());
		preference.setTitle(title);
		preference.setOnPreferenceClickListener(listener);
		getScreen().addPreference(preference);
		
		return preference;
		
	}

	/**
	 * The layout's Title view gets the raw text and is hidden when the text is null or empty. The
	 * window title gets the text with a leading space, or "" for null. findViewById needs
	 * setContentView to have run, as onCreate does before calling setTitle(null).
	 */
	@Override
	public void setTitle(CharSequence title) {
		
	    setTextAndAutoHide((TextView)findViewById(R.id.Title), title);	    
		super.setTitle(title == null ? "" : " " + title);
		
	}
	
	@Override
	public void setTitle(int title) {
		setTitle(getResources().getString(title));
	}
        
	/**
	 * Only the layout's Subtitle view changes; the window title is left alone.
	 */
	public void setSubtitle(CharSequence subtitle) {
		
	    setTextAndAutoHide((TextView)findViewById(R.id.Subtitle), subtitle);
	    
	}
		
	public void setSubtitle(int title) {
		setSubtitle(getResources().getString(title));
	}
        
	/**
	 * Set the text for a TextView, and hide it if the text is empty.
	 *
	 * @param view The TextView to change the text.
	 * @param text The text to change.
	 */
	void setTextAndAutoHide(TextView view, CharSequence text) {

		// Hiding does not clear the view, so the old text stays in it until a later non-empty call
		// replaces it.
		if (text == null || text.length() == 0) {
			view.setVisibility(View.GONE);
		} else {
			view.setVisibility(View.VISIBLE);
			view.setText(text);
		}

	}
	
	protected CheckBoxPreference addCheckboxPreference(int title) {
		return addCheckboxPreference(getResources().getString(title));
	}
	
	protected CheckBoxPreference addCheckboxPreference(String title) {
		
		CheckBoxPreference checkBox = new CheckBoxPreference(getContext());
		checkBox.setTitle(title);
		getScreen().addPreference(checkBox);
		
		return checkBox;
		
	}
	
	protected ListPreference addListPreference(int title) {
		return addListPreference(getResources().getString(title));
	}
	
	protected ListPreference addListPreference(String title) {
		
		ListPreference preference = new ListPreference(getContext());
		preference.setTitle(title);
		preference.setDialogTitle(title);
		// Returning false stops the framework from storing newValue itself. Instead, setValue
		// stores it and sets the summary to the matching label.
		preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				
				setValue(preference, (String)newValue);
				
				return false;
			}

		});

		getScreen().addPreference(preference);
		
		return preference;
		
	}
	
	protected ListPreference addListPreference(int title, List<? extends PreferenceEntry> preferenceEntries) {
		return addListPreference(getResources().getString(title), preferenceEntries);
	}
	
	/**
	 * The entries are set after the change listener is installed, and no value is selected, so the
	 * summary starts empty.
	 */
	protected ListPreference addListPreference(String title, List<? extends PreferenceEntry> preferenceEntries) {
		
		ListPreference listPreference = addListPreference(title);
		
		setEntries(listPreference, preferenceEntries);
		
		return listPreference;
		
	}
	
	protected EditTextPreference addEditTextPreference(int title) {
		return addEditTextPreference(getResources().getString(title));
	}

	protected EditTextPreference addEditTextPreference(String title) {
		return addEditTextPreference(title, false);
	}

	protected EditTextPreference addEditTextPreference(int title, String defaultValue) {
		return addEditTextPreference(getResources().getString(title), defaultValue);
	}

	/**
	 * The default goes through setValue so the summary shows it at once; a null default leaves
	 * both the text and the summary null.
	 */
	protected EditTextPreference addEditTextPreference(String title, String defaultValue) {
		
		EditTextPreference preference = addEditTextPreference(title, false);
		setValue(preference, defaultValue);
	
		return preference;
		
	}

	/**
	 * Plain text is capped at 250 characters on one line. The password path gets its 50-character
	 * cap, masked input and bulleted summary from PasswordPreference.init. Both kinds share the
	 * listener below, so password edits get masked summaries through setValue.
	 */
	protected EditTextPreference addEditTextPreference(String title, boolean password) {
		
		EditTextPreference preference;
		if (password) {
			preference = new PasswordPreference(getContext());
		} else {
			preference = new EditTextPreference(getContext());
			preference.getEditText().setFilters(new InputFilter[] {new InputFilter.LengthFilter(250)});
			preference.getEditText().setSingleLine(true);
		}
		
		preference.setTitle(title);
		preference.setDialogTitle(title);
		preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				
				setValue(preference, (String)newValue);
				
				return false;
			}

		});
		getScreen().addPreference(preference);
		
		return preference;
		
	}
	
	protected PasswordPreference addPasswordPreference(int title) {
		return addPasswordPreference(getResources().getString(title));
	}

	protected PasswordPreference addPasswordPreference(String title) {
		// The cast holds because the true path always constructs a PasswordPreference.
		return (PasswordPreference)addEditTextPreference(title, true);
	}
	
	/**
	 * An inner, non-static class, so it can only be created through an activity instance, as
	 * addEditTextPreference does. Every constructor runs init, so each instance gets the same
	 * input limits and the starting masked summary.
	 */
	public class PasswordPreference extends EditTextPreference {

		public PasswordPreference(Context context, AttributeSet attrs){
	        super(context, attrs);
	        init();
	    }

	    public PasswordPreference(Context context){
	        super(context);
	        init();
	    }

	    public PasswordPreference(Context context, AttributeSet attrs, int defStyle) {
	        super(context, attrs, defStyle);
	        init();
	    }

	    void init() {
	    	getEditText().setFilters(new InputFilter[] {new InputFilter.LengthFilter(50)});
	    	getEditText().setSingleLine(true);
	    	getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
	    	setSummary("••••••••");
	    }

	}
	
	/**
	 * Keeps a date with its time cleared in mCalendar and opens a date picker on click. The value
	 * lives only in that field, and the change listener is notified through setValue.
	 */
	public class DatePreference extends Preference {
		
		String mDialogTitle;
		String mDialogMessage;
		Calendar mCalendar = null;
		boolean mAllowFutureDates = true;
		
		public DatePreference(Context context, AttributeSet attrs){
	        super(context, attrs);
	        init();
	    }

	    public DatePreference(Context context){
	        super(context);
	        init();
	    }

	    public DatePreference(Context context, AttributeSet attrs, int defStyle) {
	        super(context, attrs, defStyle);
	        init();
	    }
	    
	    public DatePreference(Context context, boolean allowFutureDates){
	        super(context);
	        mAllowFutureDates = allowFutureDates;
	        init();
	    }
	    
	    public Calendar getValue() {
	        return mCalendar;
	    }
	 
	    /**
	     * Normalizes the time to midnight, then fires the listener only on a real change: null to
	     * a date, a date to null, or a different day. For example, 14:30 and then 09:00 on the
	     * same day both become midnight, so the second call sends no notification. The null checks
	     * come before compareTo, so compareTo never gets a null mCalendar.
	     */
	    public void setValue(Calendar value) {

	    	Calendar newValue = (value == null) ?  null : timeless(value);
	    	
	        if ((newValue == null && mCalendar != null) || 
	        	(newValue != null && mCalendar == null) || 
	        	(newValue != null && newValue.compareTo(mCalendar) != 0)) {
	            mCalendar = newValue;
	            
	        	OnPreferenceChangeListener listener = getOnPreferenceChangeListener();
	            if (listener != null) {
	                listener.onPreferenceChange(this, mCalendar);
	            }

	        }
	    }
	    
	    public void setDialogTitle(String title) {
	    	mDialogTitle = title;
	    }
	    
	    public String getDialogTitle() {
	    	return mDialogTitle;
	    }
	    
	    public void setDialogMessage(String message) {
	    	mDialogMessage = message;
	    }
	    
	    public String setDialogMessage() {
	    	return mDialogMessage;
	    }
	    
	    /**
	     * Today at midnight in the default time zone; it is the base for every Calendar this class
	     * builds.
	     */
	    Calendar now() {
	    	Calendar cal = Calendar.getInstance();
	    	cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
	    	return cal;
	    }
	    
	    /**
	     * Starting from now() keeps the hour, minute, second and millisecond at zero while the
	     * date changes. month is zero-based, as Calendar expects, so 0 means January.
	     */
	    Calendar dateonly(int year, int month, int day) {
	    	Calendar cal = now();
	    	cal.set(year, month, day);
	    	return cal;
	    }

	    /**
	     * Copies only the year, month and day, leaving the argument unchanged.
	     */
	    Calendar timeless(Calendar cal) {
	    	return dateonly(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
	    }

		/**
		 * Null gives null, which clears a summary. Otherwise the result is the full localized date
		 * style for the default locale.
		 */
		public String toDateString(Calendar cal) {
			
			String result = null;
			
			if (cal == null) {
				
				result = null;
				
			} else {
				
				DateFormat format = DateFormat.getDateInstance(DateFormat.FULL, Locale.getDefault());
				String dateString = format.format(cal.getTime());
				result = dateString;
				
			}
			
			return result;
			
		}
		
		private void init() {
			
			setOnPreferenceClickListener(new OnPreferenceClickListener() {

				@Override
				public boolean onPreferenceClick(Preference preference) {
					
					// The picker opens on the stored date, or on today when none is set.
					Calendar cal = (mCalendar == null) ? now() : mCalendar;
					
					DatePickerDialog.OnDateSetListener onDate = new DatePickerDialog.OnDateSetListener() {
									
						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {

							// The picked date is rebuilt without a time and sent through setValue,
							// so the listener fires only when the day actually changes.
							Calendar cal = dateonly(year, monthOfYear, dayOfMonth);
							setValue(cal);
							
						}
					};
					
					DatePickerDialog picker;
					
					// When future dates are allowed, a plain DatePickerDialog is used with no
					// upper bound.
					if (mAllowFutureDates) {
						
						picker = new DatePickerDialog(getContext(), onDate, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
						
					} else {
						
						int year = cal.get(Calendar.YEAR);
						int month = cal.get(Calendar.MONTH);
						int day = cal.get(Calendar.DAY_OF_MONTH);
						
						// The latest selectable date is today. The picker opens on the current
						// value, or today when none is set.
						BoundDatePickerDialog boundPicker = new BoundDatePickerDialog(getContext(), onDate, year, month, day);
						Calendar today = now();
						// The cap is computed on each click, so it follows the current day.
						boundPicker.setMaxDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
						
						picker = boundPicker;
						
					}
					
					picker.setTitle(mDialogTitle);
					picker.setMessage(mDialogMessage);					
					picker.show();
					
					// Returning false leaves the click unhandled, so the framework's default click
					// handling still runs after the dialog is shown.
					return false;
				}

			});
		}

	}
	
	/**
	 * setContentView must come before setTitle, setSubtitle and setButtonCount, because all three
	 * look up layout views. Loading the blank resource gives getPreferenceScreen a screen to
	 * return. mScreen and mContext are set last, so subclasses must call the add* helpers only
	 * after super.onCreate returns.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.pref_activity);
				
		setTitle(null);
		setSubtitle(null);
		findViewById(R.id.SearchBar).setVisibility(View.GONE);
		
		setButtonCount(0);
		
		addPreferencesFromResource(R.xml.pref_blank);
		
		mScreen = getPreferenceScreen();
        mContext = mScreen.getContext();
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Analytics tracking starts here and stops in onStop, pairing the calls with the
		// activity's visible lifetime.
		EasyTracker.getInstance().activityStart(this);
		
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
		
	}
	
	protected PreferenceCategory addCategory(int title) {
		return addCategory(getResources().getString(title));
	}
	
	/**
	 * Uses the activity as its context and getPreferenceScreen directly. Because the add* helpers
	 * append to the screen rather than to this category, the category acts as a header in one flat
	 * list.
	 */
	protected PreferenceCategory addCategory(String title) {
		
		PreferenceCategory header = new PreferenceCategory(this);
		header.setTitle(title);
		getPreferenceScreen().addPreference(header);
		
		return header;
		
	}
		
}
