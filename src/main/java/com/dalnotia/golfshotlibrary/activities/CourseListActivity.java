/*
 * Lists one facility's courses and collects a front course and an optional back course before
 * opening tee box selection. The facility is identified by name, country, state and city, which
 * are passed as intent extras and reused to query CourseOverview.findByFacility. The tap handler
 * and the dialog listeners share mFrontCourse and mBackCourse as a small selection state: a first
 * 9-hole pick asks how many holes to play, and a second pick is checked against the first.
 * showTeeboxSelectActivity starts TeeboxListActivity with both picks and then clears them.
 */
package com.dalnotia.golfshotlibrary.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnotia.golfshot.R;
import com.dalnotia.golfshotlibrary.interop.Core;
import com.dalnotia.golfshotlibrary.layout.CourseItemListItemViewHolder;
import com.dalnotia.golfshotlibrary.layout.IObjectListAdapterConnector;
import com.dalnotia.golfshotlibrary.layout.ObjectListAdapter;
import com.dalnotia.golfshotlibrary.models.CourseOverview;
import com.dalnotia.golfshotlibrary.models.EventLog;
import com.dalnotia.golfshotlibrary.models.Facility;
import com.dalnotia.golfshotlibrary.utility.GolfshotGPSApplication;

import java.util.List;

public class CourseListActivity extends BaseActivity implements IObjectListAdapterConnector<CourseOverview, CourseItemListItemViewHolder> {

	/**
	 * These are the intent extra keys that carry the facility's identity from createIntent to
	 * onCreate.
	 */
	private static final String FACILITY_NAME = "facilityName";
	private static final String COUNTRY = "country";
	private static final String STATE = "state";
	private static final String CITY = "city";
	
	/**
	 * These hold the current selection: both are null between selections, and mBackCourse is set
	 * only after mFrontCourse.
	 */
	private CourseOverview mFrontCourse;
	private CourseOverview mBackCourse;
	private String mFacilityName;
	private String mCountry;
	private String mState;
	private String mCity;
	
	private TextView mFacilityNameTextView;
	private TextView mLocationTextView;
	private ListView mCourseListView;
	private ObjectListAdapter<CourseOverview, CourseItemListItemViewHolder> mAdapter;

	public static Intent createIntent(Context context, Facility facility) {
		Intent intent = new Intent(context, CourseListActivity.class);
		intent.putExtra(FACILITY_NAME, facility.getName());
		intent.putExtra(COUNTRY, facility.getCountry());
		intent.putExtra(STATE, facility.getState());
		intent.putExtra(CITY, facility.getCity());
		return intent;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.course_list);
		
		mFacilityName = getIntent().getStringExtra(FACILITY_NAME);
		mCountry = getIntent().getStringExtra(COUNTRY);
		mState = getIntent().getStringExtra(STATE);
		mCity = getIntent().getStringExtra(CITY);
		
		mFacilityNameTextView = (TextView)findViewById(R.id.Title);
		mLocationTextView = (TextView)findViewById(R.id.Subtitle);
		mCourseListView = (ListView)findViewById(R.id.CourseList);
		
		String displayLocation = mCity;
		// For US and CA the subtitle shows "city, state"; for any other country it shows "city,
		// country".
		if (!mCountry.equals("US") && !mCountry.equals("CA")) {
			displayLocation += ", " + mCountry;
		} else {
			displayLocation += ", " + mState;
		}
		
		mFacilityNameTextView.setText(mFacilityName);
		mLocationTextView.setText(displayLocation);
		
		List<CourseOverview> data = CourseOverview.findByFacility(mFacilityName, mCountry, mState, mCity);
		mAdapter = new ObjectListAdapter<CourseOverview, CourseItemListItemViewHolder>(this, data, R.layout.course_list_item, this);
		mCourseListView.setAdapter(mAdapter);
		mCourseListView.setOnItemClickListener(onItemClicked);
		
		// Lite app: stop GPS while on this screen
		if (Core.isLiteApp()) {
			GolfshotGPSApplication.getSharedApplication().stopGPS();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// A page view is logged on every resume, not only on first creation.
		EventLog.logPageView(this.getClass());
	}
	
	@Override
	public CourseItemListItemViewHolder bindHolder(View view, CourseOverview data,
			CourseItemListItemViewHolder viewHolder, int position) {
		if (viewHolder == null) {
			viewHolder = new CourseItemListItemViewHolder();
			// The row's child views are parsed only when a new holder is made; reused holders skip
			// this.
			viewHolder.parse(view);
		}
		
		// A row is marked as selected when its object is identical (==) to either picked course.
		viewHolder.bind(data, mFrontCourse == data || mBackCourse == data);
		return viewHolder;
	}
	
	@Override 
	public boolean matchesFilter(CourseOverview item, CharSequence constraint) {
		return false;
	}
	
	AdapterView.OnItemClickListener onItemClicked = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
			// The tapped row's course comes from the view holder kept in the row's tag.
			CourseItemListItemViewHolder viewHolder = (CourseItemListItemViewHolder)view.getTag();
			CourseOverview courseOverview = viewHolder.getCourseOverview();
			
			// See if it's a 9-hole course and there aren't currently 9-hole courses selected, and show popup
			if (courseOverview.getHoleCount() == 9 && mFrontCourse == null) {
				showSelectMultipleCoursesPrompt();
				mFrontCourse = courseOverview;
				mCourseListView.setAdapter(mAdapter);
			// Or see if the course is the same one as currently selected
			} else if (mFrontCourse != null && mFrontCourse.getId() == courseOverview.getId()) {
				mBackCourse = courseOverview;
				showSameCoursePrompt();
			// Or see if a second course was picked that isn't a 9-hole course
			} else if (mFrontCourse != null && courseOverview.getHoleCount() != 9){
				showNineHoleCoursePrompt();
			// Otherwise, just go on to the next screen
			} else {
				// This is reached for a first pick that is not 9 holes, or for a second 9-hole
				// pick with a different id. Either way, it fills the next free slot and continues.
				if (mFrontCourse == null) {
					mFrontCourse = courseOverview;
				} else {
					mBackCourse = courseOverview;
				}
				showTeeboxSelectActivity();
			}
		}
	};
	
	/**
	 * The facility's courses are queried again to count those with 9 holes. Only when exactly one
	 * exists is the front course reused as the back course. Otherwise, the front course stays
	 * selected so that the next tap picks the back nine.
	 */
	private DialogInterface.OnClickListener onEighteenClicked = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// See how many 9-hole courses exist
			int nineHoleCount = 0;
			List<CourseOverview> data = CourseOverview.findByFacility(mFacilityName, mCountry, mState, mCity);
			for (CourseOverview overview : data) {
				if (overview.getHoleCount() == 9) {
					nineHoleCount++;
				}
			}
			
			// With only one 9-hole course, play it twice
			if (nineHoleCount == 1) {
				mBackCourse = mFrontCourse;
				showTeeboxSelectActivity();
			}
		}
	};
	
	/**
	 * OK only closes the error dialog; the front selection is kept.
	 */
	private DialogInterface.OnClickListener onOKClicked = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
		}
	};
	
	/**
	 * Choosing nine holes continues with only the front course, leaving the back course null.
	 */
	private DialogInterface.OnClickListener onNineHolesClicked = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			showTeeboxSelectActivity();
		}
	};
	
	private DialogInterface.OnClickListener onCancelClicked = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			clearSelections();
		}
	};
	
	private DialogInterface.OnClickListener onYesClicked = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			showTeeboxSelectActivity();
		}
	};
	
	/**
	 * Answering No drops only the back course, so another course can be picked as the second nine.
	 */
	private DialogInterface.OnClickListener onNoClicked = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			mBackCourse = null;
		}
	};
	
	private void clearSelections() {
		mFrontCourse = null;
		mBackCourse = null;
		// Re-setting the adapter redraws every row, so no row still shows as selected.
		mCourseListView.setAdapter(mAdapter);
	}

	/**
	 * The intent is built before clearSelections runs, because createIntent reads both fields.
	 * Clearing afterwards means the list starts fresh when the user returns.
	 */
	private void showTeeboxSelectActivity() {
		Intent intent = TeeboxListActivity.createIntent(getApplicationContext(), mFacilityName, mFrontCourse, mBackCourse);
		startActivity(intent);
		clearSelections();
	}
	
	private void showSelectMultipleCoursesPrompt() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(R.string.PlayingHolesAlertCaption);
		
		alert.setPositiveButton(R.string.EighteenHoles, onEighteenClicked);
		alert.setNeutralButton(R.string.NineHoles, onNineHolesClicked);
		alert.setNegativeButton(R.string.Cancel, onCancelClicked);
		
		alert.show();
	}

	private void showSameCoursePrompt() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(R.string.PlayingSameCourseTitle);
		alert.setMessage(R.string.PlayingSameCourse);
		
		alert.setPositiveButton(R.string.Yes, onYesClicked);
		alert.setNegativeButton(R.string.No, onNoClicked);
		
		alert.show();
	}
	
	private void showNineHoleCoursePrompt() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(R.string.Error);
		alert.setMessage(R.string.ChooseNineHoles);
		
		alert.setPositiveButton(R.string.OK, onOKClicked);
		
		alert.show();
	}
}
