/*
 * Shows the current round's golfers in eight fixed slots and lets the user add players, remove
 * them or start the round. onCreate finds the views and tags slots 2–8 with the zero-based player
 * index that slot displays. bindScreen then paints every slot from RoundPlayer.findAll() and keeps
 * that list in mRoundPlayers. A tap on a slot either opens PlayerListActivity or confirms and runs
 * a background removal that rebinds the screen afterwards. The start button logs analytics,
 * rebuilds the task back to the main menu and opens the first hole screen.
 */
package com.dalnotia.golfshotlibrary.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.dalnotia.golfshot.R;
import com.dalnotia.golfshotlibrary.interop.Core;
import com.dalnotia.golfshotlibrary.layout.HoleNavigationHelper;
import com.dalnotia.golfshotlibrary.layout.UIHelpers;
import com.dalnotia.golfshotlibrary.models.EventLog;
import com.dalnotia.golfshotlibrary.models.Round;
import com.dalnotia.golfshotlibrary.models.RoundPlayer;
import com.dalnotia.golfshotlibrary.utility.ProfilePhotoHelper;
import com.dalnotia.golfshotlibrary.utility.TextViewHelper;

import java.util.List;

public class RoundPlayerListActivity extends BaseActivity {
	private TextView mPlayer1TextView;
	private TextView mPlayer2TextView;
	private TextView mPlayer3TextView;
	private TextView mPlayer4TextView;
	private TextView mPlayer5TextView;
	private TextView mPlayer6TextView;
	private TextView mPlayer7TextView;
	private TextView mPlayer8TextView;
	private Button mPlayer2Button;
	private Button mPlayer3Button;
	private Button mPlayer4Button;
	private Button mPlayer5Button;
	private Button mPlayer6Button;
	private Button mPlayer7Button;
	private Button mPlayer8Button;
	private ViewGroup mRelativeLayout2;
	private ViewGroup mRelativeLayout3;
	private ViewGroup mRelativeLayout4;
	private ViewGroup mRelativeLayout5;
	private ViewGroup mRelativeLayout6;
	private ViewGroup mRelativeLayout7;
	private ViewGroup mRelativeLayout8;
	private TextView mTextView01;
	private TextView mTextView02;
	private Button mStartButton;
	/**
	 * Zero-based index of the slot last tapped, taken from its view tag; the removal task reads it
	 * later on a worker thread, so it must still hold the tapped slot when that task runs.
	 */
	private int mPlayerIndex;
	/**
	 * Snapshot from the last bindScreen; the slot click handler compares its size with the tag, so
	 * the add-or-remove decision is only as current as the last bind.
	 */
	private List<RoundPlayer> mRoundPlayers;
	
	/**
	 * Carries no extras; the screen reads all its state from RoundPlayer.findAll().
	 */
	public static Intent createIntent(Context context) {
		Intent intent = new Intent(context, RoundPlayerListActivity.class);
		return intent;
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.round_player_list);
        mPlayer1TextView = (TextView)findViewById(R.id.Player1TextView);
        mPlayer2TextView = (TextView)findViewById(R.id.Player2TextView);
        mPlayer3TextView = (TextView)findViewById(R.id.Player3TextView);
        mPlayer4TextView = (TextView)findViewById(R.id.Player4TextView);
        mPlayer5TextView = (TextView)findViewById(R.id.Player5TextView);
        mPlayer6TextView = (TextView)findViewById(R.id.Player6TextView);
        mPlayer7TextView = (TextView)findViewById(R.id.Player7TextView);
        mPlayer8TextView = (TextView)findViewById(R.id.Player8TextView);
        mTextView01 = (TextView)findViewById(R.id.TextView01);
        mTextView02 = (TextView)findViewById(R.id.TextView02);
        mRelativeLayout2 = (ViewGroup)findViewById(R.id.RelativeLayout02);
        mRelativeLayout3 = (ViewGroup)findViewById(R.id.RelativeLayout03);
        mRelativeLayout4 = (ViewGroup)findViewById(R.id.RelativeLayout04);
        mRelativeLayout5 = (ViewGroup)findViewById(R.id.RelativeLayout05);
        mRelativeLayout6 = (ViewGroup)findViewById(R.id.RelativeLayout06);
        mRelativeLayout7 = (ViewGroup)findViewById(R.id.RelativeLayout07);
        mRelativeLayout8 = (ViewGroup)findViewById(R.id.RelativeLayout08);
        mPlayer2Button = (Button)findViewById(R.id.Player2Button);
        mPlayer3Button = (Button)findViewById(R.id.Player3Button);
        mPlayer4Button = (Button)findViewById(R.id.Player4Button);
        mPlayer5Button = (Button)findViewById(R.id.Player5Button);
        mPlayer6Button = (Button)findViewById(R.id.Player6Button);
        mPlayer7Button = (Button)findViewById(R.id.Player7Button);
        mPlayer8Button = (Button)findViewById(R.id.Player8Button);
        mStartButton = (Button)findViewById(R.id.StartRoundButton);
        
        TextViewHelper.ChaletText(mStartButton, 2.0f);
        mStartButton.setSingleLine(true);

        // The row container and its button share one listener and, below, the same tag, so tapping
        // anywhere in a row behaves the same.
        mRelativeLayout2.setOnClickListener(onPlayerButtonClicked);
        mRelativeLayout3.setOnClickListener(onPlayerButtonClicked);
        mRelativeLayout4.setOnClickListener(onPlayerButtonClicked);
        mRelativeLayout5.setOnClickListener(onPlayerButtonClicked);
        mRelativeLayout6.setOnClickListener(onPlayerButtonClicked);
        mRelativeLayout7.setOnClickListener(onPlayerButtonClicked);
        mRelativeLayout8.setOnClickListener(onPlayerButtonClicked);

        mPlayer2Button.setOnClickListener(onPlayerButtonClicked);
        mPlayer3Button.setOnClickListener(onPlayerButtonClicked);
        mPlayer4Button.setOnClickListener(onPlayerButtonClicked);
        mPlayer5Button.setOnClickListener(onPlayerButtonClicked);
        mPlayer6Button.setOnClickListener(onPlayerButtonClicked);
        mPlayer7Button.setOnClickListener(onPlayerButtonClicked);
        mPlayer8Button.setOnClickListener(onPlayerButtonClicked);

        mStartButton.setOnClickListener(onStartClicked);

        // Tags are indices into mRoundPlayers: RelativeLayout02 gets 1, the second player. Slot 1
        // gets no tag or listener, so the first player can be neither removed nor replaced from
        // this screen.
        mRelativeLayout2.setTag(1);
        mRelativeLayout3.setTag(2);
        mRelativeLayout4.setTag(3);
        mRelativeLayout5.setTag(4);
        mRelativeLayout6.setTag(5);
        mRelativeLayout7.setTag(6);
        mRelativeLayout8.setTag(7);

        mPlayer2Button.setTag(1);
        mPlayer3Button.setTag(2);
        mPlayer4Button.setTag(3);
        mPlayer5Button.setTag(4);
        mPlayer6Button.setTag(5);
        mPlayer7Button.setTag(6);
        mPlayer8Button.setTag(7);

        // getHeight is in pixels; on displays 320 px tall or less, mTextView01 and mTextView02 are
        // removed from layout to save vertical space.
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay();
        if (d.getHeight() <= 320) {
        	mTextView01.setVisibility(View.GONE);
        	mTextView02.setVisibility(View.GONE);
        }
        
        // Runs last because it writes to the views found above.
        bindScreen();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();

    	// Logged on every resume, including each return from PlayerListActivity.
    	EventLog.logPageView(this.getClass());
    }   
    
    private View.OnClickListener onStartClicked = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// Built before the analytics call; if it is null the event is still sent but nothing
			// navigates.
			Intent intent = HoleNavigationHelper.launchFirstHoleScreen(getApplicationContext());
			// Defaults to 1 only when findAll returns null; an empty list reports 0.
			int playerCount = 1;
			List<RoundPlayer> players = RoundPlayer.findAll();
			if (players != null) {
				playerCount = players.size();
			}
			
			EasyTracker.getInstance().setContext(RoundPlayerListActivity.this);
			// Sends the player count as a string in custom dimension slot 4 before the start_round
			// event, so the event carries it.
			EasyTracker.getTracker().setCustomDimension(4, String.valueOf(playerCount));
			EasyTracker.getTracker().trackEvent("app_flow", 
				"start_round", 
				"", 
				null);
			
			// Order matters: the main menu is started with CLEAR_TOP to drop activities above it,
			// this screen finishes, and the hole screen is then pushed on top, so Back from the
			// hole returns to the main menu.
			if (intent!=null) {
				ProfilePhotoHelper.findFriendProfilePhotos();
				Intent mainIntent = MainMenuActivity.createIntent(getApplicationContext());
				mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(mainIntent);
				finish();
				startActivity(intent);
				// Replaces the default activity animation with a fade for the hole screen's
				// entrance.
				UIHelpers.safeOverridePendingTransition(RoundPlayerListActivity.this, android.R.anim.fade_in, android.R.anim.fade_out);
			}
		}
    };
    
    /**
     * Resets every slot to its placeholder first, then overwrites filled slots. The reset matters
     * after a removal: going from 3 players to 2, slot 3 would otherwise keep the old name and the
     * remove icon.
     */
    private void bindScreen() {
    	mRoundPlayers = RoundPlayer.findAll();
    	// 0x99ffffff is white at alpha 0x99 (about 60% opacity) for empty slots; filled slots get
    	// opaque 0xffffffff.
    	mPlayer1TextView.setTextColor(0x99ffffff);
    	mPlayer2TextView.setTextColor(0x99ffffff);
    	mPlayer3TextView.setTextColor(0x99ffffff);
    	mPlayer4TextView.setTextColor(0x99ffffff);
    	mPlayer5TextView.setTextColor(0x99ffffff);
    	mPlayer6TextView.setTextColor(0x99ffffff);
    	mPlayer7TextView.setTextColor(0x99ffffff);
    	mPlayer8TextView.setTextColor(0x99ffffff);
    	mPlayer2TextView.setText(Core.string(R.string.Golfer) + " 2");
    	mPlayer3TextView.setText(Core.string(R.string.Golfer) + " 3");
    	mPlayer4TextView.setText(Core.string(R.string.Golfer) + " 4");
    	mPlayer5TextView.setText(Core.string(R.string.Golfer) + " 5");
    	mPlayer6TextView.setText(Core.string(R.string.Golfer) + " 6");
    	mPlayer7TextView.setText(Core.string(R.string.Golfer) + " 7");
    	mPlayer8TextView.setText(Core.string(R.string.Golfer) + " 8");
    	mPlayer2Button.setBackgroundResource(R.drawable.add_player_button);
    	mPlayer3Button.setBackgroundResource(R.drawable.add_player_button);
    	mPlayer4Button.setBackgroundResource(R.drawable.add_player_button);
    	mPlayer5Button.setBackgroundResource(R.drawable.add_player_button);
    	mPlayer6Button.setBackgroundResource(R.drawable.add_player_button);
    	mPlayer7Button.setBackgroundResource(R.drawable.add_player_button);
    	mPlayer8Button.setBackgroundResource(R.drawable.add_player_button);

    	// Each check uses >=, so with 3 players the blocks for slots 1–3 run and slots 4–8 keep
    	// their placeholders; players past the eighth are not shown.
    	if (mRoundPlayers.size() >= 1) {
    		mPlayer1TextView.setText(mRoundPlayers.get(0).getName());
        	mPlayer1TextView.setTextColor(0xffffffff);
    	}
    	if (mRoundPlayers.size() >= 2) {
    		mPlayer2TextView.setText(mRoundPlayers.get(1).getName());
        	mPlayer2TextView.setTextColor(0xffffffff);
        	mPlayer2Button.setBackgroundResource(R.drawable.remove_player_button);
    	}
    	if (mRoundPlayers.size() >= 3) {
    		mPlayer3TextView.setText(mRoundPlayers.get(2).getName());
        	mPlayer3TextView.setTextColor(0xffffffff);
        	mPlayer3Button.setBackgroundResource(R.drawable.remove_player_button);
    	}
    	if (mRoundPlayers.size() >= 4) {
    		mPlayer4TextView.setText(mRoundPlayers.get(3).getName());
        	mPlayer4TextView.setTextColor(0xffffffff);
        	mPlayer4Button.setBackgroundResource(R.drawable.remove_player_button);
    	}
    	if (mRoundPlayers.size() >= 5) {
    		mPlayer5TextView.setText(mRoundPlayers.get(4).getName());
        	mPlayer5TextView.setTextColor(0xffffffff);
        	mPlayer5Button.setBackgroundResource(R.drawable.remove_player_button);
    	}
    	if (mRoundPlayers.size() >= 6) {
    		mPlayer6TextView.setText(mRoundPlayers.get(5).getName());
        	mPlayer6TextView.setTextColor(0xffffffff);
        	mPlayer6Button.setBackgroundResource(R.drawable.remove_player_button);
    	}
    	if (mRoundPlayers.size() >= 7) {
    		mPlayer7TextView.setText(mRoundPlayers.get(6).getName());
        	mPlayer7TextView.setTextColor(0xffffffff);
        	mPlayer7Button.setBackgroundResource(R.drawable.remove_player_button);
    	}
    	if (mRoundPlayers.size() >= 8) {
    		mPlayer8TextView.setText(mRoundPlayers.get(7).getName());
        	mPlayer8TextView.setTextColor(0xffffffff);
        	mPlayer8Button.setBackgroundResource(R.drawable.remove_player_button);
    	}
    }
    
    private View.OnClickListener onPlayerButtonClicked = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Only views given an Integer tag in onCreate get this listener, so the unboxing cast
			// has a value to read.
			mPlayerIndex = (Integer)view.getTag();
			// Example with 3 players (indices 0–2): tapping slot 3 (tag 2) gives 3 > 2, so it asks
			// to remove; slot 4 (tag 3) gives 3 > 3 false, so it opens the player picker. Any
			// empty slot, even slot 8, leads to adding.
			if (mRoundPlayers.size() > mPlayerIndex) {
				removePlayer();
			}
			else {
				Intent intent = PlayerListActivity.createIntent(getApplicationContext());
				startActivity(intent);
			}
		}
    };
    
    /**
     * Progress dialog shown while a removal runs; set when Yes is tapped and cancelled in
     * onPostExecute.
     */
    DialogInterface mWorkingDialog = null;
    
    /**
     * Confirms first; on Yes, a working dialog appears, the removal runs off the UI thread, then
     * the screen rebinds. The index used is mPlayerIndex as it stands when the task runs, not a
     * copy taken at the tap.
     */
    private void removePlayer() {
        DialogInterface.OnClickListener onYesClicked = new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {

				mWorkingDialog = UIHelpers.showWorkingDialog(RoundPlayerListActivity.this);
				AsyncTask<Object, Integer, Boolean> task = new AsyncTask<Object, Integer, Boolean>() {
					@Override
					protected Boolean doInBackground(Object... params)
					{
						// Removes by the zero-based slot index; the Boolean result is fixed at
						// false and onPostExecute ignores it.
						Round.removePlayer(mPlayerIndex);
						return false;
					}
					
					@Override
					protected void onPostExecute(Boolean result) {
						// onPostExecute runs on the UI thread, so it may touch views; rebinding
						// also refreshes mRoundPlayers so later taps see the new count.
						bindScreen();
						mWorkingDialog.cancel();
					}
				};
				task.execute();
		    }
		};
		
    	// Does nothing beyond the dialog's own dismissal on a button press, leaving the roster
    	// unchanged.
    	DialogInterface.OnClickListener onNoClicked = new DialogInterface.OnClickListener() {
    	    @Override
    	    public void onClick(DialogInterface dialog, int which) {
    	    }
    	};
    	
    	// Yes maps to the positive button and No to the negative; show() builds and displays the
    	// dialog in one step.
    	AlertDialog.Builder alert;
    	alert = new AlertDialog.Builder(this);
        alert.setPositiveButton(R.string.Yes, onYesClicked);
		alert.setNegativeButton(R.string.No, onNoClicked);
	    alert.setMessage(R.string.ConfirmRemovePlayer);
	    alert.setTitle(R.string.RemovePlayer);
	    alert.show();
    }
}
