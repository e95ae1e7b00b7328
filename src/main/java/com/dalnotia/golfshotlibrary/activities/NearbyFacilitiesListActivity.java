/*
 * Shows golf facilities near the current GPS position, sorted, with a text box that filters the
 * list by name. On resume it starts GPS, registers for location updates and passes the last fix to
 * onLocationChanged. That handler starts a background search whenever the position is more than
 * 100 m from the last searched one. The AsyncTask loads and insertion-sorts nearby facilities and
 * hands the list to bindScreen, which fills the real adapter, or a one-row placeholder adapter
 * when given null. mPreviousLocation, mTask, mTaskExecuting and the single progress dialog are
 * shared between the lifecycle callbacks and the task.
 */
package com.dalnotia.golfshotlibrary.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.os.AsyncTask;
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
import com.dalnotia.golfshotlibrary.interop.Core;
import com.dalnotia.golfshotlibrary.layout.FacilityListItem;
import com.dalnotia.golfshotlibrary.layout.IObjectListAdapterConnector;
import com.dalnotia.golfshotlibrary.layout.ObjectListAdapter;
import com.dalnotia.golfshotlibrary.layout.UIHelpers;
import com.dalnotia.golfshotlibrary.models.EventLog;
import com.dalnotia.golfshotlibrary.models.Facility;
import com.dalnotia.golfshotlibrary.utility.GolfshotGPSApplication;
import com.dalnotia.golfshotlibrary.utility.L;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The activity is its own text watcher for the filter box, its own location listener for GPS
 * updates, and the adapter connector that builds rows and matches filter text.
 */
public class NearbyFacilitiesListActivity extends BaseActivity implements TextWatcher, LocationListener, IObjectListAdapterConnector<Facility, FacilityListItem> {
	
	private ListView mFacilityList;
	private Button mRecentButton;
	private Button mNearbyButton;
	private Button mBrowseButton;
	private EditText mFilterEditText;
	
	/**
	 * mAdapter holds real search results and mAdapter2 holds only the placeholder row. Each is
	 * created on first use and afterwards updated through setData.
	 */
	private ObjectListAdapter<Facility, FacilityListItem> mAdapter;
	private ObjectListAdapter<Facility, FacilityListItem> mAdapter2;
	
	private SortedArrayList<Facility> mData;
	
	private boolean mHasPopulatedNearby = false;
	
	// notification flag
	private boolean noCoursesAlertShown = false;
	
	/**
	 * Position where the last search was started. Null makes the next non-null fix start a search.
	 */
	private Location mPreviousLocation = null;
	
	// Current text filter applied to the list.
	private CharSequence currentFilter = "";
	
	/**
	 * The progress dialog is created once and reused for every later search. mTaskExecuting is
	 * true from execute until the task finishes or is cancelled.
	 */
	ProgressDialog mProgressDialog = null;
	boolean mProgressDialogShown = false;
	public boolean mTaskExecuting = false;
	
	private AsyncTask<Object, List<Facility>, SortedArrayList<Facility>> mTask = null;
	
	public static Intent createIntent(Context context) {
		Intent intent = new Intent(context, NearbyFacilitiesListActivity.class);
		return intent;
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.facilities_list);
        
        // Set the title and hide the Subtitle bar and Sync Bar.
        ((TextView)this.findViewById(R.id.Title)).setText(R.string.PlayGolf);
        this.findViewById(R.id.Subtitle).setVisibility(View.GONE);
        this.findViewById(R.id.SyncBar).setVisibility(View.GONE);
        
        mFilterEditText = (EditText)this.findViewById(R.id.SearchBarText);
        mFacilityList = (ListView)this.findViewById(R.id.FacilitiesListView);
        mRecentButton = (Button)this.findViewById(R.id.RecentButton);
        mNearbyButton = (Button)this.findViewById(R.id.NearbyButton);
        mBrowseButton = (Button)this.findViewById(R.id.BrowseButton);
        
        // Setup the event handlers for the top level controls.
    	mFilterEditText.addTextChangedListener(this);
    	mRecentButton.setOnClickListener(this.onRecentClicked);
    	mBrowseButton.setOnClickListener(this.onBrowseClicked);
    	
    	// Nearby is styled as the active tab and the other two as inactive.
    	mNearbyButton.setBackgroundResource(R.drawable.scorecard_button_active);
		mRecentButton.setBackgroundResource(R.drawable.scorecard_button);
		mBrowseButton.setBackgroundResource(R.drawable.scorecard_button);
    }
	
	@Override
	protected void onResume() {
		super.onResume();

		// GPS is started before the last location is read and listeners are registered.
		GolfshotGPSApplication.getSharedApplication().startGPS();
		GolfshotGPSApplication.getSharedApplication().addLocationListener(this);
		
		Location location = GolfshotGPSApplication.getSharedApplication().getLocation();
        // Feeds the last known fix straight into the location handler, so a search can start
        // without waiting for the next update. A null fix is ignored there. mPreviousLocation
        // survives pause unless a search was cut short, so resuming within 100 m of a finished
        // search starts no new search.
        onLocationChanged(location);
        
		EventLog.logPageView(this.getClass());
	}
	
	@Override
	protected void onPause() {
		GolfshotGPSApplication.getSharedApplication().removeLocationListener(this);
		// A search cut short by pausing clears the last searched position, so the next resume
		// searches again even without movement.
		if (mTaskExecuting) {
			mPreviousLocation = null;
		}
		if (mTask != null) {
			// cancel(true) leads to onCancelled, which resets mTaskExecuting and dismisses the
			// dialog.
			mTask.cancel(true);
		}
		
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		// The listener is removed here as well as in onPause.
		GolfshotGPSApplication.getSharedApplication().removeLocationListener(this);
		super.onDestroy();
	}
	
	// Setup our list view and search box.
	private void bindScreen(SortedArrayList<Facility> tempData) {
		// Non-null data goes to the real adapter, and the filter box is shown. Null shows a single
		// "finding facilities" row, and the filter box is hidden.
		if(tempData != null) {
			mFilterEditText.setVisibility(View.VISIBLE);//show our edittext
			if (this.mAdapter == null) {
				this.mAdapter = new ObjectListAdapter<Facility, FacilityListItem>(this, tempData, R.layout.facility_item, this);
				
				this.mFacilityList.setAdapter(mAdapter);
				this.mFacilityList.setTextFilterEnabled(true);
				this.mFacilityList.setOnItemClickListener(this.onAdapterViewItemClicked);
			} else {
				this.mAdapter.setData(tempData);
			}

			// Re-applies earlier filter text so that fresh results respect what the user has
			// typed.
			if (!currentFilter.equals("")) {
				mAdapter.getFilter().filter(currentFilter);
			}
			
			// An empty result shows the prompt at most once per activity instance. A later empty
			// search after moving does not show it again.
			if (tempData.size() == 0 && !noCoursesAlertShown) {
				noCoursesAlertShown = true;
				
				AlertDialog.Builder alert = new AlertDialog.Builder(this);
		    	alert.setPositiveButton(R.string.Yes, this.onYesClicked);
		        alert.setNegativeButton(R.string.No, this.onNoClicked);
		        alert.setMessage(R.string.NoNearbyCoursesMessage);
		        alert.setTitle(R.string.NoNearbyCoursesTitle);
		        alert.show();
			}
		} else {
			//create list containing notification that GPS is finding nearby courses
			List<Facility> data = new ArrayList<Facility>();
			// The placeholder facility is flagged fake, so clicking its row does nothing.
			Facility facility = new Facility();
			facility.setName(Core.string(R.string.FindingNearbyFacilities) + "\n" + Core.string(R.string.PleaseWait) + "...");
			facility.setFake(true);
			data.add(facility);
			
			mFilterEditText.setVisibility(View.GONE);//hide our edittext
			if (this.mAdapter2 == null) {
				this.mAdapter2 = new ObjectListAdapter<Facility, FacilityListItem>(this, data, R.layout.facility_item, this);
				
				this.mFacilityList.setAdapter(mAdapter2);
				this.mFacilityList.setTextFilterEnabled(true);
			} else {
				this.mAdapter2.setData(data);
			}
		}
	}
	
	// List adapter doing the actual visual representation on each item in the list.
	@Override
	public FacilityListItem bindHolder(View view, Facility data, FacilityListItem viewHolder, int position) {
		// The holder is created and parsed from the row view only on first use; recycled rows keep
		// their holder and are only rebound to new data.
		if (viewHolder == null) {
			viewHolder = new FacilityListItem();
			viewHolder.parse(view);
		}
		viewHolder.bind(data);
		// return back to Adapter so it can recycle this holder
		return viewHolder;
	}

	// They want to navigate to one of the facilities.
	private AdapterView.OnItemClickListener onAdapterViewItemClicked = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			// Each row's tag is expected to be the FacilityListItem returned by bindHolder.
			FacilityListItem facilityListItem = (FacilityListItem)view.getTag();
			Facility facility =	facilityListItem.getFacility();

			// For a real facility, any running search is cancelled before its course list is
			// opened.
			if (!facility.getFake()) {
				if (mTask != null) {
					mTask.cancel(true);
				}
				Intent intent = CourseListActivity.createIntent(getApplicationContext(), facility);
				startActivity(intent);
			}
		}
	};
	
	@Override
	public boolean matchesFilter(Facility item, CharSequence constraint) {
		// Case-insensitive substring match using the default locale; for example, the constraint
		// "pine" matches "Pinehurst".
		return item.getName().toLowerCase(Locale.getDefault()).contains(constraint.toString().toLowerCase(Locale.getDefault()));
	}

	// switch to a different view of the list.
	private View.OnClickListener onRecentClicked = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Switches tab by launching the other list and finishing this one, so tabs do not
			// stack up. The fade is applied after finish.
			Intent intent = RecentFacilitiesListActivity.createIntent(getApplicationContext());
			startActivity(intent);
			finish();
			UIHelpers.safeOverridePendingTransition(NearbyFacilitiesListActivity.this, android.R.anim.fade_in, android.R.anim.fade_out);
		}
	};
	
	// switch to a different view of the list.
	private View.OnClickListener onBrowseClicked = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Intent intent = RegionListActivity.createIntent(getApplicationContext(), null);
			startActivity(intent);
			finish();
			UIHelpers.safeOverridePendingTransition(NearbyFacilitiesListActivity.this, android.R.anim.fade_in, android.R.anim.fade_out);
		}
	};
	
	// show browser page
	private DialogInterface.OnClickListener onYesClicked = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Accepting the no-courses prompt opens region browsing and closes this screen.
			Intent intent = RegionListActivity.createIntent(getApplicationContext(), null);
			startActivity(intent);
			finish();
		}
	};
	
	/**
	 * Declining only closes the dialog and leaves the empty list in place.
	 */
	private DialogInterface.OnClickListener onNoClicked = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
		}
	};
	
	/**
	 * ArrayList that keeps elements in ascending order. Each new element is appended, then moved
	 * left into its place.
	 */
	private class SortedArrayList<T> extends ArrayList<T> {
		private static final long serialVersionUID = 1L;
		
        public void insertSorted(T value) {
	        try {
	            add(value);
	            Comparable<T> cmp = (Comparable<T>) value;
	            // Swaps the new element left while it compares strictly less than its neighbour,
	            // so equal elements keep their insertion order. For example, inserting B into [A,
	            // C] gives [A, C, B], then B < C gives [A, B, C], then B < A fails and the loop
	            // stops.
	            for (int i = size()-1; i > 0 && cmp.compareTo((T) get(i-1)) < 0; i--) {
	                T tmp = get(i);
	                set(i, get(i-1));
	                set(i-1, tmp);
	            }
	        } catch (IllegalArgumentException e) {
	        	L.i("IllegalArgumentException: Error while inserting into array and sorting!: NearbyFacilitySearch");
	        	e.printStackTrace();
	        } catch (Exception e) {
	        	L.i("error while inserting into array and sorting!: NearbyFacilitySearch");
	        	e.printStackTrace();
	        }
        }
	}
	
	
	private void executeTask(Location location) {
		// Later searches reuse this dialog; it is created with indeterminate progress and can be
		// cancelled.
		if (mProgressDialog == null) { // show the progress dialog only the first time
			mProgressDialog = ProgressDialog.show(this, null, Core.string(R.string.FindingNearbyFacilities), true, true);
			// Cancelling the dialog only dismisses it. The search keeps running and still binds
			// its result.
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
	            @Override
	            public void onCancel(DialogInterface dialog) {
	            	mProgressDialog.dismiss();
	            }
	        });
			mProgressDialogShown = true;
		}
		mTask = new AsyncTask<Object, List<Facility>, SortedArrayList<Facility>>() {

			@Override
			protected SortedArrayList<Facility> doInBackground(Object... params) {

				// The location passed to execute below.
				Location location = (Location) params[0];
	        	
	        	SortedArrayList<Facility> data = new SortedArrayList<Facility>();
	        	// The nearby lookup runs off the UI thread; sorting happens as each facility is
	        	// inserted.
	        	List<Facility> facilities = Facility.findNearby(location.getLatitude(), location.getLongitude());
				for (Facility facility : facilities) {
					data.insertSorted(facility);
				}
				return data;
			}
			
			@Override
			protected void onCancelled() {
				// Runs on the UI thread after cancel(true), clearing the running flag so onPause
				// knows no search is in progress.
				mTaskExecuting = false;
		        mProgressDialog.dismiss();
			}
			
			@Override
			protected void onPostExecute(SortedArrayList<Facility> result) {
				// Runs on the UI thread. The result is always a list, possibly empty, so
				// bindScreen takes its real-data branch.
				mData = result;
		 		bindScreen(mData);
				mTaskExecuting = false;
		        mProgressDialog.dismiss();
			}
			
		};
		mTask.execute(location);
		// The flag is set right after execute, so onPause can tell that a search was started and
		// not yet finished.
		mTaskExecuting = true;
	}

	@Override
	public void onLocationChanged(Location location) {
		// only search again after moving more than 100 meters
		if (location != null && (this.mPreviousLocation == null || this.mPreviousLocation.distanceTo(location) > 100.0)) {
			this.mPreviousLocation  = location;
			executeTask(location);
		}
	}

	@Override
	public void onProviderDisabled(String provider) {}

	@Override
	public void onProviderEnabled(String provider) {}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {}
	
	@Override
	public void afterTextChanged(Editable s) {}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Text typed before the first results arrive is neither applied nor remembered, because
		// mAdapter does not exist yet.
		if (mAdapter != null) {
			this.currentFilter = s;
			this.mAdapter.getFilter().filter(s);
		}
	}
}
