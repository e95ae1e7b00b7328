/*
 * Edits the current player's account, golfer and home-course location details, in either
 * registration mode or plain settings mode depending on an intent extra. onCreate loads the Player
 * and Settings records, builds a country list and a sorted list of US and Canadian subregions
 * headed by an Other entry, then fills each preference. The state and country listeners keep the
 * two lists consistent, and picking Other opens a free-text dialog whose text is kept in mState.
 * Handicap details travel in mHandicapBundle, which the handicap screen's result updates. Save
 * validates the input, copies it into Player and Settings, and writes both on a background task.
 */
package com.dalnotia.golfshotlibrary.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dalnotia.golfshot.R;
import com.dalnotia.golfshotlibrary.layout.UIHelpers;
import com.dalnotia.golfshotlibrary.layout.UIMessagesHelper;
import com.dalnotia.golfshotlibrary.models.EventLog;
import com.dalnotia.golfshotlibrary.models.Handicap;
import com.dalnotia.golfshotlibrary.models.Player;
import com.dalnotia.golfshotlibrary.models.Region;
import com.dalnotia.golfshotlibrary.models.Settings;
import com.dalnotia.golfshotlibrary.utility.GolfshotGPSApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PlayerSettingsActivity extends BasePreferenceActivity {

    /**
     * Intent extra key written by createIntent and read in onCreate; an intent without it is
     * treated as false, meaning plain settings mode.
     */
    private static final String USE_FOR_REGISTRATION = "com.dalnotia.golfshotlibrary.PlayerSettingsActivity.useForRegistration";

    private Player mPlayer;
    private Settings mSettings;

    /**
     * When true, the password and handicap summaries start blank, a password becomes required on
     * save, and a successful save opens the main menu and sync screens.
     */
    private boolean mUseForRegistration;

    /**
     * Becomes true only after the handicap screen returns RESULT_OK; until then registration mode
     * keeps the handicap summary blank.
     */
    private boolean mDefinedHandicap;

    EditTextPreference mEmailAddressPref;
    PasswordPreference mPasswordPref;
    PasswordPreference mConfirmPasswordPref;

    EditTextPreference mFirstNamePref;
    EditTextPreference mLastNamePref;
    EditTextPreference mNicknamePref;
    private Preference mHandicapPref;

    /**
     * Carries playerID, gender, handicapStyle, autogenerate and handicap to the handicap screen;
     * onSave later reads gender, handicapStyle, autogenerate and handicap back out of it.
     */
    Bundle mHandicapBundle;

    private ListPreference mStatePref;
    private ListPreference mCountryPref;

    private EditTextPreference mCityPref;

    /**
     * Regions returned by Region.findRegions(0), shown in the country list.
     */
    private List<Region> mCountryRegions;
    /**
     * US and Canadian subregions merged and sorted, with the Other entry at index 0.
     */
    private ArrayList<Region> mStateRegions;
    private List<Region> mUnitedStatesRegions;
    private List<Region> mCanadaRegions;

    /**
     * Stays -1 when no country has code US (or CA for the Canada id), so the state listener then
     * leaves the country unchanged.
     */
    private int mUnitedStatesRegionId;
    private int mCanadaRegionId;

    /**
     * Free-text state used under Other; it starts as the stored settings state and is set to null
     * once typed text matches a listed state.
     */
    String mState;

    /**
     * Builds the intent that opens this screen; pass true to open it in registration mode.
     */
    public static Intent createIntent(Context context, boolean useForRegistration) {
        Intent intent = new Intent(context, PlayerSettingsActivity.class);
        intent.putExtra(USE_FOR_REGISTRATION, useForRegistration);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        mUseForRegistration = intent.getBooleanExtra(USE_FOR_REGISTRATION, false);
        if (mUseForRegistration) {
            setTitle(R.string.Register);
        }
        else {
            setTitle(R.string.PlayerSettings);
        }

        mPlayer = Player.findUser();

        mSettings = Settings.find();

        mCountryRegions = Region.findRegions(0);

        mStateRegions = new ArrayList<Region>();

        mUnitedStatesRegionId = -1;
        mUnitedStatesRegions = new ArrayList<Region>();

        mCanadaRegionId = -1;
        mCanadaRegions = new ArrayList<Region>();

        // Codes are compared ignoring case, so "us" and "US" both match; the subregions of each
        // match are loaded by its id.
        for (int i = 0; i < mCountryRegions.size(); i++) {
            Region r = mCountryRegions.get(i);
            if (r.getCode().equalsIgnoreCase("US")) {
                mUnitedStatesRegionId = r.getId();
                mUnitedStatesRegions = Region.findRegions(r.getId());
            }
            else if (r.getCode().equalsIgnoreCase("CA")) {
                mCanadaRegionId = r.getId();
                mCanadaRegions = Region.findRegions(r.getId());
            }
        }
        // Guards against findRegions having returned null for either country.
        if (mUnitedStatesRegions != null) {
            mStateRegions.addAll(mUnitedStatesRegions);
        }
        if (mCanadaRegions != null) {
            mStateRegions.addAll(mCanadaRegions);
        }

        // Sorting uses Region's natural order and runs before Other is inserted, so Other stays
        // first.
        Collections.sort(mStateRegions);

        // Other sits at index 0, and the list value "-1" is treated as Other throughout. Because
        // of this, lookups in this list only count as a listed state when the index is above 0.
        mStateRegions.add(0, new Region(-1, getResources().getString(R.string.Other), ""));

        mState = mSettings.getState();

        mHandicapBundle = new Bundle();
        mHandicapBundle.putString("playerID", mPlayer.getId());
        mHandicapBundle.putInt("gender", mPlayer.getGender());
        mHandicapBundle.putInt("handicapStyle", mSettings.getHandicapType());
        mHandicapBundle.putBoolean("autogenerate", mSettings.getUseAutoHandicap());
        mHandicapBundle.putDouble("handicap", mPlayer.getHandicap());

        addCategory(R.string.Account);

        mEmailAddressPref = addEditTextPreference(R.string.EmailAddress);
        mEmailAddressPref.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        setValue(mEmailAddressPref, mPlayer.getEmail());

        mPasswordPref = addPasswordPreference(R.string.Password);
        if (mUseForRegistration)
            mPasswordPref.setSummary("");

        mConfirmPasswordPref = addPasswordPreference(R.string.ConfirmPassword);
        if (mUseForRegistration)
            mConfirmPasswordPref.setSummary("");

        addCategory(R.string.Golfer);

        mFirstNamePref = addEditTextPreference(R.string.FirstName);
        mFirstNamePref.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        setValue(mFirstNamePref, mPlayer.getFirstName());

        mLastNamePref = addEditTextPreference(R.string.LastName);
        mLastNamePref.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        setValue(mLastNamePref, mPlayer.getLastName());

        mNicknamePref = addEditTextPreference(R.string.Nickname);
        setValue(mNicknamePref, mPlayer.getNickname());

        // The request code 9057 must match the one checked in onActivityResult, or the handicap
        // result is ignored.
        mHandicapPref = addIntentPreference(R.string.Handicap, HandicapActivity.class, mHandicapBundle, 9057);

        addCategory(R.string.HomeCourseLocation);

        mCityPref = addEditTextPreference(R.string.City);
        setValue(mCityPref, mSettings.getCity());

        mStatePref = addListPreference(R.string.State, mStateRegions);
        mStatePref.setOnPreferenceChangeListener(onStateChange);
        // A stored state that matches a listed name, code or value, ignoring case, selects that
        // entry. Any other text is kept as Other, with the text shown as the summary.
        if (mState != null && !mState.equals("")) {
            int stateIndex = indexOfAnyInRegionList(mStateRegions, mState);

            if (stateIndex > 0) {
                // if in the list, set it up as such
                setValue(mStatePref, Integer.toString(mStateRegions.get(stateIndex).getId()));
            }
            else {
				// otherwise it's not the list - set as other
                mStatePref.setValue("-1");
                mStatePref.setSummary(mState);
            }
        }

        mCountryPref = addListPreference(R.string.Country, mCountryRegions);
        mCountryPref.setOnPreferenceChangeListener(onCountryChange);
        if (mSettings.getCountry() != null && !mSettings.getCountry().equals("")) {
            int countryIndex = indexOfAnyInRegionList(mCountryRegions, mSettings.getCountry());

            // The country list has no Other entry, so index 0 is a real match here.
            if (countryIndex >= 0) {
                // if in the list, set it up as such
                setValue(mCountryPref, Integer.toString(mCountryRegions.get(countryIndex).getId()));
            }
            else {
				// otherwise it's not the list - only show the stored country
                mCountryPref.setValue(null);
                mCountryPref.setSummary(mSettings.getCountry());
            }
        }

        addSingleButton(R.string.Save, onSave);

        // Runs after mHandicapPref and mHandicapBundle both exist, since it reads both.
        updateHandicapValue();

        // The language option is only offered outside registration, in an untitled category.
        if(!mUseForRegistration){
            addCategory("");
            final CheckBoxPreference english = addCheckboxPreference(R.string.AlwaysUseEnglish);
            english.setChecked(GolfshotGPSApplication.getSharedApplication().getAlwaysUseEnglish());
            english.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    final boolean alwaysUseEnglish = (Boolean) newValue;
                    AlertDialog.Builder alert = new AlertDialog.Builder(PlayerSettingsActivity.this);
                    alert.setTitle("You must restart Golfshot for this change to take effect");
                    // Yes stores the choice and quits the app so it restarts with the new language
                    alert.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            GolfshotGPSApplication.getSharedApplication().setAlwaysUseEnglish(alwaysUseEnglish);
                            System.exit(0);
                        }
                    });
                    // No flips the checkbox back
                    alert.setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            english.setChecked(!english.isChecked());
                        }
                    });
                    alert.show();
                    // Returning true applies the new check state at once. If the user answers No,
                    // that button inverts it back.
                    return true;
                }
            });
        }
    }

    /**
     * In registration mode the summary stays blank until a handicap has been defined. Otherwise it
     * shows Handicap.getHandicapSummary of the bundle, and a null summary leaves the preference as
     * it was.
     */
    void updateHandicapValue() {
        if (mUseForRegistration && !mDefinedHandicap) {
            mHandicapPref.setSummary("");
        }
        else {
            String lvalue = Handicap.getHandicapSummary(mHandicapBundle);
            if (lvalue != null)
                setValue(mHandicapPref, lvalue);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or non-OK result leaves the bundle and summary unchanged.
        if (requestCode == 9057 && resultCode == Activity.RESULT_OK) {
            // putAll overwrites matching keys, so the returned gender, style, autogenerate and
            // handicap replace the ones sent.
            mHandicapBundle.putAll(data.getExtras());
            mDefinedHandicap = true;
            updateHandicapValue();
        }
    }

    /**
     * Picking a listed state sets its label as the summary and moves the country to the state's
     * country. For example, a US state sets the country to mUnitedStatesRegionId when that id was
     * found.
     */
    OnPreferenceChangeListener onStateChange = new OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            if(((String)newValue).equals("-1")) {
                showOtherStateDialog();
                // Returning false keeps the previous value; the dialog sets the value itself if
                // the user confirms.
                return false;
            }

            ListPreference listPref = (ListPreference) preference;
            // The label is looked up by the index of the chosen value in the list entries.
            String selectedValueString = (String) listPref.getEntries()[listPref.findIndexOfValue((String)newValue)];
            preference.setSummary(selectedValueString);

            if (listContainsValue(mStateRegions, newValue)) {
                if (listContainsValue(mUnitedStatesRegions, newValue)) {
                    if (mUnitedStatesRegionId != -1)
                        setValue(mCountryPref, Integer.toString(mUnitedStatesRegionId));
                }

                else if (listContainsValue(mCanadaRegions, newValue)) {
                    if (mCanadaRegionId != -1)
                        setValue(mCountryPref, Integer.toString(mCanadaRegionId));
                }
            }

            return true;
        }
    };

    /**
     * Prompts for a free-text state. The box is prefilled with mState when Other is current, with
     * the listed entry's label when a state is chosen, and left empty otherwise.
     */
    void showOtherStateDialog() {
        AlertDialog.Builder editalert = new AlertDialog.Builder(PlayerSettingsActivity.this);

        editalert.setTitle(R.string.Other);

        final EditText input = new EditText(PlayerSettingsActivity.this);

        input.setSingleLine(true);
        input.setHint(R.string.State);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);
        input.setLayoutParams(lp);
        input.setText("");

        if (mStatePref.getValue() != null && mStatePref.getValue().equals("-1")) {
            input.setText(mState);
        }
        else if( mStatePref.getValue() != null) {
            input.setText( mStatePref.getEntries()[mStatePref.findIndexOfValue(mStatePref.getValue())] );
        }
        else {
            input.setText(null);
        }

        editalert.setView(input);

        // OK button stores the typed state
        editalert.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Trimmed so that stray spaces do not stop a match against the list.
                mState = input.getText().toString().trim();

                final int idx = indexOfAnyInRegionList(mStateRegions, mState);
                // Text equal to a listed state's name or code, in any case, selects that entry and
                // drops the free text. Any other text is stored as Other.
                if (idx > 0) {
                    // if in the list, set it up as such
                    setValue(mStatePref, Integer.toString(mStateRegions.get(idx).getId()));
                    mState = null;
                }
                else {
					// otherwise it's not the list - set as other
                    mStatePref.setValue("-1");
                    mStatePref.setSummary(mState);
                }
            }
        });

        // Cancel button
        editalert.setNegativeButton(R.string.Cancel, null);

        // Showing the alert
        editalert.show();

        // Show keyboard
        Handler handler = new Handler();
        // The keyboard request is posted 200 ms later, after show() has returned, instead of
        // running inline.
        handler.postDelayed(new Runnable() {
            public void run() {
                InputMethodManager keyboard_primer = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                keyboard_primer.showSoftInput(input, 0);
            }
        }, 200);
    }

    /**
     * Shows the chosen country's label and stores the value. A country other than the US or Canada
     * clears the chosen state and its summary.
     */
    OnPreferenceChangeListener onCountryChange = new OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            ListPreference listPref = (ListPreference) preference;
            String selectedValueString = listPref.getEntries()[listPref.findIndexOfValue((String)newValue)].toString();
            preference.setSummary(selectedValueString);
            // The value is set here explicitly as well as by the listener's true return.
            listPref.setValue((String)newValue);

            if (Integer.parseInt((String) newValue) != mCanadaRegionId
                    && Integer.parseInt((String) newValue) != mUnitedStatesRegionId) {
                if (mStatePref.getValue() != null && mStatePref.getValue() != "-1") {
                    mStatePref.setValue(null);
                    mStatePref.setSummary(null);
                }
            }

            return true;
        }
    };

    /**
     * Compares each entry's value with value.toString(); a null value always yields false.
     */
    boolean listContainsValue(List<? extends PreferenceEntry> valueList, Object value) {
        if (value == null)
            return false;

        for (PreferenceEntry item : valueList) {
            if (item.getEntryValue().equals(value.toString()))
                return true;
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logs a page view every time the screen resumes, not only when it is created.
        EventLog.logPageView(this.getClass());
    }

    /**
     * Reads and trims every field, resolves state and country, then checks them in order: name and
     * email, a required password in registration mode, matching confirmation, a two-letter
     * country, and a two-letter state where the country has subregions. The first failure shows
     * its message and stops the save.
     */
    private OnClickListener onSave = new OnClickListener() {
        @Override
        public void onClick(View view) {
            final String emailAddress = safeString(mEmailAddressPref.getText());

            final String password = safeString(mPasswordPref.getText());
            final String confirmPassword = safeString(mConfirmPasswordPref.getText());

            final String firstName = safeString(mFirstNamePref.getText());
            final String lastName = safeString(mLastNamePref.getText());
            final String nickname = safeString(mNicknamePref.getText());
            final String city = safeString(mCityPref.getText());

            // A listed state contributes its code. Index 0 is Other and is skipped.
            String state = null;

            if (mStatePref.getValue() != null) {
                final int idx = indexOfAnyInRegionList(mStateRegions, mStatePref.getValue());
                if (idx > 0) {
                    state = mStateRegions.get(idx).getCode();
                }
            }
            // If no listed state matches the value (Other is not one), the free text typed under
            // Other is used.
            if (state == null)
                state = safeString(mState);

            String country = null;
            if (mCountryPref.getValue() != null) {
                final int idx = indexOfAnyInRegionList(mCountryRegions, mCountryPref.getValue());
                if (idx != -1) {
                    country = mCountryRegions.get(idx).getCode();
                }
            }
            // When no country is selected, the stored country is used.
            if (country == null)
                country = safeString(mSettings.getCountry());

            mPlayer.setFirstName(firstName);
            mPlayer.setLastName(lastName);
            mPlayer.setEmail(emailAddress);
            mPlayer.setNickname(nickname);

            mSettings.setPassword(password);

            if (!mPlayer.isPlayerNameEmailDataValid()) {
                UIMessagesHelper.showErrorMessageDialog(PlayerSettingsActivity.this, mPlayer.nameEmailDataValidationMessage(PlayerSettingsActivity.this));
                return;
            }

            if (mUseForRegistration && (password == null || password.length() == 0)) {
                UIMessagesHelper.showErrorMessageDialog(PlayerSettingsActivity.this, getResources().getString(R.string.PasswordRequired));
                return;
            }

            // A null password skips this check. Password "abc" with confirmation "abd" fails it.
            if (password != null && !password.equals(confirmPassword)) {
                UIMessagesHelper.showErrorMessageDialog(PlayerSettingsActivity.this, getResources().getString(R.string.PasswordsDoNotMatch));
                return;
            }

            // Only a two-character code passes. A stored free-text country such as "Mexico"
            // therefore blocks the save.
            if (country == null || country.length() != 2) {
                UIMessagesHelper.showErrorMessageDialog(PlayerSettingsActivity.this, getResources().getString(R.string.CountryRequired));
                return;
            }

            mSettings.setCountry(country);

            // A stored country that is not in the list has no known subregions.
            final int countryIdx = indexOfAnyInRegionList(mCountryRegions, country);

            // Only a listed country whose region has subregions needs a two-letter state; in every
            // other case the state is stored as an empty string.
            if (countryIdx != -1 && mCountryRegions.get(countryIdx).getHasSubRegions()) {
                if (state == null || state.length() != 2) {
                    UIMessagesHelper.showErrorMessageDialog(PlayerSettingsActivity.this, getResources().getString(R.string.StateRequired));
                    return;
                }

                mSettings.setState(state);
            }
            else {
                mSettings.setState("");
            }

            mSettings.setCity(city);

            // Copies the handicap screen's returned values into the player and settings before
            // saving.
            mPlayer.setGender(mHandicapBundle.getInt("gender"));

            mSettings.setHandicapType(mHandicapBundle.getInt("handicapStyle"));
            mSettings.setUseAutoHandicap(mHandicapBundle.getBoolean("autogenerate"));

            mPlayer.setHandicap(mHandicapBundle.getDouble("handicap"));

            // Shows a working dialog, saves off the main thread, then dismisses the dialog and
            // navigates when the save succeeds.
            AsyncTask<Object, Integer, Boolean> saveTask = new AsyncTask<Object, Integer, Boolean>() {
                Dialog mWorkingDialog = null;

                @Override
                protected void onPreExecute() {
                    mWorkingDialog = UIHelpers.showWorkingDialog(PlayerSettingsActivity.this);
                }

                @Override
                protected Boolean doInBackground(Object... parm) {
                    // Parameter order must match saveTask.execute(mPlayer, mSettings).
                    final Player player = (Player) parm[0];
                    final Settings settings = (Settings) parm[1];

                    // Only the result of settings.save() decides success; the player save's
                    // outcome is not checked.
                    player.save();

                    final boolean result = settings.save();

                    return result;
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    // Any exception from dismissing the dialog is ignored, so the result handling
                    // below still runs.
                    try {
                        mWorkingDialog.dismiss();
                        mWorkingDialog = null;
                    }
                    catch(Exception ex) {

                    }

                    // A false result leaves the screen open and shows no message.
                    if (result) {
                        if (mUseForRegistration) {
                            // In registration mode the main menu is brought up with
                            // FLAG_ACTIVITY_CLEAR_TOP, this screen finishes, and the sync screen
                            // is then started on top.
                            Intent intent = MainMenuActivity.createIntent(getApplicationContext());
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }

                        finish();

                        if (mUseForRegistration) {
                            Intent intent = SyncActivity.createIntent(getApplicationContext(), true);
                            startActivity(intent);
                        }
                    }
                }

            };

            saveTask.execute(mPlayer, mSettings);
        }
    };

    /**
     * Trims surrounding whitespace and passes null through as null.
     */
    String safeString(String input) {
        return input == null ? null : input.trim();
    }

    /**
     * Returns the index of the first region whose name, code or entry value equals the lookup
     * ignoring case, or -1 if none does. For example, "ca" matches a region with code "CA" even
     * when its name differs.
     */
    int indexOfAnyInRegionList(List<Region> value, String lookupValue) {
        int i = 0;
        for (Region r: value) {
            if(r.getName().equalsIgnoreCase(lookupValue) || r.getCode().equalsIgnoreCase(lookupValue) || r.getEntryValue().equalsIgnoreCase(lookupValue)){
                return i;
            }
            i++;
        }
        return -1;
    }
}
