/*
 * Lists every layup as a row titled by its position and summarised by distance and club. Tapping a
 * row opens EditLayupItemActivity for that layup, and the returned values are applied to the
 * in-memory layup and its row summary. Layup.save is called only from the Save handler, which
 * saves every layup and closes the screen. mLayups and mClubPrefs are filled in the same loop, so
 * a layup index also indexes its row.
 */
package com.dalnotia.golfshotlibrary.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.view.View;

import com.dalnotia.golfshot.R;
import com.dalnotia.golfshotlibrary.models.Club;
import com.dalnotia.golfshotlibrary.models.EventLog;
import com.dalnotia.golfshotlibrary.models.Layup;

import java.util.ArrayList;
import java.util.List;

public class EditLayupsActivity extends BasePreferenceActivity {

    public static Intent createIntent(final Context context) {
        Intent intent = new Intent(context, EditLayupsActivity.class);
        return intent;
    }

    private List<Layup> mLayups;
    private ArrayList<Preference> mClubPrefs;
    private List<Club> mClubs;

    /**
     * Builds text such as "150 - <club full name>" from the distance truncated to a whole number.
     * When the club's type is the empty string, only the number is shown.
     */
    public static String getSummaryForLayup(final List<Club> clubs, final Layup layup) {
        String summary = (int) layup.getDistance() + "";

        final Club club = clubs.get(Club.indexOfValue(clubs, layup.getClubType()));
        if (!club.getType().equals("")) {
            summary += " - " + club.getFullName();
        }

        return summary;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.Layups);

        mLayups = Layup.findAll();
        mClubs = Club.findAll(true);
        mClubPrefs = new ArrayList<Preference>();
        for (int i = 0; i < mLayups.size(); i++) {
            // These are copied into final locals so each click listener captures its own
            // iteration's index and layup.
            final int layupIdx = i;
            final Layup layup = mLayups.get(layupIdx);
            final Preference pref = addPreference(getResources().getString(R.string.Layup) + " " + (i + 1), new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                	Intent intent = new Intent(EditLayupsActivity.this, EditLayupItemActivity.class);
                	intent.putExtra(EditLayupItemActivity.LAYUP_IDX, layupIdx);
                	// The captured layup object is read at click time, so reopening a row starts
                	// from any edits already returned for it.
                	intent.putExtra(EditLayupItemActivity.LAYUP_DISTANCE, layup.getDistance());
                	intent.putExtra(EditLayupItemActivity.LAYUP_CLUB_TYPE, layup.getClubType());
                	startActivityForResult(intent, 0);
                    return false;
                }
            });
            pref.setSummary(getSummaryForLayup(mClubs, layup));
            mClubPrefs.add(pref);
        }

        addSingleButton(R.string.Save, onSaveClicked);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result, such as backing out of the item screen, leaves the layup and its
        // summary unchanged.
        if (resultCode == Activity.RESULT_OK) {
            // The returned index selects both the layup and its row, which relies on the two lists
            // sharing order.
            int idx = (Integer)data.getExtras().get(EditLayupItemActivity.LAYUP_IDX);
            double distance = (Double)data.getExtras().get(EditLayupItemActivity.LAYUP_DISTANCE);
            int club = (Integer)data.getExtras().get(EditLayupItemActivity.LAYUP_CLUB_TYPE);

            Layup layup = mLayups.get(idx);
            Preference pref = mClubPrefs.get(idx);

            layup.setDistance(distance);
            layup.setClubType(club);
            pref.setSummary(getSummaryForLayup(mClubs, layup));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        EventLog.logPageView(getClass());
        super.onResume();
    }

    private View.OnClickListener onSaveClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            for (Layup l : mLayups) {
                l.save();
            }
            finish();
        }
    };
}
