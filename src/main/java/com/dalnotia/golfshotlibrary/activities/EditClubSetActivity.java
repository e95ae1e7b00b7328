/*
 * Shows one checkbox per club from Club.findAll(false), each set from the club's active flag. On
 * Save it writes back only the clubs whose flag differs from their box, then closes the screen.
 * mClubsList and mClubPrefs are filled in the same loop, so index i in one always pairs with index
 * i in the other, and the save handler relies on that pairing.
 */
package com.dalnotia.golfshotlibrary.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.view.View;

import com.dalnotia.golfshot.R;
import com.dalnotia.golfshotlibrary.models.Club;
import com.dalnotia.golfshotlibrary.models.EventLog;

import java.util.ArrayList;
import java.util.List;

public class EditClubSetActivity extends BasePreferenceActivity {

    public static Intent createIntent(final Context context) {
        Intent intent = new Intent(context, EditClubSetActivity.class);
        return intent;
    }

    /**
     * Kept as a field so the save handler can reach the same Club objects whose flags seeded the
     * checkboxes.
     */
    private List<Club> mClubsList;
    private ArrayList<CheckBoxPreference> mClubPrefs;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.ClubSet);

        mClubsList = Club.findAll(false);
        mClubPrefs = new ArrayList<CheckBoxPreference>();
        for (int i = 0; i < mClubsList.size(); i++) {
        	Club club = mClubsList.get(i);
            CheckBoxPreference pref = addCheckboxPreference(club.getFullName());
            pref.setChecked(club.getIsActive());
            mClubPrefs.add(pref);
        }

        addSingleButton(R.string.Save, onSaveClicked);
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventLog.logPageView(getClass());
    }

    private View.OnClickListener onSaveClicked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			for (int i = 0; i < mClubPrefs.size(); i++) {
				Club club = mClubsList.get(i);
				CheckBoxPreference pref = mClubPrefs.get(i);
				// Comparing first means unchanged clubs are not saved, so pressing Save with no
				// edits writes nothing before finishing.
				if (club.getIsActive() != pref.isChecked()) {
					club.setIsActive(pref.isChecked());
					club.save();
				}
			}
			finish();
		}
	};

}
