/*
 * Builds a preferences screen for distance unit, primary and secondary golfer scoring types,
 * scoring, GPS and focus view switches, and the Stableford picked-up option, all filled from the
 * stored Settings. Each list uses model names as both entries and values. onSaveClick maps the
 * chosen name back to its position in the same model list and stores that model's id. In the lite
 * app the three switches are neither shown nor saved, so those settings stay unchanged. Nothing is
 * written until Save is pressed.
 */
package com.dalnotia.golfshotlibrary.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.view.View;

import com.dalnotia.golfshot.R;
import com.dalnotia.golfshotlibrary.interop.Core;
import com.dalnotia.golfshotlibrary.models.Distance;
import com.dalnotia.golfshotlibrary.models.EventLog;
import com.dalnotia.golfshotlibrary.models.ScoringType;
import com.dalnotia.golfshotlibrary.models.Settings;

import java.util.List;

public class ScoreSettingsActivity extends BasePreferenceActivity {

	private Settings mSettings;
	
	ListPreference mDistancePref;
	/**
	 * Entries match mDistanceList by position; the same holds for mScoringTypeEntries and
	 * mScoringTypeList, which both golfer lists share.
	 */
	String[] mDistanceEntries;
	List<Distance> mDistanceList;

	ListPreference mPrimaryGolferPref;
	
	ListPreference mSecondaryGolferPref;
	
	CheckBoxPreference mFocusViewPref;
	
	CheckBoxPreference mEnableGPSPref;
	
	CheckBoxPreference mScoreActivePref;
	
	CheckBoxPreference mPickedUpPref;
	
	String[] mScoringTypeEntries;
	List<ScoringType> mScoringTypeList;
	
	public static Intent createIntent(Context context) {
		Intent intent = new Intent(context, ScoreSettingsActivity.class);	
		return intent;
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setTitle(R.string.ScoreSettings);

        mSettings = Settings.find();
		
		mDistanceList = Distance.findAll();
		mDistanceEntries = new String[mDistanceList.size()];
		for(int i = 0; i < mDistanceList.size(); i++) {
			mDistanceEntries[i] = mDistanceList.get(i).getName();
		}
		
		mDistancePref = addListPreference(R.string.UnitOfDistance);
		mDistancePref.setEntries(mDistanceEntries);
		mDistancePref.setEntryValues(mDistanceEntries);
		// A stored id missing from the list gives -1 and leaves the preference without a value.
		int distanceType = Distance.indexOfValue(mDistanceList, mSettings.getDistanceType());
		if (distanceType >= 0) {
			setValue(mDistancePref, mDistanceEntries[distanceType]);
		}

		mScoringTypeList = ScoringType.findAll();
		mScoringTypeEntries = new String[mScoringTypeList.size()];
		for(int i = 0; i < mScoringTypeList.size(); i++) {
			mScoringTypeEntries[i] = mScoringTypeList.get(i).getName();
		}
		
		mPrimaryGolferPref = addListPreference(R.string.PrimaryGolfer);
		mPrimaryGolferPref.setEntries(mScoringTypeEntries);
		mPrimaryGolferPref.setEntryValues(mScoringTypeEntries);
		int primaryScoringType = ScoringType.indexOfValue(mScoringTypeList, mSettings.getPrimaryGolferScoringType());
		if (primaryScoringType >= 0 && primaryScoringType < mScoringTypeEntries.length)
		{
			setValue(mPrimaryGolferPref, mScoringTypeEntries[primaryScoringType]);
		}
		
		mSecondaryGolferPref = addListPreference(R.string.SecondaryGolfers);
		mSecondaryGolferPref.setEntries(mScoringTypeEntries);
		mSecondaryGolferPref.setEntryValues(mScoringTypeEntries);
		int secondaryScoringType = ScoringType.indexOfValue(mScoringTypeList, mSettings.getSecondaryGolferScoringType());
		if (secondaryScoringType >= 0 && secondaryScoringType < mScoringTypeEntries.length)
		{
			setValue(mSecondaryGolferPref, mScoringTypeEntries[secondaryScoringType]);
		}
		
		// Lite builds skip these three switches, and onSaveClick checks the same flag because
		// these fields stay null there.
		if(!Core.isLiteApp()) {
			mScoreActivePref = addCheckboxPreference(R.string.ScoreActive);
			mScoreActivePref.setChecked(mSettings.getUseScoring());
			
			mEnableGPSPref = addCheckboxPreference(R.string.EnableGPS);
			mEnableGPSPref.setChecked(mSettings.getEnableGPS());
			
			mFocusViewPref = addCheckboxPreference(R.string.FocusView);
			mFocusViewPref.setChecked(mSettings.getFocusView());
		}
		
		// The label is the PickedUp string followed by the Stableford string in parentheses.
		mPickedUpPref = addCheckboxPreference(getResources().getString(R.string.PickedUp)
		+ " (" + getResources().getString(R.string.Stableford) + ")");
		mPickedUpPref.setChecked(mSettings.getEnablePickedUp());
		
		addSingleButton(R.string.Save, onSaveClick);
    }
	
	@Override
    protected void onResume() {
    	super.onResume();
    	
    	EventLog.logPageView(getClass());
    }
	
	private View.OnClickListener onSaveClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Maps each selected name back to its model to store the id; a list left without a
			// value keeps the stored setting.
			int primaryScoringType = mPrimaryGolferPref.findIndexOfValue(mPrimaryGolferPref.getValue());
			int secondaryScoringType = mSecondaryGolferPref.findIndexOfValue(mSecondaryGolferPref.getValue());
			// findIndexOfValue returns the first entry equal to the name, so two models sharing a
			// name both resolve to the first one's id.
			int distance = mDistancePref.findIndexOfValue(mDistancePref.getValue());
			
			if (primaryScoringType >= 0) mSettings.setPrimaryGolferScoringType(mScoringTypeList.get(primaryScoringType).getId());
			if (secondaryScoringType >= 0) mSettings.setSecondaryGolferScoringType(mScoringTypeList.get(secondaryScoringType).getId());
			if (distance >= 0) mSettings.setDistanceType(mDistanceList.get(distance).getId());
			
			// The picked-up option is saved in every build, unlike the switches below.
			mSettings.setEnablePickedUp(mPickedUpPref.isChecked());
			
			if(!Core.isLiteApp()) {
				mSettings.setUseScoring(mScoreActivePref.isChecked());
				mSettings.setEnableGPS(mEnableGPSPref.isChecked());
				
				mSettings.setFocusView(mFocusViewPref.isChecked());
			}
			
			mSettings.save(false);
			finish();
		}
	};

}
