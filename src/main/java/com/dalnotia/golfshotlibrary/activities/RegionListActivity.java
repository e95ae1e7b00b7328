/*
 * Shows a sorted, filterable list of the regions under a parent region passed by id, and lets the
 * user drill down. createIntent stores the parent's id only when a region is given, so onCreate
 * otherwise falls back to 0 and loads findRegions(0). bindHolder tags each row's TextView with its
 * Region, and the click handler reads that tag back to open either a deeper region list or the
 * region's facilities. The Recent and Nearby tabs replace this screen, while drill-down screens
 * stack on top of it, so Back climbs back up the hierarchy.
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
import com.dalnotia.golfshotlibrary.layout.IObjectListAdapterConnector;
import com.dalnotia.golfshotlibrary.layout.ObjectListAdapter;
import com.dalnotia.golfshotlibrary.layout.SimpleListItemViewHolder;
import com.dalnotia.golfshotlibrary.layout.UIHelpers;
import com.dalnotia.golfshotlibrary.models.EventLog;
import com.dalnotia.golfshotlibrary.models.Region;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Region List Activity class.
 */
public class RegionListActivity extends BaseActivity implements TextWatcher, IObjectListAdapterConnector<Region, SimpleListItemViewHolder> {
	
	private ObjectListAdapter<Region, SimpleListItemViewHolder> mAdapter;

	/**
	 * Extra holding the parent region's id, written by createIntent and read in onCreate.
	 */
	private static final String PARENT_REGION_CODE = "parentRegionCode";

	private Button mRecentButton;
	private Button mNearbyButton;
	private Button mBrowseButton;
	private ListView mRegionListView;
	private EditText mFilterEditText;

	/**
	 * @param context Context for the activity
	 * @param region Parent Region
	 * @return Intent for the activity
	 */
	public static Intent createIntent(Context context, Region region) {
		Intent intent = new Intent(context, RegionListActivity.class);
		if (region != null) {
			// Left out for a null region, so onCreate's default of 0 applies.
			intent.putExtra(PARENT_REGION_CODE, region.getId());
		}
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.facilities_list);

		int parentRegionCode = getIntent().getIntExtra(PARENT_REGION_CODE, 0);

		((TextView) findViewById(R.id.Title)).setText(R.string.PlayGolf);
		findViewById(R.id.Subtitle).setVisibility(View.GONE);
		// The sync bar is only used on the region facilities screen.
		findViewById(R.id.SyncBar).setVisibility(View.GONE);

		mRegionListView = (ListView)findViewById(R.id.FacilitiesListView);
		mFilterEditText = (EditText)findViewById(R.id.SearchBarText);
		mRecentButton = (Button)findViewById(R.id.RecentButton);
		mNearbyButton = (Button)findViewById(R.id.NearbyButton);
		mBrowseButton = (Button)findViewById(R.id.BrowseButton);

		List<Region> data = Region.findRegions(parentRegionCode);
		// Sorts in place using Region's natural order, so findRegions must return a non-null,
		// modifiable list.
		Collections.sort(data);

		mAdapter = new ObjectListAdapter<Region, SimpleListItemViewHolder>(this, data, R.layout.simple_list_item, this);
		mRegionListView.setAdapter(mAdapter);
		mRegionListView.setTextFilterEnabled(true);
		mRegionListView.setOnItemClickListener(onItemClicked);

		mNearbyButton.setBackgroundResource(R.drawable.scorecard_button);
		mRecentButton.setBackgroundResource(R.drawable.scorecard_button);
		mBrowseButton.setBackgroundResource(R.drawable.scorecard_button_active);

		mFilterEditText.addTextChangedListener(this);

		mRecentButton.setOnClickListener(onRecentClicked);
		mNearbyButton.setOnClickListener(onNearbyClicked);
	}

	AdapterView.OnItemClickListener onItemClicked = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
			
			SimpleListItemViewHolder viewHolder = (SimpleListItemViewHolder) view.getTag();
			// The Region is taken from the tag that bindHolder put on the row's TextView, not from
			// the click position.
			Region region = (Region) viewHolder.getTextView().getTag();
			// Regions with sub-regions open another instance of this screen one level down, and
			// leaf regions open their facilities; neither path finishes this screen, so Back
			// returns here.
			if (region.getHasSubRegions()) {
				Intent intent = RegionListActivity.createIntent(getApplicationContext(), region);
				startActivity(intent);				
			}
			else {
				Intent intent = RegionFacilitiesListActivity.createIntent(getApplicationContext(), region);
				startActivity(intent);
			}
		}
	};

	private View.OnClickListener onRecentClicked = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			Intent intent = RecentFacilitiesListActivity.createIntent(getApplicationContext());
			startActivity(intent);
			// Finishing makes the tabs swap in place; the fade is requested right after the switch
			// so it applies to it.
			finish();
			UIHelpers.safeOverridePendingTransition(RegionListActivity.this, android.R.anim.fade_in, android.R.anim.fade_out);
		}
	};

	private View.OnClickListener onNearbyClicked = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			Intent intent = NearbyFacilitiesListActivity.createIntent(getApplicationContext());
			startActivity(intent);
			finish();
			UIHelpers.safeOverridePendingTransition(RegionListActivity.this, android.R.anim.fade_in, android.R.anim.fade_out);
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		EventLog.logPageView(getClass());
	}

	@Override
	public SimpleListItemViewHolder bindHolder(View view, Region data, SimpleListItemViewHolder viewHolder, int position) {
		
		// A new holder keeps the row's TextView so later bindings of the same view skip the
		// lookup.
		if (viewHolder == null) {
			viewHolder = new SimpleListItemViewHolder();
			viewHolder.setTextView((TextView) view.findViewById(R.id.Text));
		}

		TextView textView = viewHolder.getTextView();
		textView.setText(data.getName());
		// Reset on every bind because a reused row may have shown another region; onItemClicked
		// depends on this tag.
		textView.setTag(data);
		return viewHolder;
	}

	@Override
	public boolean matchesFilter(Region item, CharSequence constraint) {
		// Case-insensitive substring match on the region name in the device locale; e.g. "new"
		// matches "New Mexico", and an empty constraint matches every region.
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
			// Each text change re-runs the filter over the sorted region list with the whole
			// current text.
			mAdapter.getFilter().filter(s);
		}
	}

}
