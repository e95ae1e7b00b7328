/*
 * Builds a preference screen that picks which played rounds feed the statistics: a course (or all
 * courses), and either a count of recent rounds or a start/end date range. The round count and the
 * date range exclude each other. Choosing a count clears both dates, and choosing either date
 * clears the count. The screen starts from the defaults (all courses, last 20 rounds) and can be
 * preset from the launching intent's extras. Save returns the choices in the result intent and
 * finishes the activity.
 */
package com.dalnotia.golfshotlibrary.activities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.dalnotia.golfshot.R;
import com.dalnotia.golfshotlibrary.interop.Core;
import com.dalnotia.golfshotlibrary.models.Round;
import com.dalnotia.golfshotlibrary.utility.CourseUtility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Provides a simple interface for the user to select rounds to be included in 
 * the statistics.
 *
 */
public class StatisticsOptionsActivity extends BasePreferenceActivity {

	/**
	 * Holds the same order as the course preference entries, so an entry's index also indexes this
	 * list. Index 0 is the added all-courses entry.
	 */
	private List<HashMap<String, String>> mCourseList;
	private Spinner mCourseSpinner, mNumberOfRoundsSpinner, mSelectedDateSpinner, mStartDateSpinner, mEndDateSpinner;
	private ArrayAdapter<String> mRoundsAdapter;
	private DatePickerDialog mDatePicker;
	
	/**
	 * Both dates stay null while a round count is chosen, and are both set once either date is
	 * picked.
	 */
	private Calendar mStartDate = null;
	private Calendar mEndDate = null;

	ListPreference mCoursePref = null;
	private ListPreference mNumberOfRoundsPref = null;
	private DatePreference mStartDatePref = null;
	private DatePreference mEndDatePref = null;
	
	public static Intent createIntent(Context context) {
		Intent intent = new Intent(context, StatisticsOptionsActivity.class);
		return intent;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.Options);
		
		/* Get the list of played courses and populate the course preference. */
		mCourseList = Round.getPlayedCourses();
		
		/* Add an 'all courses' entry at the top of the list. */
		HashMap<String, String> allCourses = new HashMap<String, String>();
		allCourses.put("facilityName", Core.string(R.string.AllCourses));
		allCourses.put("courseName", Core.string(R.string.AllCourses));
		// Inserting at 0 makes the all-courses entry the first choice and the default.
		mCourseList.add(0, allCourses);
		
		// Initialize the list of courses that have been played
		ArrayList<String> courseArray = new ArrayList<String>();
		for(HashMap<String, String> course : mCourseList) {
			courseArray.add(CourseUtility.fullCourseName(course.get("facilityName"), course.get("courseName")));
		}
		// Display names serve as both entries and values, so a selected value maps back to a list
		// index through findIndexOfValue.
		String[] courseArrayFlat = courseArray.toArray(new String[courseArray.size()]);
		
		mCoursePref = addListPreference(R.string.Course);
		mCoursePref.setEntries(courseArrayFlat);
		mCoursePref.setEntryValues(courseArrayFlat);
		setValue(mCoursePref, courseArrayFlat[0]);
		
		// Initialize the number of rounds
		ArrayList<String> roundsArray = new ArrayList<String>();
		roundsArray.add(Core.string(R.string.AllRounds));
		roundsArray.add(Core.string(R.string.LastRound));
		roundsArray.add(Core.string(R.string.LastNRounds).replace("{n}", "2"));
		roundsArray.add(Core.string(R.string.LastNRounds).replace("{n}", "3"));
		roundsArray.add(Core.string(R.string.LastNRounds).replace("{n}", "4"));
		roundsArray.add(Core.string(R.string.LastNRounds).replace("{n}", "5"));
		roundsArray.add(Core.string(R.string.LastNRounds).replace("{n}", "10"));
		roundsArray.add(Core.string(R.string.LastNRounds).replace("{n}", "15"));
		roundsArray.add(Core.string(R.string.LastNRounds).replace("{n}", "20"));
		roundsArray.add(Core.string(R.string.LastNRounds).replace("{n}", "30"));
		roundsArray.add(Core.string(R.string.LastNRounds).replace("{n}", "40"));
		roundsArray.add(Core.string(R.string.LastNRounds).replace("{n}", "50"));
		roundsArray.add(Core.string(R.string.LastNRounds).replace("{n}", "75"));
		roundsArray.add(Core.string(R.string.LastNRounds).replace("{n}", "100"));
		roundsArray.add(Core.string(R.string.LastNRounds).replace("{n}", "150"));
		roundsArray.add(Core.string(R.string.LastNRounds).replace("{n}", "200"));
		roundsArray.add(Core.string(R.string.LastNRounds).replace("{n}", "300"));
		roundsArray.add(Core.string(R.string.LastNRounds).replace("{n}", "500"));
		String[] roundsArrayFlat = roundsArray.toArray(new String[roundsArray.size()]);
		
		mNumberOfRoundsPref = addListPreference(R.string.NumberOfRounds);
		mNumberOfRoundsPref.setEntries(roundsArrayFlat);
		mNumberOfRoundsPref.setEntryValues(roundsArrayFlat);
		// Index 8 is "20" counting from AllRounds at 0: LastRound, 2, 3, 4, 5, 10, 15, 20.
		setValue(mNumberOfRoundsPref, roundsArrayFlat[8]); // Set to last 20 by default
		mNumberOfRoundsPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// Picking a round count drops any date range, so Save then sends no dates.
				mStartDate = null;
				mEndDate = null;
						
				setValue(mStartDatePref, (Calendar)null);
				setValue(mEndDatePref, (Calendar)null);
						
				setValue(preference, (String)newValue);
						
				// Returning false stops the preference from storing the value itself; the value is
				// already applied through setValue above.
				return false;
			}
		});
		
		mStartDatePref = (DatePreference)addDatePreference(R.string.StartDate);
		mStartDatePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				setValue(preference, (Calendar)newValue);
				
				Calendar cal = (Calendar)newValue;
				mStartDate = cal;
				
				// Keeps the end date from falling before the start date. For example, a start date
				// of the 10th with an end date of the 5th moves the end date to the 10th. Both
				// fields then reference the same Calendar instance.
				if(mEndDate == null || mEndDate.compareTo(mStartDate)<0) {
					mEndDate = cal;
					setValue(mEndDatePref, cal);
				}
				
				// A date range replaces the round count, so the count is blanked in both value and
				// summary.
				mNumberOfRoundsPref.setValue(null);
				mNumberOfRoundsPref.setSummary(null);
				
				return false;
			}
		});
		
		mEndDatePref = (DatePreference)addDatePreference(R.string.EndDate);
		mEndDatePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				setValue(preference, (Calendar)newValue);
				
				Calendar cal = (Calendar)newValue;
				mEndDate = cal;
				
				// Mirrors the start-date rule: an end date earlier than the current start date
				// pulls the start date back to it.
				if(mStartDate == null || mStartDate.compareTo(mEndDate)>0) {
					mStartDate = cal;
					setValue(mStartDatePref, cal);
				}
				
				mNumberOfRoundsPref.setValue(null);
				mNumberOfRoundsPref.setSummary(null);
				
				return false;
			}
		});
		
		addSingleButton(R.string.Save, onSaveClicked);
		
		if(getIntent().getExtras() != null) {
			String facilityName = getIntent().getExtras().getString("FacilityName");
			String courseName = getIntent().getExtras().getString("CourseName");
			String numberOfRounds = getIntent().getExtras().getString("NumberOfRounds");
			long startDate = getIntent().getExtras().getLong("StartDate");
			long endDate = getIntent().getExtras().getLong("EndDate");
			
			// The preset course is applied only if its full name is one of the entries; otherwise
			// the all-courses default stays.
			if(facilityName != null && courseName != null && mCoursePref.findIndexOfValue(CourseUtility.fullCourseName(facilityName, courseName)) >= 0) {
				setValue(mCoursePref, CourseUtility.fullCourseName(facilityName, courseName));
			}
			
			// A non-empty round count takes precedence over dates. getLong returns 0 for a missing
			// key, so a date range is applied only when both timestamps are present and positive.
			if(numberOfRounds != null && numberOfRounds.length() > 0) {
				setValue(mNumberOfRoundsPref, numberOfRounds);
			} else if(startDate > 0 && endDate > 0) {
				Calendar startCal = Calendar.getInstance();
				startCal.setTimeInMillis(startDate);
				mStartDate = startCal;
				
				Calendar endCal = Calendar.getInstance();
				endCal.setTimeInMillis(endDate);
				mEndDate = endCal;
				
				setValue(mStartDatePref, mStartDate);
				setValue(mEndDatePref, mEndDate);
				
				mNumberOfRoundsPref.setValue(null);
				mNumberOfRoundsPref.setSummary(null);
			}
		}
	}
	
	private View.OnClickListener onSaveClicked = new View.OnClickListener() {
		public void onClick(View v) {
			Intent resultIntent = new Intent();
			
			// Maps the selected display name back to its list entry, so the all-courses choice
			// returns the localized AllCourses string as both names.
			resultIntent.putExtra("CourseName", mCourseList.get(mCoursePref.findIndexOfValue(mCoursePref.getValue())).get("courseName"));
			resultIntent.putExtra("FacilityName", mCourseList.get(mCoursePref.findIndexOfValue(mCoursePref.getValue())).get("facilityName"));
			
			// This extra is null when a date range replaced the round count.
			resultIntent.putExtra("NumberOfRounds", mNumberOfRoundsPref.getValue());
			
			if(mStartDate != null && mEndDate != null) {
				// The Calendar objects are added as Serializable extras, and only when both dates
				// are set.
				resultIntent.putExtra("StartDate", mStartDate);
				resultIntent.putExtra("EndDate", mEndDate);
			}
			
			setResult(Activity.RESULT_OK, resultIntent);
			finish();
		}
	};
	
}
