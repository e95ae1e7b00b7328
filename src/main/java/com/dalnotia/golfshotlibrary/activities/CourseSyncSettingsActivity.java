/*
 * Shows regions as a preference list for choosing which ones have their courses synced, drilling
 * into nested levels. Each level is a new instance of this activity, started with the parent
 * region's id and name; id 0 means the top level. Regions with sub-regions are plain entries that
 * open the next level, while leaf regions are checkboxes set from their current sync state. Save
 * writes changed checkboxes through Region.setSync and finishes. Text in the search bar rebuilds
 * the screen with only the entries whose titles match.
 */
package com.dalnotia.golfshotlibrary.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.dalnotia.golfshot.R;
import com.dalnotia.golfshotlibrary.models.EventLog;
import com.dalnotia.golfshotlibrary.models.Region;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class CourseSyncSettingsActivity extends BasePreferenceActivity implements TextWatcher {
	
	/**
	 * These are parallel lists: mRegionPrefs.get(i) is the preference built for mRegions.get(i).
	 */
	List<Region> mRegions;
	ArrayList<Preference> mRegionPrefs;

	private static final String PARENT_ID = "parentId";
	private static final String PARENT_NAME = "parentName";
	
	public static Intent createIntent(Context context) {
		// Parent id 0 with no name opens the top-level region list.
		return createIntent(context, 0, null);
	}
	
	private static Intent createIntent(Context context, int parentId, String parentName) {
		Intent intent = new Intent(context, CourseSyncSettingsActivity.class);
		intent.putExtra(PARENT_ID, parentId);
		intent.putExtra(PARENT_NAME, parentName);
		return intent;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		int parentId = getIntent().getIntExtra(PARENT_ID, 0);
		String parentName = getIntent().getStringExtra(PARENT_NAME);
		
		if (parentId == 0) {
			setTitle(R.string.CourseSyncRegions);
		} else {
			setTitle(parentName);
		}
		
		// Show the search bar
		findViewById(R.id.SearchBar).setVisibility(View.VISIBLE);
		((EditText)findViewById(R.id.SearchBarText)).addTextChangedListener(this);
		
		mRegions = Region.findRegions(parentId);
		// The regions are sorted before the preferences are built, so both lists share one order.
		Collections.sort(mRegions);
		
		mRegionPrefs = new ArrayList<Preference>();
		
		for (Region region: mRegions) {
			Preference pref;
			if (region.getHasSubRegions()) {
				pref = addPreference(region.getName(), onParentRegionClicked);
			} else {
				CheckBoxPreference cpref = addCheckboxPreference(region.getName());
				cpref.setChecked(region.getIsSynced());
				pref = cpref;
			}
			mRegionPrefs.add(pref);
		}
		
		addSingleButton(R.string.Save, onSaveClicked);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		EventLog.logPageView(this.getClass());
	}

	private Preference.OnPreferenceClickListener onParentRegionClicked = new Preference.OnPreferenceClickListener() {
		@Override
		public boolean onPreferenceClick(Preference preference) {
			// Get region ID and launch new activity
			int id = 0;
			String name = preference.getTitle().toString();
			// Loop over each preference and figure out which this is
			for (int i = 0; i < mRegionPrefs.size(); i++) {
				if (mRegionPrefs.get(i) == preference) {
					id = mRegions.get(i).getId();
				}
			}
			Intent intent = CourseSyncSettingsActivity.createIntent(getApplicationContext(), id, name);
			startActivity(intent);
			return false;
		}
	};
	
	private View.OnClickListener onSaveClicked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The loop walks the full lists, so checkboxes hidden by the search filter are still
			// saved.
			for (int i = 0; i < mRegions.size(); i++) {
				Region region = mRegions.get(i);
				if (!region.getHasSubRegions()) {
					// The cast relies on leaf regions having been added as CheckBoxPreference in
					// onCreate.
					CheckBoxPreference pref = (CheckBoxPreference)mRegionPrefs.get(i);
					// See if it's been changed
					if (pref.isChecked() != region.getIsSynced()) {
						// Only checkboxes that differ from the stored sync state are written.
						Region.setSync(region.getId(), pref.isChecked());
					}
				}
			}
			finish();
		}
	};

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		Locale l = Locale.getDefault();
		// Matching ignores case using the default locale. An empty search matches every title,
		// because contains("") is true.
		String constraint = s.toString().toLowerCase(l);
		
		// Rebuild the screen with the matching preferences
		getScreen().removeAll();
		for (Preference pref: mRegionPrefs) {
			boolean match = pref.getTitle().toString().toLowerCase(l).contains(constraint);
			if (match) {
				getScreen().addPreference(pref);
			}
		}
	}

	@Override
	public void afterTextChanged(Editable s) {}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,	int after) {}
}
