/*
 * Shows statistics pages in a ViewPager whose start position lies far from zero, with a header row
 * of page titles that scrolls in step with swipes and ignores direct touch. Page positions are
 * folded onto real pages with getRealCount() to find the header item to centre and highlight. The
 * graph button opens a graph screen for the current page and range. The options button opens a
 * filter screen for a result; its choices are applied to the shared StatisticsData on a background
 * task and handed back to the adapter. The filter fields hold the state that travels between those
 * screens.
 */
package com.dalnotia.golfshotlibrary.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnotia.golfshot.R;
import com.dalnotia.golfshotlibrary.interop.Core;
import com.dalnotia.golfshotlibrary.layout.StatisticsPagerAdapter;
import com.dalnotia.golfshotlibrary.models.StatisticsData;
import com.dalnotia.golfshotlibrary.utility.ThemeHelper;
import com.dalnotia.golfshotlibrary.views.InfiniteScrollView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * An activity to display the top level statistics page.
 */
public class StatisticsActivity extends FragmentActivity {

	/**
	 * Extra key for the serialized StatisticsData, written by createIntent and read in onCreate.
	 */
	public static final String STATISTICS_DATA = "com.dalnotia.golfshotlibrary.models.StatisticsData";
	
	/**
	 * Request code matched in onActivityResult to recognise the options screen's result.
	 */
	private static final int OPTIONS_ACTIVITY = 1;
	private StatisticsData statsData;
	
	/**
	 * Display width in pixels, read once in onCreate, used to centre the header item.
	 */
	private float mWidth;
	private ViewPager mPager;
	private LinearLayout mMenuItemsLayout;
	private TextView mMenuItem;
	private StatisticsPagerAdapter mAdapter;
	
	private InfiniteScrollView mHeaderScrollView;
	private ImageView mOptionsButton;
	private ImageView mGraphButton;
	private ProgressDialog mProgressDialog;
	
	/**
	 * Current filter choices: sent to the options screen and replaced from its result; both dates
	 * null means no date range.
	 */
	private String mCourseName;
	private String mFacilityName;
	private String mNumberOfRounds;
	private Date mStartDate;
	private Date mEndDate;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Get the theme and set it.
		ThemeHelper.setTheme(this, false);
		setContentView(R.layout.statistics);
		
		mHeaderScrollView = (InfiniteScrollView) findViewById(R.id.StatisticsHeaderScrollView);
		mMenuItemsLayout = (LinearLayout) findViewById(R.id.MenuItemsLayout);
		mGraphButton = (ImageView) findViewById(R.id.GraphButton);
		mGraphButton.setOnClickListener(onGraphButtonClicked);
		mOptionsButton = (ImageView) findViewById(R.id.SettingsButton);
		mOptionsButton.setOnClickListener(onOptionsButtonClicked);
		mMenuItem = (TextView) findViewById(R.id.HeaderMenuItem);
		
		mWidth = getWindowManager().getDefaultDisplay().getWidth();
		
		Intent intent = getIntent();
		statsData = (StatisticsData) intent.getSerializableExtra(STATISTICS_DATA);
		mAdapter = new StatisticsPagerAdapter(statsData);
		mPager = (ViewPager) findViewById(R.id.StatisticsViewPager);
		mPager.setAdapter(mAdapter);
		mPager.setOnPageChangeListener(onPageChangeListener);
		
		// Starting near the middle of the int range leaves room to swipe far in either direction.
		mPager.setCurrentItem(1073741823);
		
		// Default "last 20 rounds" label, used as the graph range until a date range is chosen.
		mNumberOfRounds = Core.string(R.string.LastNRounds).replace("{n}", "20");
		
		// Consumes every touch so the header cannot be scrolled by hand; only onPageScrolled moves
		// it.
		mHeaderScrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
		// Views have zero width before layout, so the first header alignment is posted 100 ms
		// later with offset 0 instead of running now.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onPageChangeListener.onPageScrolled(mPager.getCurrentItem(), 0, 0);
				
			}
		}, 100);
	}
	
	/**
	 * Factory method to create a new instance of the activity using the supplied parameters.
	 * 
	 * @param context
	 *            - The application context.
	 * @param data
	 *            - The initial StatisticsData object for the activity to display.
	 * @return A new instance of the activity to start.
	 */
	public static Intent createIntent(Context context, StatisticsData data) {
		Intent intent = new Intent(context, StatisticsActivity.class);
		intent.putExtra(STATISTICS_DATA, data);
		return intent;
	}
	
	private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int position) {
			
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// Center the current menu item in the header.
			float itemWidth = mMenuItem.getWidth();
			// Maps the virtual position to a header child index shifted by one. With 7 real pages,
			// 1073741823 % 7 = 0 gives index 1.
			position = position % mAdapter.getRealCount() + 1;
			// Puts the item's centre at screen centre. Example: itemWidth 100, mWidth 720,
			// position 3, offset 0 gives 300 - (360 - 50) = -10, so the item at x 300 shows at
			// 310..410, centred on 360.
			int scrollPos = (int) ((itemWidth * (position + positionOffset))
					- (mWidth / 2 - itemWidth / 2));
			mHeaderScrollView.scrollTo(scrollPos, 0);
			
			// Every child must be a TextView. The current item fades from alpha 0xFF to 0x99 as
			// the offset goes 0 to 1 while the next one brightens; at offset 0.5 both are 0xCC.
			// All others stay 0x99.
			for (int i = 0; i < mMenuItemsLayout.getChildCount(); i++) {
				TextView menuItem = (TextView) mMenuItemsLayout.getChildAt(i);
				if (i == position) {
					menuItem.setTextColor(Color.argb(((int) (0x99 + 0x66 * (1 - positionOffset))), 0xFF, 0xFF, 0xFF));
				} else if (i == position + 1) {
					menuItem.setTextColor(Color.argb(((int) (0x99 + 0x66 * positionOffset)), 0xFF, 0xFF, 0xFF));
				} else {
					menuItem.setTextColor(0x99FFFFFF);
				}
			}
		}
		
		@Override
		public void onPageScrollStateChanged(int state) {
			
		}
	};
	
	/**
	 * SimpleDateFormat is built without an explicit locale, so the lint warning is suppressed.
	 */
	@SuppressLint("SimpleDateFormat")
	private View.OnClickListener onGraphButtonClicked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String range = "";
			// A full date range is preferred; otherwise the rounds label stands in as the range
			// text.
			if(mStartDate != null && mEndDate != null)
			{
				SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy");
				range = dateFormat.format(mStartDate) + " - " + dateFormat.format(mEndDate);
			}
			else
			{
				range = mNumberOfRounds;
			}
			
			// The raw pager position goes to the graph screen, not the folded real-page index.
			Intent intent = StatisticsGraphActivity.createIntent(getApplicationContext(),
					statsData, mPager.getCurrentItem(), range);
			startActivity(intent);
		}
	};
	
	private View.OnClickListener onOptionsButtonClicked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent i = StatisticsOptionsActivity.createIntent(getApplicationContext());
			// Only non-null choices are sent. Dates go out as epoch-millisecond longs, while the
			// result is read back as Calendar objects under the same keys.
			if(mCourseName != null) {
				i.putExtra("CourseName", mCourseName);
			}
			if(mFacilityName != null) {
				i.putExtra("FacilityName", mFacilityName);
			}
			if(mNumberOfRounds != null) {
				i.putExtra("NumberOfRounds", mNumberOfRounds);
			}
			if(mStartDate != null) {
				i.putExtra("StartDate", mStartDate.getTime());				
			}
			if(mEndDate != null) {
				i.putExtra("EndDate", mEndDate.getTime());
			}
			startActivityForResult(i, OPTIONS_ACTIVITY);
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == OPTIONS_ACTIVITY) {
			// No data means the options screen closed without a result; nothing changes.
			if(data == null){
				return;
			}
				
			// Blocks with a dialog until onPostExecute dismisses it.
			mProgressDialog = ProgressDialog.show(this, null, "Loading Data");
			AsyncTask<Intent, Void, StatisticsData> task = new AsyncTask<Intent, Void, StatisticsData>() {

				@Override
				protected StatisticsData doInBackground(Intent... params) {
					if(params.length > 0)
					{
						Intent data = params[0];
						if(data != null)
						{
							mCourseName = data.getExtras().getString("CourseName");
							mFacilityName = data.getExtras().getString("FacilityName");
							mNumberOfRounds = data.getExtras().getString("NumberOfRounds");
							Calendar c = (Calendar) data.getExtras().get("StartDate");
							Calendar c2 = (Calendar) data.getExtras().get("EndDate");
							// Cleared first so a result without dates drops any earlier range.
							mStartDate = null;
							mEndDate = null;
							if(c != null)
							{
								mStartDate = c.getTime();
							}
							if(c2 != null)
							{
								mEndDate = c2.getTime();
							}
							// A round count takes precedence over a date range. The range is
							// passed in seconds, up to the end of the end day.
							if(mNumberOfRounds != null && mNumberOfRounds.length() > 0){
								statsData.setNumberOfRounds(mNumberOfRounds);
							} else if (mStartDate != null && mEndDate != null) {
								// One day is added to the end date so the whole end day is
								// included; both bounds become seconds. Example: an end of
								// 86,400,000 ms becomes 172,800,000 ms, passed as 172800.0.
								Calendar end = (Calendar) c2.clone();
								end.add(Calendar.DAY_OF_MONTH, 1);
								statsData.setDateRange(mStartDate.getTime() / 1000.0, end.getTimeInMillis() / 1000.0);
							}
							
							// The course is always set, so null names in the result are passed
							// through as well.
							statsData.setCourse(mCourseName, mFacilityName);
							statsData.prepareAllStats();
							return statsData;
						}
					}
					return null;
				};
				
				@Override
				protected void onPostExecute(StatisticsData result) {
					// Hands the shared statsData to the adapter on the UI thread even when
					// doInBackground returned null.
					mAdapter.setStatsData(statsData);
					mProgressDialog.dismiss();
					super.onPostExecute(result);
				}

			};
			task.execute(data);
		}
	}
	
}
