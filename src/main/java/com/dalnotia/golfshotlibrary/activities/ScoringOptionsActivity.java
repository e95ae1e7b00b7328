/*
 * Lets the user choose scoring options for a round on a chosen facility and course, then starts
 * that round. createIntent packs the course and teebox values into intent extras, and onCreate
 * reads them back. onCreate also builds three preferences, seeded from the saved Settings and the
 * user Player: a scoring-system list, a Stableford points list and a handicap checkbox.
 * reflowPreferences shows the points list only while the selected scoring-system value is 1. The
 * Start Round button runs startRound, which writes the choices to shared preferences, Player and
 * Settings, starts the Round, logs the event and opens the next screens.
 */
package com.dalnotia.golfshotlibrary.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.dalnotia.golfshot.R;
import com.dalnotia.golfshotlibrary.interop.Core;
import com.dalnotia.golfshotlibrary.models.EventLog;
import com.dalnotia.golfshotlibrary.models.Player;
import com.dalnotia.golfshotlibrary.models.Round;
import com.dalnotia.golfshotlibrary.models.ScoringSystem;
import com.dalnotia.golfshotlibrary.models.Settings;

import java.util.List;

public class ScoringOptionsActivity extends BasePreferenceActivity {

	private static final String FACILITY_NAME = "facilityName";
	private static final String COURSE_NAME = "courseName";
	private static final String FRONT_COURSE_ID = "frontCourseId";
	private static final String BACK_COURSE_ID = "backCourseId";
	private static final String FRONT_TEEBOX_NAME = "frontTeeboxName";
	private static final String BACK_TEEBOX_NAME = "backTeeboxName";
	
	private String mFacilityName;
	private String mCourseName;
	private String mFrontCourseId;
	private String mBackCourseId;
	private String mFrontTeeboxName;
	private String mBackTeeboxName;
	
	private boolean mInitialBindingComplete;

	private CheckBox mHandicapCheckbox;
	private Button mModifyPointsButton;
	private Button mStartRoundButton;
	
	private Player mPlayer;
	private Settings mSettings;
	private ProgressDialog mWorkingDialog;
	private TextView mFacilityNameTextView;
	private TextView mCourseNameTextView;
	private Bundle mStablefordBundle;
	private Spinner mScoringSystemSpinner;
	private ListPreference mStablefordPointsPref;
    private ListPreference mScoringSystemPref;
    private CheckBoxPreference mUseHandicapScoringPref;

	public ScoringOptionsActivity() {
		
	}

	/**
	 * The extra keys are the same constants onCreate reads back. startRound treats a null or empty
	 * back teebox name as a round with no back teebox.
	 */
	public static Intent createIntent(Context context, String facilityName, String courseName, String frontCourseId, String frontTeeboxName, String backCourseId, String backTeeboxName) {
		Intent intent = new Intent(context, ScoringOptionsActivity.class);	
		
		intent.putExtra(FACILITY_NAME, facilityName);
		intent.putExtra(COURSE_NAME, courseName);
		intent.putExtra(FRONT_COURSE_ID, frontCourseId);
		intent.putExtra(FRONT_TEEBOX_NAME, frontTeeboxName);
		intent.putExtra(BACK_COURSE_ID, backCourseId);
		intent.putExtra(BACK_TEEBOX_NAME, backTeeboxName);
		
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Find some data.
		mSettings = Settings.find();
		// Settings and the user Player supply the starting values of the preferences, and
		// startRound writes the user's choices back to both.
		mPlayer = Player.findUser();		
		
		// Pull out the information from the intent.
		mFacilityName = getIntent().getStringExtra(FACILITY_NAME);
		mCourseName = getIntent().getStringExtra(COURSE_NAME);
		mFrontCourseId = getIntent().getStringExtra(FRONT_COURSE_ID);
		mFrontTeeboxName = getIntent().getStringExtra(FRONT_TEEBOX_NAME);
		mBackCourseId = getIntent().getStringExtra(BACK_COURSE_ID);
		mBackTeeboxName = getIntent().getStringExtra(BACK_TEEBOX_NAME);

		setTitle(mFacilityName);
		setSubtitle(mCourseName);
				
		// This must run before the list preference is built from it. startRound later looks up the
		// chosen id in this same list.
		mScoringSystems = ScoringSystem.findAll();

        mScoringSystemPref = addListPreference(R.string.ScoringSystem, mScoringSystems);
        // The preference value is the scoring-system type id as a string. reflowPreferences and
        // startRound parse it back with Integer.parseInt, so every entry value must be numeric.
        setValue(mScoringSystemPref, Integer.toString(mSettings.getScoringSystemType()));
        // The listener installed by addListPreference is kept and called first, so its behaviour
        // is preserved. The points row is then shown or hidden straight away instead of waiting
        // for the next onResume.
        final Preference.OnPreferenceChangeListener superScoringTypeChangeListener = mScoringSystemPref.getOnPreferenceChangeListener();
        mScoringSystemPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference pref, Object newValue) {

                superScoringTypeChangeListener.onPreferenceChange(pref, newValue);
                
                reflowPreferences();
                
                return true;
            }
        });

        mStablefordPointsPref = addListPreference(R.string.StablefordPoints);
        // Display entries and entry values are parallel arrays: "Standard" maps to "standard" and
        // "Modified" maps to "modified". The initial value comes from the saved
        // modified-Stableford flag.
        mStablefordPointsPref.setEntries(new String[]{getResources().getString(R.string.Standard), getResources().getString(R.string.Modified)});
         
        mStablefordPointsPref.setEntryValues(new String[]{"standard", "modified"});
        if(mSettings.getUsingModifiedStableford()){
            setValue(mStablefordPointsPref, "modified");
        }
        else{
            setValue(mStablefordPointsPref, "standard");
        }
        
        final Preference.OnPreferenceChangeListener superStablefordPointsChangeListener = mStablefordPointsPref.getOnPreferenceChangeListener();
        mStablefordPointsPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference pref, Object newValue) {
                
                superStablefordPointsChangeListener.onPreferenceChange(pref, newValue);
                // Stored by the next save of these shared settings: the points screen's, the
                // standard reset below or Start Round.
                mSettings.setUsingModifiedStableford(newValue.equals("modified"));
                
                // Choosing "modified" opens the points editor. Choosing "standard" overwrites the
                // point table and saves it at once.
                if(newValue.equals("modified")){
                    Intent intent = ModifyStablefordPointsActivity.createIntent(getApplicationContext());
                    startActivity(intent);
                }
                else if(newValue.equals("standard")){ //reset modified values to standard scoring system
                    // The standard table scores each result one point above the next worse one:
                    // double bogey 0, bogey 1, par 2, and so on up to condor 6.
                    mSettings.setDoubleBogey(0);
                    mSettings.setBogey(1);
                    mSettings.setPar(2);
                    mSettings.setBirdie(3);
                    mSettings.setEagle(4);
                    mSettings.setAlbatross(5);
                    mSettings.setCondor(6);
                    mSettings.save(false);
                }
                    
                return true;
            }
        });

        // The checkbox starts from the player's saved handicap flag. startRound reads isChecked
        // back and stores it on the Player.
        mUseHandicapScoringPref = addCheckboxPreference(R.string.UseHandicap);
        mUseHandicapScoringPref.setChecked(mPlayer.getUseHandicap());

		addSingleButton(R.string.StartRound, onStartRoundClicked);
	}
	
	
	
	/**
	 * Empties the screen and re-adds the preferences in a fixed order. When the value is 1, the
	 * points row sits between the scoring system and the handicap row; any other value leaves it
	 * out. It is called from the scoring-system change listener and from onResume.
	 */
	void reflowPreferences(){
        getScreen().removeAll();
        if(Integer.parseInt(mScoringSystemPref.getValue()) == 1){ //make sure modified points option is added
        	
            getScreen().addPreference(mScoringSystemPref);
            getScreen().addPreference(mStablefordPointsPref);
            getScreen().addPreference(mUseHandicapScoringPref);
            
        }
        else{
            getScreen().addPreference(mScoringSystemPref);
            getScreen().addPreference(mUseHandicapScoringPref);
        }
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	    // Reflowing here means the screen matches the stored value on first display and after
	    // returning from the points editor.
	    reflowPreferences();
		EventLog.logPageView(getClass());
	}	
	
	private View.OnClickListener onStartRoundClicked = new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			startRound();
		}
	};
	
	/**
	 * Filled by startRound from Round.getCurrentRoundId once the round has been started.
	 */
	String currRoundId;
	List<ScoringSystem> mScoringSystems;

	private void startRound() {
		
	
		// Gather data for start of round.
        boolean useHandicap = mUseHandicapScoringPref.isChecked();
                
        // Parses the selected value and finds the matching ScoringSystem in the list loaded by
        // onCreate.
        ScoringSystem scoringSystem = ScoringSystem.findById(mScoringSystems, Integer.parseInt(mScoringSystemPref.getValue()));

        String teeName;
    	// For example, front "Blue" and back "White" give "Blue/ White". A null or empty back name
    	// gives just "Blue".
    	if(mBackTeeboxName != null && !mBackTeeboxName.isEmpty())
    		teeName = mFrontTeeboxName + "/ " + mBackTeeboxName;
    	else teeName = mFrontTeeboxName;
        
         // Persist the round details to shared preferences.
           SharedPreferences appSharedPrefs = this.getSharedPreferences("Dalnotia_HoleDetailsInfo", Context.MODE_PRIVATE);
           // These round details go to their own private preferences file. commit writes
           // synchronously, before the round is started.
           SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();
           prefsEditor.putString("FacilityName", mFacilityName);
           prefsEditor.putString("CourseName", mCourseName);
           prefsEditor.putString("TeeName", teeName);
           prefsEditor.putBoolean("UseHandicap", useHandicap);
           prefsEditor.commit();

        
		int scoringSystemId = scoringSystem.getId();

		
		// The handicap and scoring-system choices are saved so that the next visit to this screen
		// defaults to them.
		mPlayer.setUseHandicap(useHandicap);
		mPlayer.save();
		
		mSettings.setScoringSystemType(scoringSystemId);
		mSettings.save(false);

		// Start the round.
		Round.startRound(mFrontCourseId, mFrontTeeboxName, mBackCourseId, mBackTeeboxName, scoringSystemId, useHandicap);
		currRoundId = Round.getCurrentRoundId();
		
        // Log and send event stats to Google Analytics
        EventLog.logRoundStartEvent(mFrontCourseId, mBackCourseId, currRoundId);
        // The tracker's context is set before getTracker is called to send the event.
        EasyTracker.getInstance().setContext(this);
        EasyTracker.getTracker().trackEvent("app_flow", "start_round", "", null);

		// Return back to the main menu.
		Intent mainIntent = MainMenuActivity.createIntent(getApplicationContext());
		mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		startActivity(mainIntent);
		finish();

		// Stores this round's teebox names in Player's static fields.
		Player.DEFAULT_PLAYER_FRONT_TEEBOX_NAME = mFrontTeeboxName;
		Player.DEFAULT_PLAYER_BACK_TEEBOX_NAME = mBackTeeboxName;
		
		Intent intent = RoundPlayerListActivity.createIntent(getApplicationContext());
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		
		// The GPS message is checked only after the round has started, because it tests the
		// round's current hole.
		if(!Round.currentHoleHasGPS()) //hole is missing GPS coords
		{
			Core.displayMessage(Core.string(R.string.GPSNotAvailable) + "\n\n" + Core.string(R.string.CourseHasNotBeenMapped));
		}
	}
}
