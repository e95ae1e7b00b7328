/*
 * Builds a preference-style form for adding a golfer to the current round. onCreate loads a Player
 * by id or email from the intent extras, adds teebox, name, email, gender and handicap
 * preferences, and fills them either from a passed name or from the stored player. Save copies the
 * preference values into the player, requires the teeboxes, then checks the handicap and may ask
 * whether to go on without one. The save runs on an AsyncTask that replaces a removable round
 * entry for the same player, saves the player, adds it to the round and opens the round player
 * list. mCoursesInUse decides whether the back teebox preference exists, and each read of
 * mBackTeeboxPref is guarded by it.
 */
package com.dalnotia.golfshotlibrary.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalnotia.golfshot.R;
import com.dalnotia.golfshotlibrary.layout.DigitsKeyListener;
import com.dalnotia.golfshotlibrary.layout.UIHelpers;
import com.dalnotia.golfshotlibrary.layout.UIMessagesHelper;
import com.dalnotia.golfshotlibrary.models.EventLog;
import com.dalnotia.golfshotlibrary.models.Gender;
import com.dalnotia.golfshotlibrary.models.Player;
import com.dalnotia.golfshotlibrary.models.Round;
import com.dalnotia.golfshotlibrary.models.RoundPlayer;
import com.dalnotia.golfshotlibrary.models.Teebox;
import com.dalnotia.golfshotlibrary.utility.L;

import java.util.List;

/**
 * The player select activity.
 */
public class PlayerSelectActivity extends BasePreferenceActivity {

    /** The Constant PLAYER_ID. */
    private static final String PLAYER_ID = "com.dalnotia.golfshotlibrary.activities.PlayerSelectActivity.playerId";

    /** The Constant PLAYER_EMAIL. */
    private static final String PLAYER_EMAIL = "com.dalnotia.golfshotlibrary.activities.PlayerSelectActivity.playerEmail";

    /** The m player. */
    private Player mPlayer;

    /** The m courses in use. */
    private int mCoursesInUse;

    /** The m front teebox spinner. */
    private Spinner mFrontTeeboxSpinner;

    /** The m back teebox spinner. */
    private Spinner mBackTeeboxSpinner;

    /** The m gender spinner. */
    private Spinner mGenderSpinner;

    /** The m front teebox adapter. */
    private ArrayAdapter<Teebox> mFrontTeeboxAdapter;

    /** The m back teebox adapter. */
    private ArrayAdapter<Teebox> mBackTeeboxAdapter;

    /** The m first name edit text. */
    private EditText mFirstNameEditText;

    /** The m last name edit text. */
    private EditText mLastNameEditText;

    /** The m nickname edit text. */
    private EditText mNicknameEditText;

    /** The m email edit text. */
    private EditText mEmailEditText;

    /** The m handicap edit text. */
    private EditText mHandicapEditText;

    /** The m save button. */
    private Button mSaveButton;

    /** The m back teebox text view. */
    private TextView mBackTeeboxTextView;

    /** The m front teebox text view. */
    private TextView mFrontTeeboxTextView;

    /** The m front teebox pref. */
    ListPreference mFrontTeeboxPref;

    /** The m back teebox pref. */
    ListPreference mBackTeeboxPref;

    /** The m last name pref. */
    EditTextPreference mLastNamePref;

    /** The m first name pref. */
    EditTextPreference mFirstNamePref;

    /** The m handicap pref. */
    EditTextPreference mHandicapPref;

    /** The m gender pref. */
    ListPreference mGenderPref;

    /** The m nickname pref. */
    EditTextPreference mNicknamePref;

    /** The m email pref. */
    EditTextPreference mEmailPref;

    /** The m working dialog. */
    private DialogInterface mWorkingDialog;

    /**
     * On save.
     */
    private View.OnClickListener onSave = new View.OnClickListener() {
        public void onClick(View view) {
            // The player is updated from the preferences before the teebox checks, so a failed
            // check still leaves these changes on the in-memory player, though nothing is saved.
            mPlayer.setFirstName(mFirstNamePref.getText());
            mPlayer.setLastName(mLastNamePref.getText());
            mPlayer.setEmail(mEmailPref.getText());
            mPlayer.setNickname(mNicknamePref.getText());
            // The gender value is the integer string set in onCreate from getGender;
            // Integer.parseInt throws if it is null or not numeric.
            mPlayer.setGender(Integer.parseInt(mGenderPref.getValue()));
            mPlayer.setHandicapText(mHandicapPref.getText());

            String frontTeebox = mFrontTeeboxPref.getValue();
            if (frontTeebox == null || frontTeebox.equals("")) {
                UIMessagesHelper.showErrorMessageDialog(PlayerSelectActivity.this, R.string.FrontTeeboxRequired);
            } else {
                // With one course only the front teebox exists, labelled Teebox, and
                // mBackTeeboxPref stays null, so it is read only when more than one course is in
                // use.
                if (mCoursesInUse > 1) {
                    String backTeebox = mBackTeeboxPref.getValue();
                    if (backTeebox == null || backTeebox.equals("")) {
                        UIMessagesHelper.showErrorMessageDialog(PlayerSelectActivity.this, R.string.BackTeeboxRequired);
                        return;
                    }
                }
                // The handicap checks and the save happen only once the required teeboxes are
                // chosen.
                checkSaveAndStartRoundPlayerListActivity();
            }

        }
    };

    /** The on yes clicked. */
    private DialogInterface.OnClickListener onYesClicked = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface arg0, int arg1) {
            // Yes in the missing-handicap dialog saves the player with handicap use turned off.
            mPlayer.setUseHandicap(false);
            saveAndStartRoundPlayerListActivity();
        }
    };

    /** The on no clicked. */
    private DialogInterface.OnClickListener onNoClicked = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface arg0, int arg1) {
            // No only dismisses the dialog, leaving the form open so gender or handicap can be
            // filled in.
            return;
        }
    };

    /** The on ok clicked. */
    private DialogInterface.OnClickListener onOkClicked = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface arg0, int arg1) {
            // OK on the invalid-handicap dialog only dismisses it; nothing is saved.
            return;
        }
    };

    /**
     * Create player select intent.
     *
     * @param context The context.
     * @param player The player.
     */
    public static Intent createIntent(Context context, Player player) {
        // A player with an empty id is replaced by the system player for its device contact. The
        // original email carries over only when that player's email is blank and the original one
        // is not. A null player gives a null id and no email extra.
        String playerId = null;

        if (player != null) {
            if (player.getId().equals("")) {
                String email = player.getEmail();
                player = Player.findSystemPlayerForDeviceContact(context, player.getDeviceId());
                if ((player.getEmail() == null) || (player.getEmail().trim().isEmpty())) {
                    if ((email != null) && (!email.trim().isEmpty())) {
                        player.setEmail(email);
                    }
                }
            }
            playerId = player.getId();
        }

        Intent i = new Intent(context, PlayerSelectActivity.class);
        i.putExtra(PLAYER_ID, playerId);
        if (player != null) {
            i.putExtra(PLAYER_EMAIL, player.getEmail());
        }

        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.AddGolfer);
        setSubtitle(null);

        // Pull the data from the intent
        Bundle bundle = getIntent().getExtras();
        String playerId = bundle.getString(PLAYER_ID);
        String email = bundle.getString(PLAYER_EMAIL);
        // The ".Email" key is used only when the PLAYER_EMAIL extra is absent, so the extras from
        // createIntent take priority.
        if (email == null) {
            email = bundle.getString("com.dalnotia.golfshotlibrary.activities.PlayerSelectActivity.Email");
        }

        // By id, the passed email overwrites the player's, even when it is null. By email, a
        // failed lookup falls back to findById(null), and playerId is taken from the result so the
        // handicap can be prefilled below.
        if (playerId != null) {
            mPlayer = Player.findById(playerId);
            mPlayer.setEmail(email);
        } else if (email != null) {
            mPlayer = Player.findByEmailOrNameAndGender(email, "", "", "", 0);
            if (mPlayer == null) {
                mPlayer = Player.findById(null);
            }
            playerId = mPlayer.getId();
        } else {
            mPlayer = Player.findById(null);
        }

        // Read once here; it decides which teebox preferences exist for the whole life of the
        // activity.
        mCoursesInUse = Round.getCoursesInUse();
        List<Gender> genderList = Gender.findAll();

        String[] nameParts = null;
        String firstName = "";
        String lastName = "";

        // The Name extra is split on single spaces, so "Ann Lee Smith" gives first "Ann" and last
        // "Lee", with the third word dropped. " Ann" gives an empty first name, so the stored
        // player's values are used instead.
        if (bundle.getString("com.dalnotia.golfshotlibrary.activities.PlayerSelectActivity.Name") != null) {
            nameParts = bundle.getString(
                    "com.dalnotia.golfshotlibrary.activities.PlayerSelectActivity.Name").split(" ");
            firstName = nameParts[0];
            if (nameParts.length > 1) {
                lastName = nameParts[1];
            }
        }

        if (mCoursesInUse == 1) {
            // Index 0 is the front course's current teebox and index 1 the back course's.
            mFrontTeeboxPref = addListPreference(R.string.Teebox, Teebox.findCurrent(0));
        } else {
            mFrontTeeboxPref = addListPreference(R.string.FrontTeebox, Teebox.findCurrent(0));
            mBackTeeboxPref = addListPreference(R.string.BackTeebox, Teebox.findCurrent(1));
        }
        mFirstNamePref = addEditTextPreference(R.string.FirstName, "");
        mLastNamePref = addEditTextPreference(R.string.LastName, "");
        mNicknamePref = addEditTextPreference(R.string.Nickname, "");
        mEmailPref = addEditTextPreference(R.string.EmailAddress, "");
        mGenderPref = addListPreference(R.string.Gender, genderList);
        // The gender preference holds the gender as an integer string, which onSave parses back.
        setValue(mGenderPref, Integer.toString(mPlayer.getGender()));
        mHandicapPref = addEditTextPreference(R.string.Handicap, "");
        mHandicapPref.getEditText().setKeyListener(new DigitsKeyListener());
        addSingleButton(R.string.Save, onSave);

        // With a usable first name from the Name extra, only the first name, last name and passed
        // email are filled and the nickname stays empty; otherwise all four come from the stored
        // player.
        if ((nameParts != null) && (!firstName.isEmpty())) {
            setValue(mFirstNamePref, firstName);
            setValue(mLastNamePref, lastName);
            setValue(mEmailPref, email);
            L.d("Inside the loop for populating from Extras*** for FirstName", " ");
        } else {
            setValue(mFirstNamePref, mPlayer.getFirstName());
            setValue(mLastNamePref, mPlayer.getLastName());
            setValue(mNicknamePref, mPlayer.getNickname());
            setValue(mEmailPref, mPlayer.getEmail());
            L.d("Inside the loop for populating from Player list*** for FirstName", "mFirstName");
        }

        // The handicap is prefilled only for a player found by id or email who already uses a
        // handicap. A blank field later counts as no handicap entered.
        if ((playerId != null) && (mPlayer.getUseHandicap())) {
            setValue(mHandicapPref, mPlayer.getHandicapText());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Log an analytics page view
        EventLog.logPageView(getClass());
    }

    /**
     * Save player and start round player list activity.
     */
    protected void saveAndStartRoundPlayerListActivity() {
        // The working dialog is shown before the task starts and cancelled in onPostExecute.
        mWorkingDialog = UIHelpers.showWorkingDialog(this);
        AsyncTask<Object, Integer,Boolean> task = new AsyncTask<Object, Integer, Boolean>() {
            // The teebox values are read on the UI thread when the task object is created, before
            // doInBackground runs.
            String frontTeebox = mFrontTeeboxPref.getValue();
            String backTeebox = mCoursesInUse > 1 ? mBackTeeboxPref.getValue() : null;

            @Override
            protected Boolean doInBackground(Object... params) {
                // Ids are compared ignoring case, and the index of the last matching removable
                // entry is kept. A match that cannot be removed stays, and the player is still
                // added again.
                int roundPlayerToRemove = -1;
                // remove the player if already in the round, before adding again
                List<RoundPlayer> roundPlayers = RoundPlayer.findAll();
                for (int i = 0; i < roundPlayers.size(); i++) {
                    RoundPlayer rm = roundPlayers.get(i);
                    if (rm.getId().equalsIgnoreCase(mPlayer.getId())) {
                        if (rm.getCanBeRemoved()) {
                            roundPlayerToRemove = i;
                        }
                    }
                }
                if (roundPlayerToRemove != -1) {
                    // The index is a position in the RoundPlayer.findAll order.
                    Round.removePlayer(roundPlayerToRemove);
                }
                // The player is saved before it is added, and addPlayer takes the id read after
                // saving.
                mPlayer.save();
                Round.addPlayer(mPlayer.getId(), frontTeebox, backTeebox);
                // The result is always false, and onPostExecute ignores it.
                return false;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                mWorkingDialog.cancel();
                Intent intent = RoundPlayerListActivity.createIntent(getApplicationContext());
                // FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an existing round player
                // list, this one included, instead of stacking a new copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        };
        task.execute();
    }

    /**
     * Check if round can be started and save player.
     */
    protected void checkSaveAndStartRoundPlayerListActivity() {
        Player mUser = Player.findUser();
        // The device user's handicap setting decides whether a missing handicap needs
        // confirmation.
        boolean userIsUsingHandicap = mUser.getUseHandicap();
        // A handicap counts as entered when the preference text is non-blank after trimming.
        boolean playerEnteredHandicap = (mHandicapPref.getText().toString().trim().length() > 0) ? true : false;

        // The value set by setHandicapText in onSave must lie in -65.0 to 10.0 inclusive. For
        // example, -70 or 12 shows the invalid dialog, while -65 and 10 pass.
        if ((mPlayer.getHandicap() < -65.0) || mPlayer.getHandicap() > 10.0) {
            tellUserHandicapIsInvalid();
        } else if (userIsUsingHandicap && (!mPlayer.isGenderSet() || !playerEnteredHandicap)) {
            // This asks only when the user plays with a handicap; otherwise a player without
            // gender or handicap is saved directly.
            askUserIfStartRoundWithoutHandicap();
        } else {
            if (mPlayer.isGenderSet() && playerEnteredHandicap) {
                // Handicap use is turned on only when both gender and a handicap are present;
                // otherwise it keeps its loaded value.
                mPlayer.setUseHandicap(true);
            }
            saveAndStartRoundPlayerListActivity();
        }
    }

    /**
     * Ask user if start round without handicap.
     */
    protected void askUserIfStartRoundWithoutHandicap() {
        // Yes continues without the handicap through onYesClicked, and No returns to the form.
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setPositiveButton(R.string.Yes, onYesClicked);
        alert.setNegativeButton(R.string.No, onNoClicked);
        alert.setMessage(R.string.GenderHandicapRequired);
        alert.setTitle(R.string.HandicapMissing);
        alert.show();
    }

    /**
     * Alert the user that handicap is invalid.
     */
    private void tellUserHandicapIsInvalid() {
        // Built and shown through UIHelpers, unlike the plain builder in
        // askUserIfStartRoundWithoutHandicap.
        AlertDialog.Builder alert = UIHelpers.buildAlert(this);

        alert.setPositiveButton(R.string.OK, onOkClicked);
        alert.setMessage(R.string.InvalidHandicapMessage);
        alert.setTitle(R.string.InvalidHandicapTitle);
        UIHelpers.showAlert(alert);
    }

}
