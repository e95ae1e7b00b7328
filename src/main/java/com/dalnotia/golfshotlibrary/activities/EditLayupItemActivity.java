/*
 * Edits a single layup. It reads the layup index, distance and club id from the launching intent
 * and shows a digits-only distance field and a club list. On Save it returns the edited values
 * under the same three keys as the activity result, then closes. The caller uses the returned
 * index to match the result to its layup.
 */
package com.dalnotia.golfshotlibrary.activities;

import android.content.Intent;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.text.InputFilter;
import android.text.method.DigitsKeyListener;
import android.view.View;

import com.dalnotia.golfshot.R;
import com.dalnotia.golfshotlibrary.models.Club;

import java.util.List;

public class EditLayupItemActivity extends BasePreferenceActivity {

	/**
	 * These three keys name both the incoming extras and the outgoing result extras.
	 */
	public static final String LAYUP_IDX = "LAYUP_IDX";
	public static final String LAYUP_DISTANCE = "LAYUP_DISTANCE";
	public static final String LAYUP_CLUB_TYPE = "LAYUP_CLUB_TYPE";

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each extra is unboxed by a cast, so each key must be present with exactly the boxed type
        // Integer, Double, Integer, or the cast fails.
        final int layupIdx = (Integer)getIntent().getExtras().get(LAYUP_IDX);
        final double layupDistance = (Double)getIntent().getExtras().get(LAYUP_DISTANCE);
        final int layupClubType = (Integer)getIntent().getExtras().get(LAYUP_CLUB_TYPE);
        final List<Club> clubs = Club.findAll(true);

        // The index is zero-based, so index 0 is titled Layup 1.
        setTitle(getResources().getString(R.string.Layup) + " " + (layupIdx + 1));

        final EditTextPreference distance = addEditTextPreference(R.string.Distance);
        distance.getEditText().setKeyListener(DigitsKeyListener.getInstance());
        // Digits only and at most three characters, so the typed distance ranges from 0 to 999.
        distance.getEditText().setFilters(new InputFilter[] { new InputFilter.LengthFilter(3) });
        // The distance is truncated for display, so 152.7 shows as 152.
        setValue(distance, (int) layupDistance + "");

        final String[] entryValues = new String[clubs.size()];
        for (int i = 0; i < clubs.size(); i++) {
            // The first club's entry is forced to the empty string and shows as a blank choice;
            // every other entry is the club's full name.
            entryValues[i] = (i == 0 ? "" : clubs.get(i).getFullName());
        }

        final ListPreference clubsPref = addListPreference(R.string.Club);
        clubsPref.setEntries(entryValues);
        clubsPref.setEntryValues(entryValues);
        // Club.indexOfValue turns the stored club id into its position in clubs, which is also its
        // position in entryValues.
        setValue(clubsPref, entryValues[Club.indexOfValue(clubs, layupClubType)]);

        addSingleButton(R.string.Save, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent resultIntent = new Intent();

                double mDistance;
                try {
                    // Integer.parseInt throws on an empty field, so clearing the box keeps the
                    // original distance.
                    mDistance = Integer.parseInt(distance.getText());
                } catch (Exception e) {
                    mDistance = layupDistance;
                }

                resultIntent.putExtra(LAYUP_IDX, layupIdx);
                resultIntent.putExtra(LAYUP_DISTANCE, mDistance);
                // The chosen display value is mapped back to its list position, and that position
                // indexes clubs, so the result carries a club id rather than a name.
                resultIntent.putExtra(LAYUP_CLUB_TYPE, clubs.get(clubsPref.findIndexOfValue(clubsPref.getValue())).getId());

                // -1 is the value of Activity.RESULT_OK, which EditLayupsActivity checks before
                // applying the result.
                setResult(-1, resultIntent);
                finish();
            }
        });
    }

}
