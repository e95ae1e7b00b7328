/*
 * Shows the saved rounds in a list and narrows it by facility name as the user types in the search
 * box. onResume loads the overviews from RoundOverview.find and wraps them in an
 * ObjectListAdapter, which calls back into bindHolder to fill rows and matchesFilter to filter
 * them. When no rounds exist, one placeholder overview is shown instead and typing no longer
 * filters. Tapping a real row opens the options screen for that round.
 */
package com.dalnotia.golfshotlibrary.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.dalnotia.golfshot.R;
import com.dalnotia.golfshotlibrary.layout.IObjectListAdapterConnector;
import com.dalnotia.golfshotlibrary.layout.ObjectListAdapter;
import com.dalnotia.golfshotlibrary.layout.RoundOverviewViewHolder;
import com.dalnotia.golfshotlibrary.models.EventLog;
import com.dalnotia.golfshotlibrary.models.RoundOverview;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Score select
 *
 * view all rounds with scorecards
 */
public class ScorecardListActivity extends BaseActivity implements TextWatcher, IObjectListAdapterConnector<RoundOverview, RoundOverviewViewHolder> {
	
	/**
	 * Static, so it is shared by every instance; setting it makes the next onResume rebuild the
	 * list, and that rebuild clears it again.
	 */
	public static boolean forceReloadOnResume = false;
	/**
	 * Per instance; stops onResume from querying and rebuilding the list each time the user comes
	 * back to this screen.
	 */
	boolean loadOnce = false;
	
	public static Intent createIntent(Context context) {
		Intent intent = new Intent(context, ScorecardListActivity.class);
        return intent;
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scorecard_list);
		
		setTitle(R.string.Scorecards);
		setSubtitle(null);
		
		mRoundOverviewList = (ListView) findViewById(R.id.RoundOverviewListView);
		mFilterEditText = (EditText) findViewById(R.id.SearchBarText);

		mRoundOverviewList.setTextFilterEnabled(true);
		mRoundOverviewList.setOnItemClickListener(onItemClicked);
		mFilterEditText.addTextChangedListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Both flags are cleared before loading, so one forced reload never triggers a second one.
		if(!loadOnce || forceReloadOnResume)
		{
			loadOnce = true;
			forceReloadOnResume = false;
			
			EventLog.logPageView(this.getClass());
			
			List<RoundOverview> roundOverviews = RoundOverview.find();
			
			if (roundOverviews != null && roundOverviews.size() != 0) {
				mAdapter = new ObjectListAdapter<RoundOverview, RoundOverviewViewHolder>(this, roundOverviews, R.layout.scorecard_list_item, this);
				mRoundOverviewList.setAdapter(mAdapter);
				// Reapplies any text already in the search box, so a rebuilt list keeps the user's
				// current filter.
				mAdapter.getFilter().filter(mFilterEditText.getText());
				// re-enable filtering in case an earlier load disabled it
				mRoundOverviewList.setTextFilterEnabled(true);
				// Removing before adding leaves this watcher registered exactly once, even though
				// onCreate added it and an earlier load may have added it again.
				mFilterEditText.removeTextChangedListener(this);
				mFilterEditText.addTextChangedListener(this);
			} else {
				// Force a blank thing to show
				RoundOverview blankOverview = new RoundOverview();
				blankOverview.setFakeOverview();
				roundOverviews = new ArrayList<RoundOverview>();
				roundOverviews.add(blankOverview);
				mAdapter = new ObjectListAdapter<RoundOverview, RoundOverviewViewHolder>(this, roundOverviews, R.layout.scorecard_list_item, this);
				mRoundOverviewList.setAdapter(mAdapter);
				// disable filtering
				mRoundOverviewList.setTextFilterEnabled(false);
				// With the watcher detached, onTextChanged no longer runs, so typing cannot filter
				// away the single placeholder row.
				mFilterEditText.removeTextChangedListener(this);
			}
		}
	}
	
	// IObjectListAdapterConnector
	
	@Override
	public RoundOverviewViewHolder bindHolder(View view, RoundOverview data, RoundOverviewViewHolder viewHolder, int index) {
		// create the container object so we only do view lookups once needed
		if (viewHolder == null) {
			viewHolder = new RoundOverviewViewHolder();
			// parse looks up the row's child views once; a reused holder skips this and only
			// rebinds new data.
			viewHolder.parse(view);
		}

		// populate the view holder
		viewHolder.bind(data);

		// send it back for the adapter
		return viewHolder;
	}

	@Override
	public boolean matchesFilter(RoundOverview item, CharSequence constraint) {
		// Case-insensitive substring match in the default locale, so "pine" matches "Pinehurst";
		// an empty constraint matches every item.
		return item.getFacilityName().toLowerCase(Locale.getDefault()).contains(
				constraint.toString().toLowerCase(Locale.getDefault()));
	}
	
	// TextWatcher
	
	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The watcher is added in onCreate, before onResume builds the adapter, so mAdapter can
		// still be null here.
		if (mAdapter != null) {
			mAdapter.getFilter().filter(s);
		}
	}
	
	    AdapterView.OnItemClickListener onItemClicked = new AdapterView.OnItemClickListener() {
    	
		@Override
		public void onItemClick(AdapterView<?> av, View v, int position, long id) {
			final RoundOverviewViewHolder roundOverviewListItem = (RoundOverviewViewHolder)v.getTag();
			RoundOverview overview = roundOverviewListItem.getData();
			// There are no scores for fake overviews so don't even try to load the options screen
			if(!overview.getFakeOverview())
			{
				// Runs only for real rows; the placeholder row has no scores to open, so taps on
				// it do nothing.
				Intent intent = ScorecardOptionsActivity.createIntent(getApplicationContext(), roundOverviewListItem.getData());
				startActivity(intent);
			}
		}
	};
	
	// Member variables
	private ObjectListAdapter<RoundOverview, RoundOverviewViewHolder> mAdapter;
	private ListView mRoundOverviewList;
	private EditText mFilterEditText;
}
