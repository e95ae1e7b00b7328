/*
 * Shows the score summary for the current hole: one score box per player, with averages and a
 * profile photo for the first player, plus course and tee names and par and handicap info, all
 * rebuilt by bindScreen on each resume. The back and forward handlers ask HoleNavigationHelper for
 * the target screen's intent and whether to close this one, and swipes in edit mode or the lite
 * app reuse those same handlers. A drop-down menu slides the content down by its own height and is
 * closed by the overlay or on resume. Shot tracking either hands off to the GPS or aerial screen,
 * or shows a three-column picker whose positions are mapped back to a club, a tee shot result and
 * a distance of 1 to 499 and saved as a Shot inside a database transaction. Location updates
 * arrive only between onResume and onPause and only refresh the GPS status menu item.
 */
package com.dalnotia.golfshotlibrary.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnotia.golfshot.R;
import com.dalnotia.golfshotlibrary.interop.Core;
import com.dalnotia.golfshotlibrary.layout.HoleNavigationHelper;
import com.dalnotia.golfshotlibrary.layout.HoleStatHelper;
import com.dalnotia.golfshotlibrary.layout.MenuHelper;
import com.dalnotia.golfshotlibrary.layout.PlayerScoreboxHelper;
import com.dalnotia.golfshotlibrary.layout.UIHelpers;
import com.dalnotia.golfshotlibrary.models.Club;
import com.dalnotia.golfshotlibrary.models.EventLog;
import com.dalnotia.golfshotlibrary.models.Hole;
import com.dalnotia.golfshotlibrary.models.HoleScoreStats;
import com.dalnotia.golfshotlibrary.models.HoleStats;
import com.dalnotia.golfshotlibrary.models.Player;
import com.dalnotia.golfshotlibrary.models.PlayerScore;
import com.dalnotia.golfshotlibrary.models.Round;
import com.dalnotia.golfshotlibrary.models.Settings;
import com.dalnotia.golfshotlibrary.models.Shot;
import com.dalnotia.golfshotlibrary.models.TeeShotResult;
import com.dalnotia.golfshotlibrary.utility.GolfshotGPSApplication;
import com.dalnotia.golfshotlibrary.utility.L;
import com.dalnotia.golfshotlibrary.utility.ProfilePhotoHelper;
import com.dalnotia.golfshotlibrary.utility.ProfilePhotoHelperDelegate;
import com.dalnotia.golfshotlibrary.utility.ProfilePhotoLoader;
import com.dalnotia.golfshotlibrary.views.PickerItem;
import com.dalnotia.golfshotlibrary.views.PickerView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class HoleSummaryActivity extends BaseFragmentActivity implements LocationListener, View.OnTouchListener, ProfilePhotoHelperDelegate {

    /**
     * Placeholder score box from the layout. Its layout params are reused for every inflated box.
     * After the first bind the view is removed from its parent and this field is set to null.
     */
    private View mDefaultPlayerScoreBox;
    /**
     * Layout params applied to each player score box. They are read from the placeholder once and
     * kept for later rebinds in this instance.
     */
    private ViewGroup.LayoutParams mDefaultLayoutParams;
    /**
     * Back button handler, also run by a rightward swipe. HoleNavigationHelper picks the target
     * intent from the score state and whether this is the first hole, and separately decides
     * whether this screen closes. With GPS enabled in settings the switch plays no animation;
     * otherwise it slides in from the left.
     */
    private View.OnClickListener onPreviousClicked = new View.OnClickListener() {
        public void onClick(View arg0) {
            Intent intent = HoleNavigationHelper.movePrevious(
                    getApplicationContext(),
                    HoleNavigationHelper.STATE_SCORE,
                    mHole.getIsFirst());
            startActivity(intent);
            if (HoleNavigationHelper.closeAfterMovePrevious(
                    getApplicationContext(),
                    HoleNavigationHelper.STATE_SCORE,
                    mHole.getIsFirst())) {
                finish();
            }
            if (Settings.find().getEnableGPS()) {
                UIHelpers.safeOverridePendingTransition(HoleSummaryActivity.this, 0, 0);
            } else {
                UIHelpers.safeOverridePendingTransition(HoleSummaryActivity.this, R.anim.slide_in_left_fast,
                        R.anim.slide_out_right_fast);
            }
        }
    };
    /**
     * Forward counterpart of onPreviousClicked, keyed on whether this is the last hole. It always
     * uses the right-to-left slide, whatever the GPS setting.
     */
    private View.OnClickListener onNextClicked = new View.OnClickListener() {
        public void onClick(View arg0) {
            Intent intent = HoleNavigationHelper.moveNext(
                    getApplicationContext(),
                    HoleNavigationHelper.STATE_SCORE,
                    mHole.getIsLast());
            startActivity(intent);
            if (HoleNavigationHelper.closeAfterMoveNext(
                    getApplicationContext(),
                    HoleNavigationHelper.STATE_SCORE,
                    mHole.getIsLast())) {
                finish();
            }
            UIHelpers.safeOverridePendingTransition(HoleSummaryActivity.this, R.anim.slide_in_right_fast, R.anim.slide_out_left_fast);
        }
    };
    /**
     * Opens score entry for the tapped player box. The box's tag must hold the player's index as
     * an Integer, since the cast fails on any other tag. The box's CoverView is made visible
     * before the score screen starts.
     */
    private View.OnClickListener onItemClicked = new View.OnClickListener() {
        public void onClick(View view) {
            view.findViewById(R.id.CoverView).setVisibility(View.VISIBLE);
            Integer playerIndex = (Integer) view.getTag();
            Intent intent = ScoreSelectActivity.createIntent(getApplicationContext(), playerIndex);
            startActivity(intent);
        }
    };
    /**
     * Switches to the aerial map. The aerial flag is set in HoleNavigationHelper before the map
     * starts, this screen finishes, and no transition animation is played.
     */
    private View.OnClickListener onAerialClicked = new View.OnClickListener() {
        public void onClick(View arg0) {
            HoleNavigationHelper.setAerialMode(true);
            Intent intent = AerialMapActivity.createIntent(getApplicationContext());
            startActivity(intent);
            finish();
            UIHelpers.safeOverridePendingTransition(HoleSummaryActivity.this, 0, 0);
        }
    };
    private View.OnClickListener onGPSClicked = new View.OnClickListener() {
        public void onClick(View arg0) {
            // The aerial flag is cleared whichever screen opens next.
            HoleNavigationHelper.setAerialMode(false);
            // if it is lite app, show the GPS ad screen
            Intent intent;
            if (Core.isLiteApp()) {
                intent = GPSAdActivity.createIntent(HoleSummaryActivity.this);
            }
            // if it is regular app, launch the GPS class
            else {
                intent = GPSActivity.createIntent(getApplicationContext());
            }
            startActivity(intent);
            finish();
            UIHelpers.safeOverridePendingTransition(HoleSummaryActivity.this, 0, 0);
        }
    };
    /**
     * Starts shot tracking, either from the drop-down button or from startSwingTracking, which
     * passes a null view that is never read. The drop-down menu is closed at once, without
     * animation, before either path runs.
     */
    private View.OnClickListener onTrackShotClicked = new View.OnClickListener() {
        public void onClick(View v) {
            hideDropDownMenu(false);
            if (HoleNavigationHelper.isGPSOrAerialInUse()) {
                // With the hole's GPS or aerial screen in use, shot tracking is handed to that
                // screen with the ForShotTracking flag, and this screen closes. Otherwise the
                // picker below is used.
                Intent intent = HoleNavigationHelper.movePrevious(
                        getApplicationContext(),
                        HoleNavigationHelper.STATE_SCORE,
                        mHole.getIsFirst());
                intent.putExtra("ForShotTracking", true);
                startActivity(intent);
                finish();
                UIHelpers.safeOverridePendingTransition(HoleSummaryActivity.this, 0, 0);
            } else {
                // The picker replaces the content: the score buttons bar and the content are
                // hidden and the options menu is disabled. onSaveClicked and onDontSaveClicked
                // restore exactly these views and re-enable the menu.
                mScorecardButtonsRelativeLayout.setVisibility(View.INVISIBLE);
                disableMenu();
                mShotTrackRelativeLayout.setVisibility(View.VISIBLE);
                mContentLayout.setVisibility(View.INVISIBLE);
                mPicker.setVisibility(View.VISIBLE);

                // Place the picker between the shot track bar and the buttons bar by hand.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mPicker.getLayoutParams();
                params.addRule(RelativeLayout.BELOW, R.id.ShotTrackRelativeLayout);
                params.addRule(RelativeLayout.ABOVE, R.id.ScorecardButtonsRelativeLayout);
                // A negative margin of nine density-independent pixels pulls the picker up under
                // the shot track bar. At density 1.5 this is -13.5, which the int cast truncates
                // to -13.
                int margin = (int) (-9 * getResources().getDisplayMetrics().density);
                params.setMargins(0, margin, 0, 0);
                mPicker.setLayoutParams(params);


                // The three columns are added only while the picker has none, so the club, result
                // and distance lists are built once per activity and kept for later shot tracks.
                // The add order fixes the CLUB, LOCATION and DISTANCE indexes 0, 1 and 2.
                if (mPicker.getComponentCount() == 0) {
                    mPicker.addComponent(Core.string(R.string.Club));
                    mPicker.addComponent(Core.string(R.string.Track));
                    mPicker.addComponent(Core.string(R.string.Distance));
                    bindClubs();
                    bindShotLocation();
                    bindDistance();
                }
                // The current hole is re-read and the score boxes are rebuilt even though the
                // content is hidden.
                bindScreen();
            }
        }
    };
    /**
     * Opens the drop-down menu by sliding the content down by the menu's measured height over 150
     * ms. The menu becomes visible when the animation starts. At the end the animation is cleared
     * and the content's margins are set so it stays shifted: a 200-pixel menu gives a top margin
     * of 200 and a bottom margin of -200. The overlay is then shown to catch taps outside the
     * menu.
     */
    private View.OnClickListener onShowDropDownMenu = new View.OnClickListener() {
        public void onClick(View v) {
            TranslateAnimation translate = new TranslateAnimation(0, 0, 0, mDropDownMenuLayout.getHeight());
            translate.setDuration(150);
            translate.setFillAfter(false);
            translate.setFillBefore(false);
            translate.setInterpolator(new DecelerateInterpolator());
            translate.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                    mDropDownMenuLayout.setVisibility(View.VISIBLE);
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                    mContentLayout.clearAnimation();
                    mOverlayView.setVisibility(View.VISIBLE);

                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mContentLayout.getLayoutParams();
                    params.topMargin = mDropDownMenuLayout.getHeight();
                    params.bottomMargin = -mDropDownMenuLayout.getHeight();
                }
            });
            mContentLayout.startAnimation(translate);
        }
    };
    /**
     * Taps on the overlay outside the menu close it with the 150 ms animation.
     */
    private View.OnClickListener onClickedOutsideDropdown = new View.OnClickListener() {
        public void onClick(View v) {
            hideDropDownMenu(true);
        }
    };
    private View.OnClickListener onTakePhotoClicked = new View.OnClickListener() {
        public void onClick(View v) {
            Intent intent = PhotoCapture.createIntent(HoleSummaryActivity.this);
            startActivity(intent);
        }
    };
    private View.OnClickListener onAddNoteClicked = new View.OnClickListener() {
        public void onClick(View v) {
            // The hole number is read fresh from Hole.findCurrent rather than from mHole.
            Intent intent = HoleNotesActivity.createIntent(HoleSummaryActivity.this, com.dalnotia.golfshotlibrary.models.Hole.findCurrent().getHoleNumber());
            startActivity(intent);
        }
    };
    private View.OnClickListener onShowScorecardClicked = new View.OnClickListener() {
        public void onClick(View v) {
            Intent intent = ScorecardActivity.createIntent(HoleSummaryActivity.this);
            startActivity(intent);
        }
    };
    private View.OnClickListener onClubAveragesClicked = new View.OnClickListener() {
        public void onClick(View v) {
            Intent intent = ClubAveragesActivity.createIntent(HoleSummaryActivity.this);
            startActivity(intent);
        }
    };
    private View.OnClickListener onTrackingHistoryClicked = new View.OnClickListener() {
        public void onClick(View v) {
            Intent intent = TrackingHistoryActivity.createIntent(HoleSummaryActivity.this);
            startActivity(intent);
        }
    };
    /**
     * Saves the picked shot and returns to the score view. Picker positions are mapped back
     * through Club.findActive and TeeShotResult.findAll, the same lists that bindClubs and
     * bindShotLocation iterated, so their order must match the picker rows. The distance row at
     * index k stands for k + 1 yards: index 149 gives 150.
     */
    private View.OnClickListener onSaveClicked = new View.OnClickListener() {
        public void onClick(View v) {
            mScorecardButtonsRelativeLayout.setVisibility(View.VISIBLE);
            enableMenu();
            mShotTrackRelativeLayout.setVisibility(View.INVISIBLE);
            mContentLayout.setVisibility(View.VISIBLE);
            mPicker.setVisibility(View.GONE);
            mShotDistance = mPicker.getSelectedItemIndex(DISTANCE) + 1;
            int club = ((Club) com.dalnotia.golfshotlibrary.models.Club.findActive().get(mPicker.getSelectedItemIndex(CLUB))).getId();
            int direction = ((TeeShotResult) com.dalnotia.golfshotlibrary.models.TeeShotResult.findAll().get(mPicker.getSelectedItemIndex(LOCATION))).getId();

            // If no tee shot has been recorded on this hole yet, use this shot as the tee shot.
            if (!PlayerScore.findByPlayerIndex(0).getHoleScore().getHasTeeShotResult()) {
                // Only player index 0 gets the tee shot club and result.
                PlayerScore.setTeeShotClub(0, club);
                PlayerScore.setTeeShotResult(0, direction);
            }

            // The shot is written between the begin and end of a database transaction. The tee
            // shot update above runs before it and outside it.
            Core.beginDatabaseTransaction();
            Shot.addShot(
                    club,
                    direction,
                    mShotDistance,
                    new Location(""),
                    new Location(""));
            Core.endDatabaseTransaction();
            // The confirmation dialog reads mShotDistance, so that field must be set earlier in
            // this handler.
            displayDistanceDialog(club, direction);
        }
    };
    /**
     * Undoes the view changes made by onTrackShotClicked and writes nothing.
     */
    private View.OnClickListener onDontSaveClicked = new View.OnClickListener() {
        public void onClick(View v) {
            mScorecardButtonsRelativeLayout.setVisibility(View.VISIBLE);
            enableMenu();
            mShotTrackRelativeLayout.setVisibility(View.INVISIBLE);
            mContentLayout.setVisibility(View.VISIBLE);
            mPicker.setVisibility(View.GONE);
        }
    };
    static View cachedView = null;
    /**
     * Layout params kept across instances as a fallback for when an instance's placeholder gives
     * none. bindScreen stores the instance's params here after each bind.
     */
    static ViewGroup.LayoutParams cachedDefaultLayoutParams = null;
    /**
     * Picker column indexes. They match the order in which onTrackShotClicked adds the Club, Track
     * and Distance columns.
     */
    private static final int CLUB = 0;
    private static final int LOCATION = 1;
    private static final int DISTANCE = 2;
    /**
     * Profile photo URIs of the non-first players, keyed by email and shared by all instances.
     * Reads here lock the table, and the table is handed to each ProfilePhotoLoader.
     */
    static Hashtable<String, Uri> ProfilePhotoCache = new Hashtable<String, Uri>();
    private ImageView mImageViewBg;
    private LinearLayout mPlayerScoreLayout;
    private ImageButton mPreviousButton;
    private ImageButton mNextButton;
    private Button mAerialButton;
    private Button mGPSButton;
    private TextView mEditMode;
    private TextView mStableford;
    private TextView mHoleNumber0;
    private TextView mHoleNumber1;
    private TextView mHoleNumber2;
    private TextView mParAndHandicapTextView;
    private FrameLayout mHoleFrameLayout;
    private TextView mGolfCourseNameTextView;
    private TextView mTeeboxNameTextView;
    private View mOverlayView;
    private LinearLayout mDropDownMenuLayout;
    private ImageView mTrackShotButton;
    private ImageView mTakePhotoButton;
    private ImageView mAddNoteButton;
    private ImageView mScorecardButton;
    private Button mClubAveragesButton;
    private Button mTrackingHistoryButton;
    private RelativeLayout mContentLayout;
    private Button mSaveButton;
    private Button mDontSaveButton;
    private PickerView mPicker;
    private RelativeLayout mScorecardButtonsRelativeLayout;
    private View mShotTrackRelativeLayout;
    private Menu mMenu;
    /**
     * Yards of the last saved shot. It is set in onSaveClicked and shown by displayDistanceDialog.
     */
    private int mShotDistance;
    /**
     * Current hole, reloaded by each bindScreen. The navigation and tracking handlers and the page
     * view log in onResume read it, so it is null until the first bind in onResume.
     */
    private Hole mHole;
    /**
     * Raw screen coordinates of the last touch down, used by onTouchEvent to measure a swipe at
     * touch up.
     */
    private float initialX = 0, initialY = 0; // For Touch
    private float currentX = 0, currentY = 0; // For Touch
    /**
     * Swipe distance. It is non-zero only between a touch up and the next down or move.
     */
    private float deltaX = 0, deltaY = 0; // For Touch

    public HoleSummaryActivity() {
    }

    /**
     * Builds the explicit intent that opens this screen; it carries no extras.
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, HoleSummaryActivity.class);
        return intent;
    }

    @SuppressLint("DefaultLocale")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hole_summary, false);
        // Touches on the content view are passed to onTouch.
        getContentView().setOnTouchListener(this);

        mImageViewBg = (ImageView) findViewById(R.id.BackgroundImageView);
        mDefaultPlayerScoreBox = findViewById(R.id.DefaultPlayerScoreBox);
        mPlayerScoreLayout = (LinearLayout) findViewById(R.id.PlayerScoreLayout);
        mPreviousButton = (ImageButton) findViewById(R.id.PreviousButton);
        mNextButton = (ImageButton) findViewById(R.id.NextButton);
        mAerialButton = (Button) findViewById(R.id.AerialButton);
        mGPSButton = (Button) findViewById(R.id.GPSButton);
        mEditMode = (TextView) findViewById(R.id.EditMode);
        mStableford = (TextView) findViewById(R.id.Stableford);
        mHoleNumber0 = (TextView) findViewById(R.id.HoleNumberTextView0);
        mHoleNumber1 = (TextView) findViewById(R.id.HoleNumberTextView1);
        mHoleNumber2 = (TextView) findViewById(R.id.HoleNumberTextView2);
        mParAndHandicapTextView = (TextView) findViewById(R.id.ParAndHandicapTextView);
        mHoleFrameLayout = (FrameLayout) findViewById(R.id.HoleFrameLayout);
        mGolfCourseNameTextView = (TextView) findViewById(R.id.GolfCourseNameTextView);
        mTeeboxNameTextView = (TextView) findViewById(R.id.TeeboxNameTextView);
        mOverlayView = findViewById(R.id.OverlayView);
        mDropDownMenuLayout = (LinearLayout) findViewById(R.id.DropDownMenuLayout);
        mTrackShotButton = (ImageView) findViewById(R.id.TrackShotButton);
        mTakePhotoButton = (ImageView) findViewById(R.id.TakePhotoButton);
        mAddNoteButton = (ImageView) findViewById(R.id.AddNoteButton);
        mScorecardButton = (ImageView) findViewById(R.id.ShowScorecardButton);
        mClubAveragesButton = (Button) findViewById(R.id.ClubAveragesButton);
        mTrackingHistoryButton = (Button) findViewById(R.id.TrackingHistoryButton);
        mContentLayout = (RelativeLayout) findViewById(R.id.ContentLayout);
        mSaveButton = (Button) findViewById(R.id.SaveButton);
        mDontSaveButton = (Button) findViewById(R.id.DontSaveButton);
        mPicker = (PickerView) findViewById(R.id.InputPickerView);
        mShotTrackRelativeLayout = findViewById(R.id.ShotTrackRelativeLayout);
        mScorecardButtonsRelativeLayout = (RelativeLayout) findViewById(R.id.ScorecardButtonsRelativeLayout);

        mPreviousButton.setOnClickListener(onPreviousClicked);
        mNextButton.setOnClickListener(onNextClicked);
        mAerialButton.setOnClickListener(onAerialClicked);
        mGPSButton.setOnClickListener(onGPSClicked);
        mHoleFrameLayout.setOnClickListener(onShowDropDownMenu);
        mSaveButton.setOnClickListener(onSaveClicked);
        mDontSaveButton.setOnClickListener(onDontSaveClicked);
        mOverlayView.setOnClickListener(onClickedOutsideDropdown);
        mTrackShotButton.setOnClickListener(onTrackShotClicked);
        mTakePhotoButton.setOnClickListener(onTakePhotoClicked);
        mAddNoteButton.setOnClickListener(onAddNoteClicked);
        mScorecardButton.setOnClickListener(onShowScorecardClicked);
        mClubAveragesButton.setOnClickListener(onClubAveragesClicked);
        mTrackingHistoryButton.setOnClickListener(onTrackingHistoryClicked);

        // The GPS and aerial buttons are each shown only when HoleNavigationHelper reports that
        // view in use; otherwise they are removed from the layout.
        mGPSButton.setVisibility((HoleNavigationHelper.isGPSInUse()) ? View.VISIBLE : View.GONE);
        mAerialButton.setVisibility((HoleNavigationHelper.isAerialInUse()) ? View.VISIBLE : View.GONE);
        // The aerial label is upper-cased with the default locale, which the DefaultLocale lint
        // suppression on this method allows.
        mAerialButton.setText(mAerialButton.getText().toString().toUpperCase());

        RelativeLayout buttonsBar = (RelativeLayout) findViewById(R.id.ScorecardButtonsRelativeLayout);
        // An alpha of 178 out of 255 makes the buttons bar background about 70 percent opaque.
        buttonsBar.getBackground().setAlpha(178);

        setBackgroundImageParams(mImageViewBg);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean success;
        // The menu is kept only when MenuHelper reports it was built, and the same result tells
        // Android whether to show it. onLocationChanged, disableMenu and enableMenu do nothing
        // while mMenu is null.
        if (success = MenuHelper.createMenu(menu, getApplicationContext(), this, Round.getTotalHoleCount())) {
            mMenu = menu;
        }
        return success;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Location updates are received only while resumed. This call pairs with the removal in
        // onPause.
        GolfshotGPSApplication.getSharedApplication().addLocationListener(this);
        // The drop-down is reset to closed without animation, so a menu left open before leaving
        // is closed on return.
        hideDropDownMenu(false);
        // bindScreen must run before the page view log, which reads the mHole that bindScreen
        // sets.
        bindScreen();

        EventLog.logPageView(getClass(), mHole.getHoleNumber());
    }

    @Override
    protected void onPause() {
        // Unregistered here to pair with the addLocationListener call in onResume.
        GolfshotGPSApplication.getSharedApplication().removeLocationListener(this);
        super.onPause();
    }

    private void setBackgroundImageParams(ImageView imageView) {
        // On 1024x600 screens the background gets a negative bottom margin.

        DisplayMetrics displayMetrics = GolfshotGPSApplication.getSharedApplication().getResources().getDisplayMetrics();

        // Both portrait and landscape of this size match. The -25 is in raw pixels with no density
        // scaling, and the other three margins are kept.
        if (((displayMetrics.heightPixels == 600) && (displayMetrics.widthPixels == 1024)) ||
                ((displayMetrics.heightPixels == 1024) && (displayMetrics.widthPixels == 600))) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
            params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, -25);
            imageView.setLayoutParams(params);
        }
    }

    /**
     * Fills the screen from the models: hole number, par background, edit mode and Stableford
     * labels, course and tee names, and one score box per player. It runs on each resume and when
     * shot tracking opens. Every time, the score boxes are removed and inflated again.
     */
    private void bindScreen() {
        mHole = com.dalnotia.golfshotlibrary.models.Hole.findCurrent();

        mEditMode.setVisibility((Round.getIsInEditMode()) ? View.VISIBLE : View.INVISIBLE);

        if (mHole.getIsStableford()) {
            mStableford.setVisibility(View.VISIBLE);
        } else {
            mStableford.setVisibility(View.INVISIBLE);
        }

        HoleStats holeStats = HoleStats.find(0);
        HoleStatHelper.bindHoleNumber(mHole.getHoleNumber(), mHoleNumber0, mHoleNumber1, mHoleNumber2);
        // Par 3, 4 and 5 each have their own background; any other par, such as 6 or 0, falls to
        // par_other.
        switch (holeStats.getPar()) {
            case 3:
                mHoleFrameLayout.setBackgroundResource(R.drawable.par_3);
                break;
            case 4:
                mHoleFrameLayout.setBackgroundResource(R.drawable.par_4);
                break;
            case 5:
                mHoleFrameLayout.setBackgroundResource(R.drawable.par_5);
                break;
            default:
                mHoleFrameLayout.setBackgroundResource(R.drawable.par_other);
        }
        mParAndHandicapTextView.setText(HoleStatHelper.getholeStatsInfoAbbreviated());

        // Course and tee names come from a private preferences file. A missing key shows empty
        // text.
        SharedPreferences appSharedPrefs = getSharedPreferences("Dalnotia_HoleDetailsInfo", MODE_PRIVATE);
        mGolfCourseNameTextView.setText(appSharedPrefs.getString("CourseName", ""));
        mTeeboxNameTextView.setText(appSharedPrefs.getString("TeeName", ""));

        mPlayerScoreLayout.removeAllViews();
        LayoutInflater inflater
                = LayoutInflater.from(getApplicationContext());

        // Index 0 in the score list gets an opaque white box, hole averages, and a photo loaded
        // through ProfilePhotoHelper. Later players get a translucent white box with alpha 0x88
        // and a photo looked up by email.
        List<com.dalnotia.golfshotlibrary.models.PlayerScore> playerScores = PlayerScore.findCurrent();
        for (int i = 0; i < playerScores.size(); i++) {
            com.dalnotia.golfshotlibrary.models.PlayerScore item = playerScores.get(i);
            View view = inflater.inflate(R.layout.player_score_box, null);
            RelativeLayout playerScoreboxLayout = (RelativeLayout) view.findViewById(R.id.PlayerScoreboxLayout);
            Player player = playerScores.get(i).getPlayer();
            if (i == 0) {
                playerScoreboxLayout.setBackgroundColor(0xFFFFFFFF);
                LinearLayout holeAverages = (LinearLayout) view.findViewById(R.id.HoleAveragesLayout);
                holeAverages.setVisibility(View.VISIBLE);
                TextView fairwaysHitTextView = (TextView) view.findViewById(R.id.FairwayHitPercentageTextView);
                TextView GIRTextView = (TextView) view.findViewById(R.id.GIRPercentageTextView);
                TextView scoreAverageTextView = (TextView) view.findViewById(R.id.ScorePercentageTextView);
                TextView puttsAverageTextView = (TextView) view.findViewById(R.id.PuttsPercentageTextView);
                HoleScoreStats holeScoreStats = HoleScoreStats.find();
                // With no stats, all four fields show 0%, including score and putts, which
                // otherwise show a one-decimal average. The percentages are fractions scaled by
                // 100 and rounded: 0.456 shows as 46%.
                if (holeScoreStats == null) {
                    fairwaysHitTextView.setText("0%");
                    GIRTextView.setText("0%");
                    scoreAverageTextView.setText("0%");
                    puttsAverageTextView.setText("0%");
                } else {
                    fairwaysHitTextView.setText(Long.toString(Math.round(holeScoreStats.getFairwaysHitPercentage() * 100)) + "%");
                    GIRTextView.setText(Long.toString(Math.round(holeScoreStats.getGreensInRegulationPercentage() * 100)) + "%");
                    scoreAverageTextView.setText(getRoundedString(holeScoreStats.getScoreAverage()));
                    puttsAverageTextView.setText(getRoundedString(holeScoreStats.getPuttsAverage()));
                }

                ImageView profileImageView = (ImageView) view.findViewById(R.id.PlayerProfileImageView);
                ProfilePhotoHelper helper = new ProfilePhotoHelper(this, player);
                helper.setDelegate(this);
                // The player object is the view's tag, so profilePhotoCached can find this image
                // view with findViewWithTag when the photo arrives later.
                profileImageView.setTag(player);
                // An available photo is shown at once and recacheProfilePhotoIfNeeded leaves any
                // refresh to the helper. Otherwise the grey golfer is shown and caching is
                // started, and its completion reaches profilePhotoCached through the delegate.
                if (helper.isPlayerProfilePhotoAvailable()) {
                    profileImageView.setImageDrawable(helper.getProfilePhotoDrawable());
                    helper.recacheProfilePhotoIfNeeded();
                } else {
                    // default.
                    profileImageView.setImageDrawable(getResources().getDrawable(R.drawable.grey_golfer));
                    helper.cacheProfilePhoto();
                }
            } else // for all the other players
            {
                playerScoreboxLayout.setBackgroundColor(0x88FFFFFF);
                ImageView profileImageView = (ImageView) view.findViewById(R.id.PlayerProfileImageView);
                // Set temp profile
                profileImageView.setImageDrawable(getResources().getDrawable(R.drawable.grey_golfer));

                // Players without a valid email keep the grey placeholder. For a player with one,
                // a cached URI is shown directly; otherwise a ProfilePhotoLoader is started for
                // this image view with the shared cache.
                if (player.hasValidEmail()) {
                    Uri cachedUri = null;
                    synchronized (ProfilePhotoCache) {
                        cachedUri = ProfilePhotoCache.get(player.getEmail());
                    }

                    if (cachedUri == null) {
                        ProfilePhotoLoader photoLoader = new ProfilePhotoLoader(profileImageView, getContentResolver(), ProfilePhotoCache, player);
                        photoLoader.execute();
                    } else {
                        profileImageView.setImageURI(cachedUri);
                    }
                }
            }

            PlayerScoreboxHelper.bindScoreBox(view, i, item);
            view.setOnClickListener(onItemClicked);

            // The placeholder's params are taken on the first pass. If it gave none, the static
            // copy from an earlier bind is used. The same params object is passed to every addView
            // call.
            if (mDefaultLayoutParams == null && mDefaultPlayerScoreBox != null) {
                mDefaultLayoutParams = mDefaultPlayerScoreBox.getLayoutParams();
            }
            if (mDefaultLayoutParams == null) {
                mDefaultLayoutParams = cachedDefaultLayoutParams;
            }

            mPlayerScoreLayout.addView(view, mDefaultLayoutParams);
        }
        // With an empty score list the loop never runs, so this stores whatever the field holds,
        // which may be null.
        cachedDefaultLayoutParams = mDefaultLayoutParams;
        // The placeholder is removed only once. The field is then cleared, so later binds skip
        // this step and rely on mDefaultLayoutParams.
        if (mDefaultPlayerScoreBox != null) {
            ViewGroup parent = (ViewGroup) mDefaultPlayerScoreBox.getParent();
            parent.removeView(mDefaultPlayerScoreBox);
            mDefaultPlayerScoreBox = null;
        }

    }

    /**
     * Rounds to one decimal, half up, and returns the result as a double string. Going through
     * Double.toString keeps the shortest decimal form, so 4.35 rounds to 4.4 instead of the 4.3
     * its exact binary value 4.3499... would give. A value of 4.0 comes back as "4.0".
     */
    private String getRoundedString(double value) {
        BigDecimal bigDecimal = new BigDecimal(Double.toString(value));
        bigDecimal = bigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP);

        return Double.toString(bigDecimal.doubleValue());
    }

    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 0 is the camera result; other request codes are ignored here. Only
        // RESULT_OK passes the data to Round.capturedPicture, while cancel and any other result
        // are only logged.
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                Round.capturedPicture(this, data);
            }
            else if (resultCode == RESULT_CANCELED) {
                L.i("user cancelled taking photo/camera");
            }
            else {
                L.i("image capture failed from camera");
            }
        }

    }

    /**
     * Only the GPS status menu item is refreshed, and only after the options menu exists and
     * contains that item.
     */
    public void onLocationChanged(Location location) {
        if (mMenu != null) {
            MenuItem gpsStatus = mMenu.findItem(MenuHelper.MENUITEM_GPS_STATUS_ID);
            if (gpsStatus != null) {
                MenuHelper.onLocationChanged(gpsStatus, location);
            }
        }
    }

    public void onProviderDisabled(String arg0) {
    }

    public void onProviderEnabled(String arg0) {
    }

    public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
    }

    /**
     * Menu group 0 is disabled while the shot picker is shown and re-enabled by both picker
     * buttons. Both methods do nothing before the menu is created.
     */
    private void disableMenu() {
        if (mMenu != null) {
            mMenu.setGroupEnabled(0, false);
        }
    }

    private void enableMenu() {
        if (mMenu != null) {
            mMenu.setGroupEnabled(0, true);
        }
    }

    /**
     * Public entry to shot tracking. It runs the same handler as the drop-down button, with a null
     * view.
     */
    public void startSwingTracking() {
        onTrackShotClicked.onClick(null);
    }

    /**
     * Slides the content back up by the menu height, over 150 ms or with zero duration when not
     * animated. At the end it hides the overlay and the menu and resets the content margins to
     * zero, undoing what onShowDropDownMenu set. With a menu height of 0 the slide moves nothing.
     */
    private void hideDropDownMenu(boolean animated) {
        TranslateAnimation translate = new TranslateAnimation(0, 0, 0, -mDropDownMenuLayout.getHeight());
        translate.setDuration((animated) ? 150 : 0);
        translate.setFillAfter(false);
        translate.setFillBefore(false);
        translate.setInterpolator(new DecelerateInterpolator());
        translate.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                mContentLayout.clearAnimation();
                mOverlayView.setVisibility(View.GONE);
                mDropDownMenuLayout.setVisibility(View.GONE);

                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mContentLayout.getLayoutParams();
                params.topMargin = 0;
                params.bottomMargin = 0;
            }
        });
        mContentLayout.startAnimation(translate);
    }

    /**
     * Confirms the saved shot in the form short club name : result text : distance, followed by
     * the localized Yards string; a 150-yard shot ends with "150 " and that string. The OK button
     * has no listener, so it only closes the dialog.
     */
    private void displayDistanceDialog(int club, int direction) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        String clubStr = Club.findById(club).getShortName();
        String directionStr = TeeShotResult.getTextString(direction);
        alert.setTitle(R.string.LastSwingRecorded);
        alert.setMessage(clubStr + " : " + directionStr + " : " + mShotDistance + " " + Core.string(R.string.Yards));
        alert.setPositiveButton(R.string.OK, null);
        alert.show();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Swiping works only in edit mode or the lite app. DOWN and MOVE both reset the deltas to
        // zero, so only an UP event can trigger navigation. Horizontal movement must exceed the
        // system touch slop: a finger down at x=100 and up at x=40 gives deltaX -60 and typically
        // moves to the next hole, while up at x=101 gives +1 and is ignored as a tap. Any exception
        // is swallowed and the event reported as consumed.
        if (Round.getIsInEditMode() || Core.isLiteApp()) {
            try {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        deltaX = deltaY = 0;
                        initialX = event.getRawX();
                        initialY = event.getRawY();
                        L.i("touchevent down: " + initialX + ":" + initialY);
                        break;
                    }

                    case MotionEvent.ACTION_MOVE: {
                        deltaX = deltaY = 0;
                        currentX = event.getRawX();
                        currentY = event.getRawY();
                        L.i("touchevent move: " + currentX + ":" + currentY);
                        break;
                    }

                    case MotionEvent.ACTION_UP: {
                        // Deltas are measured from the down position, so the points passed through
                        // during the move do not matter; currentX and currentY are only logged.
                        deltaX = event.getRawX() - initialX;
                        deltaY = event.getRawY() - initialY;
                        L.i("touchevent up: " + initialX + ":" + initialY);
                        L.i("touchevent up: " + deltaX + ":" + deltaY);
                    }
                }

                //then check swipe
                int touchSlop = ViewConfiguration.get(this).getScaledTouchSlop();
                // A rightward swipe, with positive deltaX, goes to the previous hole through the
                // back button's handler, so navigation, finishing and transition match that
                // button. The mirrored case below goes to the next hole.
                if (deltaX > touchSlop) {
                    L.i("move left: " + deltaX + ":" + deltaY);
                    onPreviousClicked.onClick(null);
                    return true;
                }

                if (deltaX < -touchSlop) {
                    L.i("move right: " + deltaX + ":" + deltaY);
                    onNextClicked.onClick(null);
                    return true;
                }

            } catch (Exception ex) {
                return true;
            }
        }

        // Outside edit mode and the lite app, and for any event that is not a qualifying swipe,
        // the event is left unconsumed.
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (Round.getIsInEditMode() || Core.isLiteApp()) {
            try {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {

                        break;
                    }

                    case MotionEvent.ACTION_MOVE: {

                        break;
                    }

                    case MotionEvent.ACTION_UP: {

                        break;
                    }
                }

            } catch (Exception ex) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void profilePhotoCached(ProfilePhotoHelper helper) {
        L.d("HoleSummaryActivity", "profilePhotoCached");
        ImageView imageview = (ImageView) getContentView().findViewWithTag(helper.getPlayer());
        Drawable photo = helper.getPhotoDrawable();

        if (photo != null && imageview != null) {
            imageview.setImageDrawable(helper.getPhotoDrawable());

            // Redraw the parent so the new photo shows.
            View parent = (View) imageview.getParent();
            if (parent != null) {
                parent.invalidate();
            }
        }
    }

    /**
     * Fills the club column with the active clubs, using the short name as text and the club id as
     * value, and selects the first row.
     */
    private void bindClubs() {
        mPicker.removeAllItemsFromComponent(CLUB);

        List<Club> clubs = Club.findActive();
        for (Club item : clubs) {
            mPicker.addItem(CLUB, new PickerItem(getApplicationContext(), item.getShortName(), item.getId(), 0, false));
        }
        mPicker.selectItem(CLUB, 0);
        mPicker.layout(0, 0, 0, 0);
    }

    private void bindShotLocation() {
        mPicker.removeAllItemsFromComponent(LOCATION);

        // The result column shows icons only, chosen by getIconId from each result's id. Position
        // 2, the third row, is selected by default.
        List<TeeShotResult> teeResults = TeeShotResult.findAll();
        for (TeeShotResult item : teeResults) {
            mPicker.addItem(LOCATION, new PickerItem(getApplicationContext(), "", item.getId(), getIconId(item.getId()), false));
        }
        mPicker.selectItem(LOCATION, 2);
        mPicker.layout(0, 0, 0, 0);
    }

    private void bindDistance() {
        mPicker.removeAllItemsFromComponent(DISTANCE);

        // Distance rows 1 to 499 are built in one list and added together. The row at index k
        // holds value k + 1, which onSaveClicked relies on.
        ArrayList<View> items = new ArrayList<>(500);
        for (int i = 1; i < 500; ++i) {
            items.add(new PickerItem(getApplicationContext(), "" + i, i, 0, false));
        }
        mPicker.addItems(DISTANCE, items);
        mPicker.layout(0, 0, 0, 0);
    }

    /**
     * Ids 0 to 4 map to the short, left, hit, right and long icons; any other id returns 0.
     */
    private int getIconId(int teeShotResultId) {
        switch (teeShotResultId) {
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
        }
        return 0;
    }
}
