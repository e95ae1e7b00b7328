/*
 * Lists a course's teeboxes, sorted longest first, and leads the user to scoring options. A single
 * course needs one pick. For a front and back pairing, the first instance (course index 0) lists
 * the front course and, on a click, relaunches itself with index 1 and the chosen front teebox
 * name. The second instance lists the back course and passes both teebox names on. The activity is
 * also its own list adapter connector, binding each row through a TeeboxViewHolder with the user's
 * distance unit.
 */
package com.dalnotia.golfshotlibrary.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnotia.golfshot.R;
import com.dalnotia.golfshotlibrary.layout.IObjectListAdapterConnector;
import com.dalnotia.golfshotlibrary.layout.ObjectListAdapter;
import com.dalnotia.golfshotlibrary.layout.TeeboxViewHolder;
import com.dalnotia.golfshotlibrary.models.CourseOverview;
import com.dalnotia.golfshotlibrary.models.EventLog;
import com.dalnotia.golfshotlibrary.models.Settings;
import com.dalnotia.golfshotlibrary.models.Teebox;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TeeboxListActivity extends BaseActivity implements IObjectListAdapterConnector<Teebox, TeeboxViewHolder> {
	
	private static final String FACILITY_NAME = "facilityName";
	private static final String FRONT_COURSE_ID = "frontCourseId";
	/**
	 * The key strings only need to match between createIntent and onCreate.
	 */
	private static final String FRONT_COURSE_NAME = "frountCourseName";
	private static final String BACK_COURSE_ID = "backCourseId";
	private static final String BACK_COURSE_NAME = "backCourseName";
	private static final String COURSE_INDEX = "courseIndex";
	private static final String FRONT_TEEBOX = "frontTeebox";
	
	private String mFacilityName;
	/**
	 * Slot 0 is the front course and slot 1 the back course; slot 1 is null for a single course.
	 */
	private String[] mCourseId = new String[2];
	private String[] mCourseName = new String[2];
	private int mCourseIndex;
	
	private TextView mFacilityNameTextView;
	private TextView mCourseNameTextView;
	
	private boolean mMetricSystem;
	
	/**
	 * frontCourseOverview must be non-null. A null back overview produces a single-course intent,
	 * and every public entry starts at index 0 with no front teebox.
	 */
	public static Intent createIntent(Context context, String facilityName, CourseOverview frontCourseOverview, CourseOverview backCourseOverview) {
		if (backCourseOverview == null) {
			return createIntent(context, facilityName, frontCourseOverview.getId(), frontCourseOverview.getName(), null, null, 0, null);
		} else {
			return createIntent(context, facilityName, frontCourseOverview.getId(), frontCourseOverview.getName(), backCourseOverview.getId(), backCourseOverview.getName(), 0, null);
		}
	}
	
	private static Intent createIntent(Context context, String facilityName, String frontCourseId, String frontCourseName, String backCourseId, String backCourseName, int courseIndex, String frontTeebox) {
		Intent intent = new Intent(context, TeeboxListActivity.class);
		intent.putExtra(FACILITY_NAME, facilityName);
		intent.putExtra(FRONT_COURSE_ID, frontCourseId);
		intent.putExtra(FRONT_COURSE_NAME, frontCourseName);
		intent.putExtra(BACK_COURSE_ID, backCourseId);
		intent.putExtra(BACK_COURSE_NAME, backCourseName);
		intent.putExtra(COURSE_INDEX, courseIndex);
		intent.putExtra(FRONT_TEEBOX, frontTeebox);

		return intent;
	}
	
	AdapterView.OnItemClickListener onItemClicked = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> arg0, View view, int arg2,
				long arg3) {
			
			Teebox teebox = ((TeeboxViewHolder)view.getTag()).getTeebox();
			
			// Finishes the selection for a single course or on the back-nine step; otherwise it
			// launches the back-nine step.
			if(mCourseName[1] == null || mCourseIndex != 0) {
				String courseName = null;
				String frontTeebox = null;
				String backTeebox = null;
				// Single 9 or the back nine is chosen
				if(mCourseName[1] == null) {
					courseName = mCourseName[0];
					frontTeebox = teebox.getName();
				} else {
					// For a pairing, the course name joins both names with " / ". The front teebox
					// comes from the previous step's intent and the back teebox from this click.
					courseName = mCourseName[0] + " / " + mCourseName[1];
					frontTeebox = getIntent().getStringExtra(TeeboxListActivity.FRONT_TEEBOX);
					backTeebox = teebox.getName();
				}
				
				Intent intent = ScoringOptionsActivity.createIntent(getApplicationContext(), mFacilityName, courseName, mCourseId[0], frontTeebox, mCourseId[1], backTeebox);
				startActivity(intent);
			} else {
				// Launches the same activity for the back course, carrying the front teebox name
				// forward in FRONT_TEEBOX.
				Intent intent = TeeboxListActivity.createIntent(getApplicationContext(), mFacilityName, mCourseId[0], mCourseName[0], mCourseId[1], mCourseName[1], 1, teebox.getName());
				startActivity(intent);
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.teebox_list);
		
		mFacilityNameTextView = (TextView)findViewById(R.id.Title);
		mCourseNameTextView = (TextView)findViewById(R.id.Subtitle);
		
		mFacilityName = getIntent().getStringExtra(FACILITY_NAME);
		mCourseId[0] = getIntent().getStringExtra(FRONT_COURSE_ID);
		mCourseName[0] = getIntent().getStringExtra(FRONT_COURSE_NAME);
		mCourseId[1] = getIntent().getStringExtra(BACK_COURSE_ID);
		mCourseName[1] = getIntent().getStringExtra(BACK_COURSE_NAME);
		mCourseIndex = getIntent().getIntExtra(COURSE_INDEX, 0);
		
		mFacilityNameTextView.setText(mFacilityName);
		
		// A single course shows its plain name, while a pairing labels the current step as front
		// or back nine.
		if(mCourseName[1] == null) {
			mCourseNameTextView.setText(mCourseName[mCourseIndex]);
		} else {
			if(mCourseIndex==0) {
				mCourseNameTextView.setText("Front Nine (" + mCourseName[mCourseIndex] + ")");
			} else {
				mCourseNameTextView.setText("Back Nine (" + mCourseName[mCourseIndex] + ")");
			}
		}
		
		Settings settings = Settings.find();
		// A distance type of 1 is treated as metric, and each row is bound with that flag.
		mMetricSystem = (settings.getDistanceType() == 1);
		
		List<Teebox> data = Teebox.findByCourseId(mCourseId[mCourseIndex]);
		
		if(data != null) {
			Collections.sort(data, new Comparator<Teebox>() {
				// Sorts by descending yardage, with ties ordered by name ascending. For example,
				// Blue 6500, Black 6500 and White 6200 sort as Black, Blue, White. A null element
				// compares equal to anything.
				public int compare(Teebox lhs, Teebox rhs) {
					int rv = 0;
					if(lhs == null || rhs == null) {
						rv = 0;
					} else if(lhs.getYardage()<rhs.getYardage()) {
						rv = 1;
					} else if(lhs.getYardage()>rhs.getYardage()) {
						rv = -1;
					} else {
						rv = lhs.getName().compareTo(rhs.getName());
					}
					return rv;
				}
			});
		}
		ObjectListAdapter<Teebox, TeeboxViewHolder> adapter = new ObjectListAdapter<Teebox, TeeboxViewHolder>(this, data, R.layout.teebox_list_item, this);
		
		ListView listView = (ListView)findViewById(R.id.TeeboxList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(onItemClicked);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		EventLog.logPageView(this.getClass());
	}
	
	@Override
	public TeeboxViewHolder bindHolder(View view, Teebox data, TeeboxViewHolder viewHolder, int position) {
		// A holder is created and parsed only on a row view's first bind; a reused view brings
		// back its existing holder, which is rebound to the new teebox.
		if(viewHolder == null) {
			viewHolder = new TeeboxViewHolder();
			viewHolder.parse(view);
		}
		
		viewHolder.bind(view, data, mMetricSystem);
		
		return viewHolder;
	}

	@Override
	public boolean matchesFilter(Teebox item, CharSequence constraint) {
		// Rejects every item for any constraint.
		return false;
    } 
}
