/*
 * Lets the user edit the seven Stableford point values, from double bogey to condor, stored in the
 * shared settings record. On create it loads the settings, adds one signed-number text preference
 * per score type, fills each with its stored value and adds a Save button. Save parses every
 * preference and rejects the whole set if any value is above 20 or below 0. Otherwise it writes
 * all seven values back, saves and closes the screen, so nothing is stored until that check
 * passes.
 */
package com.dalnotia.golfshotlibrary.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dalnotia.golfshot.R;
import com.dalnotia.golfshotlibrary.interop.Core;
import com.dalnotia.golfshotlibrary.models.EventLog;
import com.dalnotia.golfshotlibrary.models.Settings;

public class ModifyStablefordPointsActivity extends BasePreferenceActivity {
	
	private EditText mDoubleBogeyEditText;
	private EditText mBogeyEditText;
	private EditText mParEditText;
	private EditText mBirdieEditText;
	private EditText mEagleEditText;
	private EditText mAlbatrossEditText;
	private EditText mCondorEditText;
	
	EditTextPreference mDoubleBogeyPref;
	EditTextPreference mBogeyPref;
	EditTextPreference mParPref;
	EditTextPreference mBirdiePref;
	EditTextPreference mEaglePref;
	EditTextPreference mAlbatrossPref;
	EditTextPreference mCondorPref;
	
	private Button mSaveButton;
	
	private Settings mSettings;
	
	public static Intent createIntent(Context context) {
		Intent intent = new Intent(context, ModifyStablefordPointsActivity.class);
		return intent;
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setTitle(R.string.ModifiedStableford);
        
        // fetch settings
        mSettings = Settings.find();
        
        // add preference UI
        mDoubleBogeyPref = addEditTextPreference(R.string.DoubleBogey);
        	// Signed input is allowed, so the keypad can type a minus sign; negative entries are
        	// then turned away by the save check rather than by the keyboard.
        	mDoubleBogeyPref.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        mBogeyPref = addEditTextPreference(R.string.Bogey);
        	mBogeyPref.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        mParPref = addEditTextPreference(R.string.Par);
        	mParPref.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        mBirdiePref = addEditTextPreference(R.string.Birdie);
        	mBirdiePref.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        mEaglePref = addEditTextPreference(R.string.Eagle);
        	mEaglePref.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        mAlbatrossPref = addEditTextPreference(R.string.Albatross);
        	mAlbatrossPref.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        mCondorPref = addEditTextPreference(R.string.Condor);
        	mCondorPref.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        
        // set existing values
        setValue(mDoubleBogeyPref, Integer.toString(mSettings.getDoubleBogey()));
        // Stored values are turned into text because each preference holds a string;
        // getIntegerValue turns them back into ints on save.
        setValue(mBogeyPref, Integer.toString(mSettings.getBogey()));
        setValue(mParPref, Integer.toString(mSettings.getPar()));
        setValue(mBirdiePref, Integer.toString(mSettings.getBirdie()));
        setValue(mEaglePref, Integer.toString(mSettings.getEagle()));
        setValue(mAlbatrossPref, Integer.toString(mSettings.getAlbatross()));
        setValue(mCondorPref, Integer.toString(mSettings.getCondor()));
        
        // add save button and set its click action
        addSingleButton(R.string.Save, this.onSaveClicked);
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// The page view is logged on every resume, not only on create, so coming back to this
		// screen is counted again.
		EventLog.logPageView(this.getClass());
	}
	
	/**
	 * Reads a preference's text as an int. Text that parseInt rejects maps to an extreme value: a
	 * leading minus gives Integer.MIN_VALUE and anything else gives Integer.MAX_VALUE. Junk or
	 * out-of-range entries therefore fail the save checks instead of being stored. For example,
	 * "99999999999" becomes MAX_VALUE and shows the over-20 message, "-99999999999" or a lone "-"
	 * becomes MIN_VALUE and shows the below-zero message, and an empty field becomes MAX_VALUE.
	 */
	private int getIntegerValue(EditTextPreference preference) {
		final String value = preference.getText();
		int retval;
		try {
			retval = Integer.parseInt(value);
		} catch (NumberFormatException e) {
			if (value.length() > 0 && value.charAt(0) == '-') { // negative value
				retval = Integer.MIN_VALUE;
			} else {
				retval = Integer.MAX_VALUE;
			}
		}
		return retval;
	}
	
	private View.OnClickListener onSaveClicked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int doubleBogey = getIntegerValue(mDoubleBogeyPref);
			int bogey = getIntegerValue(mBogeyPref);
			int par = getIntegerValue(mParPref);
			int birdie = getIntegerValue(mBirdiePref);
			int eagle = getIntegerValue(mEaglePref);
			int albatross = getIntegerValue(mAlbatrossPref);
			int condor = getIntegerValue(mCondorPref);
			
			// Each value must be between 0 and 20 inclusive. The upper bound is tested first, so a
			// set holding both 25 and -3 reports only the over-20 message.
			if (doubleBogey > 20 || bogey > 20 || par > 20 || birdie > 20 || eagle > 20 || albatross > 20 || condor > 20) {
				Core.displayMessage(R.string.NoValueOver20);
			} else if (doubleBogey < 0 || bogey < 0 || par < 0 || birdie < 0 || eagle < 0 || albatross < 0 || condor < 0) {
				Core.displayMessage(R.string.NoValueLessThanZero);
			} else {
				// Values are written only after both checks pass. A rejected save leaves the
				// settings untouched and keeps the screen open for correction.
				mSettings.setDoubleBogey(doubleBogey);
				mSettings.setBogey(bogey);
				mSettings.setPar(par);
				mSettings.setBirdie(birdie);
				mSettings.setEagle(eagle);
				mSettings.setAlbatross(albatross);
				mSettings.setCondor(condor);
				mSettings.save(false);
				
				finish();
			}
		}
	};

}
