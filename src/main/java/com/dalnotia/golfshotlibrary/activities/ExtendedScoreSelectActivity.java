/*
 * Each of the four choices lives in one column of a PickerView, addressed by the CLUB, TEESHOT,
 * SAND and PENALTY constants. bindScreen loads the current hole and this player's score and fills
 * every column from the stored values. Save writes the selected values inside one database
 * transaction through PlayerScore, then closes with a crossfade. The tee-shot result column is
 * filled and saved only on holes with par above 3. The firstAppearance flag makes the club column
 * ignore the stored club and fall back to a default.
 */
package com.dalnotia.golfshotlibrary.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dalnotia.golfshot.R;
import com.dalnotia.golfshotlibrary.interop.Core;
import com.dalnotia.golfshotlibrary.layout.HoleStatHelper;
import com.dalnotia.golfshotlibrary.layout.UIHelpers;
import com.dalnotia.golfshotlibrary.models.Club;
import com.dalnotia.golfshotlibrary.models.EventLog;
import com.dalnotia.golfshotlibrary.models.Hole;
import com.dalnotia.golfshotlibrary.models.HoleStats;
import com.dalnotia.golfshotlibrary.models.PlayerScore;
import com.dalnotia.golfshotlibrary.models.Round;
import com.dalnotia.golfshotlibrary.models.TeeShotResult;
import com.dalnotia.golfshotlibrary.views.PickerItem;
import com.dalnotia.golfshotlibrary.views.PickerView;
import com.dalnotia.golfshotlibrary.views.PickerViewListener;

import java.util.List;

/**
 * Lets the player pick the tee shot club, tee shot result, sand shots and penalty shots for the current hole.
 */
public class ExtendedScoreSelectActivity extends BaseActivity {

	private static final String PLAYER_INDEX = "playerIndex";
	private static final String FIRST_APPEARANCE = "firstAppearance";

    /**
     * These are column indexes into mPicker, matching the order in which onCreate adds the four
     * components.
     */
    private static final int CLUB = 0;
    private static final int TEESHOT = 1;
    private static final int SAND = 2;
    private static final int PENALTY = 3;

    /**
     * playerIndex selects whose score is edited. firstAppearance set to true makes bindClubs skip
     * the stored club and preselect a default.
     */
    public static Intent createIntent(final Context context, final int playerIndex, final boolean firstAppearance) {
        Intent intent = new Intent(context, ExtendedScoreSelectActivity.class);
        intent.putExtra(PLAYER_INDEX, playerIndex);
        intent.putExtra(FIRST_APPEARANCE, firstAppearance);
        return intent;
    }

    private int mPlayerIndex;
    private boolean mFirstAppearance;
    private Hole mHole;
    private PlayerScore mPlayerScore;

    private ViewGroup mInputsLayout;
    private TextView mNameTextView;
    private TextView mEditMode;
    private PickerView mPicker;
    private Button mSaveButton;
    private TextView mStableford;

    private List<Club> mClubs;
    private List<TeeShotResult> mTeeShotResults;
    private boolean mIsBinding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.extended_score_select);

        mPlayerIndex = getIntent().getIntExtra(PLAYER_INDEX, 0);
        mFirstAppearance = getIntent().getBooleanExtra(FIRST_APPEARANCE, false);

        mInputsLayout = (ViewGroup)findViewById(R.id.InputsRelativeLayout);

        mNameTextView = (TextView)findViewById(R.id.NameTextView);
        mSaveButton = (Button)findViewById(R.id.SaveButton);

        mEditMode = (TextView)findViewById(R.id.EditMode);

        mPicker = new PickerView(getApplicationContext());
        // One component is added for each column constant, so every index from CLUB to PENALTY has
        // a component.
        mPicker.addComponent();
        mPicker.addComponent();
        mPicker.addComponent();
        mPicker.addComponent();
        mPicker.setListener(onSelect);
        // -1 and -2 are ViewGroup.LayoutParams MATCH_PARENT and WRAP_CONTENT, so the picker fills
        // the width and wraps its height.
        mInputsLayout.addView(mPicker, -1, -2);

        mStableford = (TextView)this.findViewById(R.id.Stableford);

        mSaveButton.setOnClickListener(onSaveClicked);

        // This runs last because the bind methods use mPicker and the views found above.
        bindScreen();
    }

    @Override
    protected void onResume() {
        super.onResume();

        EventLog.logPageView(getClass());
    }

    /**
     * Each of the four bind calls clears and refills its own column; the sand and penalty binds
     * depend on strokes and putts read from mPlayerScore here.
     */
    private void bindScreen() {
        mHole = Hole.findCurrent();

        HoleStatHelper.bindHoleStatsInfo(findViewById(R.id.RootLayout), mPlayerIndex);

        mPlayerScore = PlayerScore.findByPlayerIndex(mPlayerIndex);
        mEditMode.setVisibility(Round.getIsInEditMode() ? View.VISIBLE : View.INVISIBLE);
        mNameTextView.setText(mPlayerScore.getPlayer().getDisplayName());

        if (mHole.getIsStableford()) {
        	mStableford.setVisibility(View.VISIBLE);
        } else {
        	mStableford.setVisibility(View.INVISIBLE);
        }

        bindClubs();
        bindTeeShotResults();
        bindSandShots();
        bindPenaltyShots();
    }

    private void bindClubs() {
        mPicker.removeAllItemsFromComponent(CLUB);
        mClubs = Club.findActive();

        int value = mPlayerScore.getHoleScore().getTeeShotClub();
        // The stored club is reinserted only when it is missing from the active list and this is
        // not the first appearance.
        if (Club.indexOfValue(mClubs, value) == -1 && !mFirstAppearance) {
            // The selected club is no longer active; add it back into the mClubs list in id order.
            Club club = Club.findById(value);
            // If no club has the stored id, nothing is added and the default selection below
            // applies.
            if (club != null) {
	            Boolean added = false;
	            // For example, ids 1, 3, 5 with a stored id of 4 become 1, 3, 4, 5; a stored id
	            // larger than all of them is appended by the check after the loop.
	            for (int i = 0; i < mClubs.size(); i++) {
	                Club c = mClubs.get(i);
	                if (c.getId() > value) {
	                    mClubs.add(i, club);
	                    added = true;
	                    break;
	                }
	            }
	            if (!added) {
	                mClubs.add(club);
	            }
            }
        }

        for (Club item : mClubs) {
            mPicker.addItem(CLUB, new PickerItem(getApplicationContext(), item.getShortName(), item.getId(), 0, false));
        }

        int index = Club.indexOfValue(mClubs, value);
        // Otherwise a hole with par above 3 selects the first club and any other hole the middle
        // one; with 9 clubs, 9 / 2 picks index 4.
        if (index != -1 && !mFirstAppearance) {
            mPicker.selectItem(CLUB, index);
        } else {
        	if (HoleStats.find(mPlayerIndex).getPar() > 3) {
        		mPicker.selectItem(CLUB, 0);
        	} else {
	            mPicker.selectItem(CLUB, mClubs.size() / 2);
        	}
        }

        mPicker.layout(0, 0, 0, 0);
    }  

    private void bindTeeShotResults() {
        mPicker.removeAllItemsFromComponent(TEESHOT);

        // On par 3 or lower the column is only cleared, and the Save handler skips the tee-shot
        // result under the same par test.
        if (HoleStats.find(mPlayerIndex).getPar() > 3) {
        	mTeeShotResults = TeeShotResult.findAll();

        	for (TeeShotResult item : mTeeShotResults) {
        		mPicker.addItem(TEESHOT, new PickerItem(getApplicationContext(), item.getName(), item.getId(), getIconId(item.getId()), false));
        	}

        	int value = mPlayerScore.getHoleScore().getTeeShotResult();
        	int index = TeeShotResult.indexOfValue(mTeeShotResults, value);
        	mPicker.selectItem(TEESHOT, index);

        	mPicker.layout(0, 0, 0, 0);
        }
    }

    /**
     * The stored sand shots are read only on the first bind. Later binds keep the current
     * selection, or use 0 when nothing is selected.
     */
    private boolean loadSandShotsFromSavedRoundOnce = true;

    private void bindSandShots() {
        int putts = mPlayerScore.getHoleScore().getPutts();
        int score = mPlayerScore.getHoleScore().getStrokes();

        // The selected index doubles as the sand-shot count, since item i carries value i.
        int sandShots = mPicker.getSelectedItemIndex(SAND);
        if (sandShots == -1) {
            if (loadSandShotsFromSavedRoundOnce) {
                sandShots = mPlayerScore.getHoleScore().getSandShots();
                loadSandShotsFromSavedRoundOnce = false;
            } else {
                sandShots = 0;
            }
        }

        // For example, 6 strokes and 2 putts give 3, so items 0 to 3 are offered. Fewer strokes
        // than putts plus one clamp to 0.
        int sandCount = score - putts - 1;
        if (sandCount < 0) { sandCount = 0; }

        mPicker.removeAllItemsFromComponent(SAND);

        // Even with no room a single 0 item is added, so the column always has something to
        // select.
        if (sandCount == 0) {
            mPicker.addItem(SAND, new PickerItem(getApplicationContext(), "", 0, 0, true));
        }
        else {
            for (int i = 0; i < sandCount + 1; i++) {
                mPicker.addItem(SAND, new PickerItem(getApplicationContext(), "", i, 0, true));
            }
        }

        // A previous choice above the new maximum is clamped to the last item, so 3 with only
        // items 0 and 1 becomes 1.
        if (sandShots >= mPicker.getItemCount(SAND)) {
            sandShots = mPicker.getItemCount(SAND) - 1;
        }

        mPicker.selectItem(SAND, sandShots);

        mPicker.layout(0, 0, 0, 0);
    }

    /**
     * Works like the sand flag: the stored penalty shots are read only on the first bind.
     */
    private boolean loadPenaltyShotsFromSavedRoundOnce = true;

    private void bindPenaltyShots() {
        int putts = mPlayerScore.getHoleScore().getPutts();
        int score = mPlayerScore.getHoleScore().getStrokes();

        int penaltyShots = mPicker.getSelectedItemIndex(PENALTY);
        if (penaltyShots == -1) {
            if (loadPenaltyShotsFromSavedRoundOnce) {
                penaltyShots = mPlayerScore.getHoleScore().getPenaltyShots();
                loadPenaltyShotsFromSavedRoundOnce = false;
            } else {
                penaltyShots = 0;
            }
        }

        // For example, 6 strokes and 2 putts give 2, offering items 0 to 2. The result is clamped
        // at 0 as for sand.
        int penaltyCount = score - putts - 2;
        if (penaltyCount < 0) { penaltyCount = 0; }

        mPicker.removeAllItemsFromComponent(PENALTY);

        if (penaltyCount == 0) {
            mPicker.addItem(PENALTY, new PickerItem(getApplicationContext(), "", 0, 0, true));
        }
        else {
            for (int i = 0; i <= penaltyCount; i++) {
                mPicker.addItem(PENALTY, new PickerItem(getApplicationContext(), "", i, 0, true));
            }
        }

        if (penaltyShots >= mPicker.getItemCount(PENALTY)) {
            penaltyShots = mPicker.getItemCount(PENALTY) - 1;
        }

        mPicker.selectItem(PENALTY, penaltyShots);

        mPicker.layout(0, 0, 0, 0);
    }


    /**
     * Maps tee-shot result ids 1, 2 and 3 to the left, hit and right icons; any other id gets 0.
     */
    private int getIconId(int teeShotResultId){
        switch (teeShotResultId){
            case 1: return R.drawable.score_select_left;
            case 2: return R.drawable.score_select_hit;
            case 3: return R.drawable.score_select_right;
            default: return 0;
        }
    }

	private View.OnClickListener onSaveClicked = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// The writes are grouped between one begin and one matching end call, which must stay
			// paired.
			Core.beginDatabaseTransaction();
			// The club column's index maps into mClubs because bindClubs added the items in mClubs
			// order.
			PlayerScore.setTeeShotClub(mPlayerIndex, mClubs.get(mPicker.getSelectedItemIndex(CLUB)).getId());
			if (HoleStats.find(mPlayerIndex).getPar() > 3) {
				PlayerScore.setTeeShotResult(mPlayerIndex, mTeeShotResults.get(mPicker.getSelectedItemIndex(TEESHOT)).getId());
			}
			// The selected indexes are saved directly as counts, since item i in the sand and
			// penalty columns has value i.
			int sandShots = mPicker.getSelectedItemIndex(SAND);
	        PlayerScore.setSandShots(mPlayerIndex, sandShots);
	        PlayerScore.setPenaltyShots(mPlayerIndex, mPicker.getSelectedItemIndex(PENALTY));
			Core.endDatabaseTransaction();

            finish();
            // Crossfade out of this screen.
            UIHelpers.safeOverridePendingTransition(
                    ExtendedScoreSelectActivity.this, android.R.anim.fade_in, android.R.anim.fade_out
            );
		}
	};

	private PickerViewListener onSelect = new PickerViewListener() {
		@Override
		public void onItemSelected(PickerView pickerView, int componentIndex, int itemIndex) {
			if (!mIsBinding) {
				mIsBinding = true;
				mIsBinding = false;
			}
		}
	};

}
