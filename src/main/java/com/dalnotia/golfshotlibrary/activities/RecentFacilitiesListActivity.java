/*
 * Shows the facilities returned by Facility.findRecent in a filterable list, with three tab
 * buttons at the top and Recent drawn as active. The activity is its own list connector: the
 * ObjectListAdapter built in onCreate is handed this activity, whose bindHolder fills each row and
 * whose matchesFilter decides which rows stay visible for the text typed into the search field.
 * Typing reaches the adapter's filter through onTextChanged. Tapping a row opens that facility's
 * course list, and the Nearby and Browse buttons replace this screen with their own.
 */
package com.dalnotia.golfshotlibrary.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnotia.golfshot.R;
import com.dalnotia.golfshotlibrary.layout.FacilityListItem;
import com.dalnotia.golfshotlibrary.layout.IObjectListAdapterConnector;
import com.dalnotia.golfshotlibrary.layout.ObjectListAdapter;
import com.dalnotia.golfshotlibrary.layout.UIHelpers;
import com.dalnotia.golfshotlibrary.models.EventLog;
import com.dalnotia.golfshotlibrary.models.Facility;

import java.util.List;
import java.util.Locale;

/**
 * Recent Facilities list screen.
 */
public class RecentFacilitiesListActivity extends BaseActivity implements TextWatcher, IObjectListAdapterConnector<Facility, FacilityListItem> {

	private ObjectListAdapter<Facility, FacilityListItem> mAdapter;

	private Button mRecentButton;
	private Button mNearbyButton;
	private Button mBrowseButton;
	private ListView mFacilityList;
	private EditText mFilterEditText;

	public static Intent createIntent(Context context) {
		Intent intent = new Intent(context, RecentFacilitiesListActivity.class);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.facilities_list);

		((TextView) findViewById(R.id.Title)).setText(R.string.PlayGolf);
		// The subtitle and sync bar belong to the shared facilities_list layout and are not used
		// on this screen.
		findViewById(R.id.Subtitle).setVisibility(View.GONE);
		findViewById(R.id.SyncBar).setVisibility(View.GONE);

		mFacilityList = (ListView)findViewById(R.id.FacilitiesListView);
		mFilterEditText = (EditText)findViewById(R.id.SearchBarText);
		mRecentButton = (Button)findViewById(R.id.RecentButton);
		mNearbyButton = (Button)findViewById(R.id.NearbyButton);
		mBrowseButton = (Button)findViewById(R.id.BrowseButton);

		// Loaded once here; unlike the region facilities screen, this list is not reloaded when
		// the activity resumes.
		List<Facility> data = Facility.findRecent();
		
		mAdapter = new ObjectListAdapter<Facility, FacilityListItem>(this, data, R.layout.facility_item, this);
		mFacilityList.setAdapter(mAdapter);
		mFacilityList.setTextFilterEnabled(true);
		mFacilityList.setOnItemClickListener(onItemClicked);
		mFilterEditText.addTextChangedListener(this);

		mNearbyButton.setOnClickListener(onNearbyClicked);
		mBrowseButton.setOnClickListener(onBrowseClicked);

		mNearbyButton.setBackgroundResource(R.drawable.scorecard_button);
		mRecentButton.setBackgroundResource(R.drawable.scorecard_button_active);
		mBrowseButton.setBackgroundResource(R.drawable.scorecard_button);
	}

	AdapterView.OnItemClickListener onItemClicked = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
			// The row's tag is expected to hold that row's FacilityListItem holder, which carries
			// the facility to open; the position arguments are not used.
			FacilityListItem facilityListItem = (FacilityListItem) view.getTag();
			Intent intent = CourseListActivity.createIntent(getApplicationContext(), facilityListItem.getFacility());
			startActivity(intent);
		}
	};

	private View.OnClickListener onNearbyClicked = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			Intent intent = NearbyFacilitiesListActivity.createIntent(getApplicationContext());
			startActivity(intent);
			// Finishing after starting the next tab makes the tabs swap in place rather than
			// stack, so Back does not return here; the fade is requested right after, so it
			// applies to this switch.
			finish();
			UIHelpers.safeOverridePendingTransition(RecentFacilitiesListActivity.this, android.R.anim.fade_in, android.R.anim.fade_out);
		}
	};

	private View.OnClickListener onBrowseClicked = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// Passing null leaves out the parent-region extra, so the region list opens at its top
			// level.
			Intent intent = RegionListActivity.createIntent(getApplicationContext(), null);
			startActivity(intent);
			finish();
			UIHelpers.safeOverridePendingTransition(RecentFacilitiesListActivity.this, android.R.anim.fade_in, android.R.anim.fade_out);
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		EventLog.logPageView(getClass());
	}

	@Override
	public FacilityListItem bindHolder(View view, Facility data, FacilityListItem viewHolder, int position) {

		// A null holder means the row view is new: its child views are looked up once through
		// parse, and later bindings of the same view only call bind.
		if (viewHolder == null) {
			viewHolder = new FacilityListItem();
			viewHolder.parse(view);
		}

		viewHolder.bind(data);

		return viewHolder;
	}

	@Override
	public boolean matchesFilter(Facility item, CharSequence constraint) {
		// Case-insensitive substring match in the device locale; e.g. constraint "OAK" against the
		// name "Oak Hills" compares "oak" with "oak hills" and matches, while an empty constraint
		// matches every facility.
		return item.getName().toLowerCase(Locale.getDefault()).contains(constraint.toString().toLowerCase(Locale.getDefault()));
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (mAdapter != null) {
			// Each text change re-runs the adapter's filter with the whole current text, not just
			// the changed characters.
			mAdapter.getFilter().filter(s);
		}
	}

}
