/*
 * Lets the user enter one player's result for the current hole on a multi-column picker and write
 * it to the stored PlayerScore. onCreate adds picker columns according to the player's settings:
 * score only, score and putts, or all six. bindScreen then loads the stored score, fills each
 * column and selects the saved values. Changing the score or putts column rebuilds the columns
 * that depend on it through onSelect, so their ranges stay within the chosen score. Save writes
 * every shown column in one database transaction, while back writes the originally loaded values
 * again.
 */
package com.dalnotia.golfshotlibrary.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalnotia.golfshot.R;
import com.dalnotia.golfshotlibrary.interop.Core;
import com.dalnotia.golfshotlibrary.models.Club;
import com.dalnotia.golfshotlibrary.models.EventLog;
import com.dalnotia.golfshotlibrary.models.HoleStats;
import com.dalnotia.golfshotlibrary.models.PlayerScore;
import com.dalnotia.golfshotlibrary.models.Round;
import com.dalnotia.golfshotlibrary.models.Settings;
import com.dalnotia.golfshotlibrary.models.Stroke;
import com.dalnotia.golfshotlibrary.models.TeeShotResult;
import com.dalnotia.golfshotlibrary.views.PickerItem;
import com.dalnotia.golfshotlibrary.views.PickerView;
import com.dalnotia.golfshotlibrary.views.PickerViewListener;

import java.util.List;

/**
 * String.format below runs without an explicit Locale, and the lint warning for that is
 * suppressed.
 */
@SuppressLint("DefaultLocale")
public class ScoreSelectActivity extends BaseActivity {

	private TextView mNameTextView;
	private TextView mEditMode;
	private PickerView mPicker;
	private Button mSaveButton;
	
	/**
	 * Intent extra key for the player whose score is edited; onCreate falls back to player 0 when
	 * the extra is absent.
	 */
	private static final String PLAYER_INDEX = "playerIndex";
	private int mPlayerIndex;
	/**
	 * Set by bindStrokes when the possible scores include the picked-up entry, which is then
	 * treated as the last SCORE item everywhere.
	 */
	private boolean mPickedUpOptionAvailable;
	/**
	 * True when the hole had no strokes on entry; bindClubs then keeps to active clubs and
	 * bindTeeShotResults preselects result id 2.
	 */
	private boolean mFirstAppearance;
	
	private PlayerScore mPlayerScore;
	/**
	 * Loaded before any defaults are written, so onBackPressed can put the stored score back as it
	 * was.
	 */
	private PlayerScore mOriginalScore;
	private List<Stroke> mStrokesList;
	private List<Club> mClubs;
	private List<TeeShotResult> mTeeShotResults;
	
	private Settings mSettings;
	
	/**
	 * Picker column indexes in the order onCreate adds components; PUTTS and the later columns
	 * exist only when the player's settings enable them.
	 */
	private static final int SCORE = 0;
	private static final int PUTTS = 1;
	private static final int CLUB = 2;
	private static final int TEESHOT = 3;
	private static final int SAND = 4;
	private static final int PENALTY = 5;
	
	/**
	 * Each flag lets the first bind of its column take the saved value; after that a column
	 * without a selection falls back to 2 putts or 0 shots.
	 */
	private boolean loadPuttsFromSavedRoundOnce = true;
	private boolean loadSandShotsFromSavedRoundOnce = true;
	private boolean loadPenaltyShotsFromSavedRoundOnce = true;
	
	public static Intent createIntent(Context context, int playerIndex) {
		Intent intent = new Intent(context, ScoreSelectActivity.class);
		intent.putExtra(PLAYER_INDEX, playerIndex);
		return intent;
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.score_select);
        
        mPlayerIndex = getIntent().getIntExtra(PLAYER_INDEX, 0);
        
        mNameTextView = (TextView)findViewById(R.id.NameTextView);
        mEditMode = (TextView)findViewById(R.id.EditMode);
        mSaveButton = (Button)findViewById(R.id.SaveButton);
        mSaveButton.setOnClickListener(onSaveClicked);
        
        mSettings = Settings.find();
        
        mPicker = (PickerView)findViewById(R.id.InputPickerView);
        
        // Extended scoring is checked before putts-only, and the order of addComponent calls here
        // must match SCORE through PENALTY.
        if(mSettings.useExtendedScoring(mPlayerIndex)) {
        	mPicker.addComponent(Core.string(R.string.Score));
        	mPicker.addComponent(Core.string(R.string.Putts));
        	mPicker.addComponent(Core.string(R.string.TeeClub));
        	mPicker.addComponent(Core.string(R.string.Fairway));
        	mPicker.addComponent(Core.string(R.string.SandShotsLower));
        	mPicker.addComponent(Core.string(R.string.PenaltyStrokesLower));
        } else if(mSettings.usePutts(mPlayerIndex)) {
        	mPicker.addComponent(Core.string(R.string.Score));
        	mPicker.addComponent(Core.string(R.string.Putts));
        } else {
        	mPicker.addComponent(Core.string(R.string.Score));
        }
        mPicker.setListener(onSelect);
        
        bindScreen();
	}

	@Override
    protected void onResume() {
    	super.onResume();
    	
    	EventLog.logPageView(getClass());
    }
	
	private PickerViewListener onSelect = new PickerViewListener() {
		
		@Override
		public void onItemSelected(PickerView sender, int componentIndex, int itemIndex) {
			// The putts range depends on the score, and the sand and penalty ranges depend on
			// both, so each change rebuilds only the columns after it.
			if(componentIndex == SCORE) {
				bindPutts();
				if(mSettings.useExtendedScoring(mPlayerIndex)) {
					bindSandShots();
					bindPenaltyShots();
				}
			}
			
			if(componentIndex == PUTTS && mSettings.useExtendedScoring(mPlayerIndex)) {
				bindSandShots();
				bindPenaltyShots();
			}
		}
	};
	
	private View.OnClickListener onSaveClicked = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int strokes;
			int putts = 0;
			boolean pickedUp = false;
			
			int itemIndex = mPicker.getSelectedItemIndex(SCORE);
			
			// When offered, picked-up is the last SCORE item. Any other selection stores its
			// stroke value.
			if(!mPickedUpOptionAvailable || (itemIndex < mPicker.getItemCount(SCORE) - 1)) {
				strokes = mStrokesList.get(itemIndex).getValue();
				// Putts are read only when a PUTTS column exists; its item index equals the putt
				// count because bindPutts adds items 0, 1, 2 in order.
				if (mPicker.getComponentCount() > 1)
				{
					putts = mPicker.getSelectedItemIndex(PUTTS);
				}
			} else {
				pickedUp = true;
				// Picked-up stores the value of the item just before it, e.g. 10 when picked-up
				// follows 10.
				strokes = mStrokesList.get(itemIndex - 1).getValue();
			}
			
			Core.beginDatabaseTransaction();
			
			PlayerScore.setScore(mPlayerIndex, strokes);
			PlayerScore.setPickedUpBall(mPlayerIndex, pickedUp);
			// Picked-up holes and players without putts tracking both store 0 putts.
			if(mSettings.usePutts(mPlayerIndex) && !pickedUp) {
				PlayerScore.setPutts(mPlayerIndex, putts);
			} else {
				PlayerScore.setPutts(mPlayerIndex, 0);
			}
			
			if(mSettings.useExtendedScoring(mPlayerIndex)) {
				int sandShots;
				
				int tsClubIndex = mPicker.getSelectedItemIndex(CLUB);
				// No club is stored when the CLUB column has no selection or holds only the NA
				// placeholder, which happens when mClubs is empty.
				if(tsClubIndex != -1 && mClubs.size() > 0) {
					PlayerScore.setTeeShotClub(
							mPlayerIndex, mClubs.get(tsClubIndex).getId());
				}
				
				HoleStats holeStats = HoleStats.find(mPlayerIndex);
				// The tee shot column is filled only for holes above par 3, so it is read only for
				// those.
				if(holeStats.getPar() > 3)
				{
					PlayerScore.setTeeShotResult(
							mPlayerIndex, mTeeShotResults.get(mPicker.getSelectedItemIndex(TEESHOT)).getId());
				}
				
				// Sand and penalty items hold 0, 1, 2 in order, so the selected index is the count
				// stored.
				sandShots = mPicker.getSelectedItemIndex(SAND);
				PlayerScore.setSandShots(
						mPlayerIndex, sandShots);
				
				int penaltyShots = mPicker.getSelectedItemIndex(PENALTY);
				PlayerScore.setPenaltyShots(
						mPlayerIndex, penaltyShots);
			}
			
			Core.endDatabaseTransaction();
			
			finish();
		}
	};
	
	@Override
	public void onBackPressed()
	{
		// Restores every field from the snapshot taken in bindScreen, which undoes the par and
		// putts defaults that bindScreen may have written.
		PlayerScore.setPenaltyShots(mPlayerIndex, mOriginalScore.getHoleScore().getPenaltyShots());
		PlayerScore.setPickedUpBall(mPlayerIndex, mOriginalScore.getHoleScore().getPickedUpBall());
		PlayerScore.setPutts(mPlayerIndex, mOriginalScore.getHoleScore().getPutts());
		PlayerScore.setSandShots(mPlayerIndex, mOriginalScore.getHoleScore().getSandShots());
		PlayerScore.setScore(mPlayerIndex, mOriginalScore.getHoleScore().getStrokes());
		PlayerScore.setTeeShotClub(mPlayerIndex, mOriginalScore.getHoleScore().getTeeShotClub());
		// The setter marks the hole as having a tee shot result, so a hole without one is left so.
		if(mOriginalScore.getHoleScore().getHasTeeShotResult())
			PlayerScore.setTeeShotResult(mPlayerIndex, mOriginalScore.getHoleScore().getTeeShotResult());
		
		super.onBackPressed();
	}
	
	private void bindScreen() {
		Core.beginDatabaseTransaction();
		mPlayerScore = PlayerScore.findByPlayerIndex(mPlayerIndex);
		// Loaded separately from mPlayerScore, which is reloaded after defaults are written, so
		// this object keeps the values from before.
		mOriginalScore = PlayerScore.findByPlayerIndex(mPlayerIndex);

		mNameTextView.setText(String.format("%s's %s", mPlayerScore.getPlayer().getDisplayName(), Core.string(R.string.Score)));
		mEditMode.setVisibility(Round.getIsInEditMode() ? View.VISIBLE : View.INVISIBLE);
		
		// A hole with no strokes yet gets par and, with putts tracking, 2 putts, written to the
		// store at once; for example, a par 4 opens at 4 strokes and 2 putts.
		if(mPlayerScore.getHoleScore().getStrokes() <= 0) {
			mFirstAppearance = true;
			PlayerScore.setScore(mPlayerIndex, HoleStats.find(mPlayerIndex).getPar());
			if(mSettings.usePutts(mPlayerIndex)) {
				PlayerScore.setPutts(mPlayerIndex, 2);
			}
			
			mPlayerScore = PlayerScore.findByPlayerIndex(mPlayerIndex);
		}
		
		// Order matters: bindPutts reads the SCORE selection, and bindSandShots and
		// bindPenaltyShots read both the SCORE and PUTTS selections.
		bindStrokes();
		bindPutts();
		if(mSettings.useExtendedScoring(mPlayerIndex)) {
			bindClubs();
			bindTeeShotResults();
			bindSandShots();
			bindPenaltyShots();
		}
		Core.endDatabaseTransaction();
	}
	
	private void bindStrokes() {
		mPicker.removeAllItemsFromComponent(SCORE);
		
		mStrokesList = Stroke.findPossibleScores(mPlayerIndex);
		mPickedUpOptionAvailable = false;
		
		for(Stroke item : mStrokesList) {
			// The picked-up entry is recognised by comparing its name with the localized PickedUp
			// string, ignoring case, and it is shown with a dash label.
			if(item.getName().equalsIgnoreCase(Core.string(R.string.PickedUp))) {
				mPickedUpOptionAvailable = true;
				mPicker.addItem(SCORE, new PickerItem(getApplicationContext(),
						"-", item.getValue(), 0, item.getShowValue()));
			} else {
				mPicker.addItem(SCORE, new PickerItem(getApplicationContext(),
						"", item.getValue(), 0, item.getShowValue()));
			}
		}
		
		int strokes = mPlayerScore.getHoleScore().getStrokes();
		
		// A picked-up hole selects the last item, which is the picked-up entry.
		if(mPlayerScore.getHoleScore().getPickedUpBall() && mPickedUpOptionAvailable) {
			mPicker.selectItem(SCORE, mStrokesList.size() - 1);
		} else {
			int selectedIndex = Stroke.indexOfValue(mStrokesList, strokes);
			
			// A saved value not in the list falls back to the last real score before picked-up, or
			// else to the first item; with ten scores then picked-up (11 items), that is index 9,
			// the tenth score.
			if(selectedIndex == -1) {
				if(mPickedUpOptionAvailable) {
					selectedIndex = mStrokesList.size() - 2;
				} else {
					selectedIndex = 0;
				}
			}
			
			mPicker.selectItem(SCORE, selectedIndex);
		}
		
		mPicker.layout(0, 0, 0, 0);
	}
	
	private void bindPutts() {
		if(mSettings.usePutts(mPlayerIndex)) {
			int itemIndex = mPicker.getSelectedItemIndex(SCORE);
		
			if(!mPickedUpOptionAvailable || (itemIndex < mPicker.getItemCount(SCORE) - 1)) {      
		        // The putts range follows the selected SCORE item index, not its stroke value:
		        // index 4 gives items 0 to 3, and index 0 gives one disabled 0 item.
		        int strokes = mPicker.getSelectedItemIndex(SCORE);
		        int putts = mPicker.getSelectedItemIndex(PUTTS);
		        
		        // Check to see if this is a new selection
		        // As it may be, load putts from round instead of recommending
		        if(putts == -1) {
		        	if(loadPuttsFromSavedRoundOnce) {
		        		putts = mPlayerScore.getHoleScore().getPutts();
		        		loadPuttsFromSavedRoundOnce = false;
		        	} else {
		        		putts = 2;
		        	}
		        }
		        
		        mPicker.removeAllItemsFromComponent(PUTTS);        
		        
		        if(strokes == 0) {
		            mPicker.addItem(PUTTS, new PickerItem(getApplicationContext(), "", 0, 0, false));
		        } else {
		            for(int i = 0; i < strokes; i++) {
		                mPicker.addItem(PUTTS, new PickerItem(getApplicationContext(), "", i, 0, true));
		            }
		        }
		        
		        // A kept putt count beyond the new range is clamped to the last item; for example,
		        // 5 putts with 4 items selects 3.
		        if(putts >= mPicker.getItemCount(PUTTS)) {
		            putts = mPicker.getItemCount(PUTTS) - 1;
		        }
		        
		        mPicker.selectItem(PUTTS, putts);
		        mPicker.layout(0, 0, 0, 0);
			} else {
				int strokes = itemIndex - 1;
				
				// With the picked-up entry selected, putts collapse to a single disabled 0.
				mPicker.removeAllItemsFromComponent(PUTTS);
				mPicker.addItem(PUTTS, new PickerItem(getApplicationContext(), "", 0, 0, false));
				mPicker.selectItem(PUTTS, 0);
				mPicker.layout(0, 0, 0, 0);
			}
		}
	}
	
	private void bindClubs() {
		mPicker.removeAllItemsFromComponent(CLUB);
		
		// A saved club that is no longer active is added back below, so an existing score still
		// shows it.
		mClubs = Club.findActive();
		
		int clubId = mPlayerScore.getHoleScore().getTeeShotClub();
		int selectedClubIndex = Club.indexOfValue(mClubs, clubId);
		
		if(selectedClubIndex == -1 && !mFirstAppearance) {
			Club selectedClub = Club.findById(clubId);
			
			if(null != selectedClub) {
				Boolean added = false;
				// The club is inserted before the first club with a higher id, or appended when
				// none is higher; for example, ids 1, 3, 5 with saved 4 become 1, 3, 4, 5.
				for(int i = 0; i < mClubs.size(); i++) {
					Club c = mClubs.get(i);
					if(c.getId() > clubId) {
						mClubs.add(i, selectedClub);
						added = true;
						break;
					}
				}
				
				if(!added) {
					mClubs.add(selectedClub);
				}
			}
		}
		
		// With no clubs at all, the column is marked NA and holds one placeholder item with value
		// -1.
		if(mClubs.size() == 0) {
			mPicker.setComponentNA(CLUB, true);
			mPicker.addItem(CLUB, new PickerItem(getApplicationContext(),
						Core.string(R.string.NA), -1, 0, false));
		}
		
		for(Club item : mClubs) {
			mPicker.addItem(CLUB, new PickerItem(getApplicationContext(),
					item.getShortName(), item.getId(), 0, false));
		}
		
		selectedClubIndex = Club.indexOfValue(mClubs, clubId);
		// A found club is selected only when the hole already has a tee shot result; otherwise the
		// default is the first club above par 3 and the middle club on a par 3, such as index 4 of
		// 8 clubs.
		if(selectedClubIndex > -1) {
			if(mPlayerScore.getHoleScore().getHasTeeShotResult()) {
				mPicker.selectItem(CLUB, selectedClubIndex);
			} else {
				
				HoleStats holeStats = HoleStats.find(mPlayerIndex);
				if(holeStats.getPar() > 3)
				{
					mPicker.selectItem(CLUB, 0);
				} else {
					mPicker.selectItem(CLUB, mClubs.size() / 2);
				}
			}
		} else {
			// A club that is not found selects the first item, which is the NA placeholder when
			// the list is empty.
			mPicker.selectItem(CLUB, 0);
		}
		
		mPicker.layout(0, 0, 0, 0);
	}
	
	private void bindTeeShotResults() {
		mPicker.removeAllItemsFromComponent(TEESHOT);
		
		HoleStats holeStats = HoleStats.find(mPlayerIndex);
		// Holes of par 3 or lower get no tee shot results, which leaves the TEESHOT column empty.
		if(holeStats.getPar() > 3)
		{
			mTeeShotResults = TeeShotResult.findAll();
		
			for(TeeShotResult item : mTeeShotResults) {
				mPicker.addItem(TEESHOT, new PickerItem(getApplicationContext(),
						"", item.getId(), getIconId(item.getId()), false));
			}
			
			int teeShotResultId;
			
			// A new hole preselects result id 2, the id that getIconId shows with the hit icon.
			if(this.mFirstAppearance) {
				teeShotResultId = 2;
			} else {
				teeShotResultId = mPlayerScore.getHoleScore().getTeeShotResult();
			}
			
			int selectedTeeShotResultIndex = TeeShotResult.indexOfValue(mTeeShotResults, teeShotResultId);
			mPicker.selectItem(TEESHOT, selectedTeeShotResultIndex);
			mPicker.layout(0, 0, 0, 0);
		}
	}
	
	private void bindSandShots() {
		int putts = mPicker.getSelectedItemIndex(PUTTS);
		int strokes = mPicker.getSelectedItemIndex(SCORE);
		int sandShots = mPicker.getSelectedItemIndex(SAND);
		
		// A column with no selection takes the saved count on its first bind and 0 after that.
		if(sandShots == -1) {
        	if(loadSandShotsFromSavedRoundOnce) {
        		sandShots = mPlayerScore.getHoleScore().getSandShots();
        		
        		loadSandShotsFromSavedRoundOnce = false;
        	} else {
        		sandShots = 0;
        	}
        }
		
		// Sand shots range from 0 to the score index minus putts minus 1, floored at 0; for
		// example, score index 6 with 2 putts gives items 0 to 3.
		int strokesRemaining = strokes - putts - 1;
		
		if(strokesRemaining < 0) {
			strokesRemaining = 0;
		}
		
		mPicker.removeAllItemsFromComponent(SAND);
		
		if(strokesRemaining == 0) {
			mPicker.addItem(SAND, new PickerItem(getApplicationContext(), "", 0, 0, true));
		} else {
			for(int i = 0; i < strokesRemaining + 1; i++) {
				mPicker.addItem(SAND, new PickerItem(getApplicationContext(), "", i, 0, true));
			}
		}
		
		// A kept count above the new range is clamped to the last item.
		if(sandShots >= mPicker.getItemCount(SAND)) {
			sandShots = mPicker.getItemCount(SAND) - 1;
		}
		
		mPicker.selectItem(SAND, sandShots);
		
		mPicker.layout(0, 0, 0, 0);
	}
	
	private void bindPenaltyShots() {
		int putts = mPicker.getSelectedItemIndex(PUTTS);
		int strokes = mPicker.getSelectedItemIndex(SCORE);
		int penaltyShots = mPicker.getSelectedItemIndex(PENALTY);
		
		if(penaltyShots == -1) {
        	if(loadPenaltyShotsFromSavedRoundOnce) {
        		penaltyShots = mPlayerScore.getHoleScore().getPenaltyShots();
        		
        		loadPenaltyShotsFromSavedRoundOnce = false;
        	} else {
        		penaltyShots = 0;
        	}
        }
		
		// Penalty shots set aside one stroke more than sand shots, so score index 6 with 2 putts
		// gives items 0 to 2.
		int strokesRemaining = strokes - putts - 2;
		
		if(strokesRemaining < 0) {
			strokesRemaining = 0;
		}
		
		mPicker.removeAllItemsFromComponent(PENALTY);
		
		if(strokesRemaining == 0) {
			mPicker.addItem(PENALTY, new PickerItem(getApplicationContext(), "", 0, 0, true));
		} else {
			for(int i = 0; i <= strokesRemaining; i++) {
				mPicker.addItem(PENALTY, new PickerItem(getApplicationContext(), "", i, 0, true));
			}
		}
		
		if(penaltyShots >= mPicker.getItemCount(PENALTY)) {
			penaltyShots = mPicker.getItemCount(PENALTY) - 1;
		}
		
		mPicker.selectItem(PENALTY, penaltyShots);
		
		mPicker.layout(0, 0, 0, 0);
	}
	
	/**
	 * Maps tee shot result ids 0 to 4 to their drawables; any other id gets 0, which is passed to
	 * PickerItem as the icon.
	 */
	private int getIconId(int teeShotResultId) {
		switch(teeShotResultId) {
		case 0:
			return R.drawable.score_select_short;
		case 1:
			return R.drawable.score_select_left;
		case 2:
			return R.drawable.score_select_hit;
	    case 3:
	    	return R.drawable.score_select_right;
		case 4:
			return R.drawable.score_select_long;
		default:
			return 0;
		}
	}
	
}
