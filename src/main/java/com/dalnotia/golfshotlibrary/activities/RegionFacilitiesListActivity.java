/*
 * Lists the facilities of one region passed in through intent extras, and lets the user opt that
 * region in or out of syncing with a checkbox. createIntent packs the region's id, sync flag and
 * name, and onCreate reads them back and wires the views. bindScreen runs on every onResume: it
 * reloads the region's facilities, rebuilds the adapter and reapplies the current search text.
 * Changing the checkbox opens a confirm dialog, where OK stores the new sync flag (and after
 * enabling, opens the sync screen), and Cancel or dismissal flips the box back. The mShowDialog
 * flag links these steps so that flipping the box back does not open a second dialog.
 */
package com.dalnotia.golfshotlibrary.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnotia.golfshot.R;
import com.dalnotia.golfshotlibrary.interop.Core;
import com.dalnotia.golfshotlibrary.layout.FacilityListItem;
import com.dalnotia.golfshotlibrary.layout.IObjectListAdapterConnector;
import com.dalnotia.golfshotlibrary.layout.ObjectListAdapter;
import com.dalnotia.golfshotlibrary.models.EventLog;
import com.dalnotia.golfshotlibrary.models.Facility;
import com.dalnotia.golfshotlibrary.models.Region;

import java.util.List;
import java.util.Locale;

/**
 * Region Facilities list screen.
 */
public class RegionFacilitiesListActivity extends BaseActivity implements TextWatcher, IObjectListAdapterConnector<Facility, FacilityListItem> {
	
	private ObjectListAdapter<Facility, FacilityListItem> mAdapter;

	/**
	 * Extra keys shared by createIntent and onCreate; both sides must use the same constants.
	 */
	private static final String REGION_ID = "regionId";
	private static final String REGION_IS_SYNCED = "regionIsSynced";
	private static final String REGION_NAME = "regionName";

	private int mRegionId;
	private boolean mRegionIsSynced;
	private String mRegionName;

	private Button mRecentButton;
	private Button mNearbyButton;
	private Button mBrowseButton;
	private ListView mFacilityList;
	private EditText mFilterEditText;
	private CheckBox mSyncCheckBox;

	/**
	 * True except between a Cancel handler flipping the checkbox back and the listener call that
	 * this flip triggers; the listener sets it back to true afterwards.
	 */
	private boolean mShowDialog = true;

	public static Intent createIntent(Context context, Region region) {
		Intent intent = new Intent(context, RegionFacilitiesListActivity.class);
		intent.putExtra(REGION_ID, region.getId());
		intent.putExtra(REGION_IS_SYNCED, region.getIsSynced());
		intent.putExtra(REGION_NAME, region.getName());
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.facilities_list);

		((TextView) findViewById(R.id.Title)).setText(R.string.PlayGolf);
		findViewById(R.id.Subtitle).setVisibility(View.GONE);

		// An intent without these extras yields id 0, unsynced, and a null name.
		mRegionId = getIntent().getIntExtra(REGION_ID, 0);
		mRegionIsSynced = getIntent().getBooleanExtra(REGION_IS_SYNCED, false);
		mRegionName = getIntent().getStringExtra(REGION_NAME);

		mSyncCheckBox = (CheckBox)findViewById(R.id.SyncCheckBox);

		mFacilityList = (ListView)findViewById(R.id.FacilitiesListView);
		mFilterEditText = (EditText)findViewById(R.id.SearchBarText);
		mRecentButton = (Button)findViewById(R.id.RecentButton);
		mNearbyButton = (Button)findViewById(R.id.NearbyButton);
		mBrowseButton = (Button)findViewById(R.id.BrowseButton);

		mFilterEditText.addTextChangedListener(this);

		// Starts hidden; bindScreen shows it once it finds at least one facility.
		findViewById(R.id.SearchBar).setVisibility(View.GONE);
		
		String syncText = Core.string(R.string.SyncRegionCheckbox);
		// Fills the {name} placeholder of the localized label with the region name.
		syncText = syncText.replace("{name}", mRegionName);

		mSyncCheckBox.setVisibility(View.VISIBLE);
		// The initial state is set before the listener is attached on the next line, so restoring
		// the stored sync flag opens no dialog.
		mSyncCheckBox.setChecked(mRegionIsSynced);
		mSyncCheckBox.setOnCheckedChangeListener(onCheckedChanged);
		mSyncCheckBox.setText(syncText);

		mRecentButton.setOnClickListener(onRecentClicked);
		mNearbyButton.setOnClickListener(onNearbyClicked);

		mNearbyButton.setBackgroundResource(R.drawable.scorecard_button);
		mRecentButton.setBackgroundResource(R.drawable.scorecard_button);
		mBrowseButton.setBackgroundResource(R.drawable.scorecard_button_active);
	}

	private CompoundButton.OnCheckedChangeListener onCheckedChanged = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton checkbox, boolean isChecked) {

			// Example: the user checks an unchecked box, so isChecked is true and the sync dialog
			// opens; on Cancel, mShowDialog becomes false and setChecked(false) calls back here,
			// the dialog is skipped, and the flag is reset below.
			if (mShowDialog) {
				if (isChecked) {
					showSyncDialog();
				}
				else {
					showUnsyncDialog();
				}
			}

			// Reset on every call, so only the single change that follows a Cancel is silent.
			mShowDialog = true;
		}
	};
	
	private DialogInterface.OnClickListener onSyncOKClicked = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface arg0, int arg1) {
			// Stores the sync flag for this region, then opens the sync screen; the checkbox
			// already shows the new state.
			Region.setSync(mRegionId, true);
			showSyncActivity();
		}
	 };
	 
	 private DialogInterface.OnClickListener onSyncCancelClicked = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface arg0, int arg1) {
			// Revert the checkbox without prompting again.
			mShowDialog = false;
			// Inverting the current state undoes the user's change; the flag must be cleared
			// before this call because setChecked notifies the checked-change listener when the
			// state changes.
			mSyncCheckBox.setChecked(!mSyncCheckBox.isChecked());
		}
	 };
	 
	 private DialogInterface.OnClickListener onUnsyncOkClicked = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface arg0, int arg1) {
			// Turning sync off only stores the flag; no further screen is opened.
			Region.setSync(mRegionId, false);
		}
	 };
	 
	 private DialogInterface.OnClickListener onUnsyncCancelClicked = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface arg0, int arg1) {
			// Revert the checkbox without prompting again.
			mShowDialog = false;
			mSyncCheckBox.setChecked(!mSyncCheckBox.isChecked());
		}
	 };

	private AdapterView.OnItemClickListener onAdapterViewItemClicked = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			// The row's tag is expected to hold its FacilityListItem holder, from which the
			// facility to open is taken.
			FacilityListItem facilityListItem = (FacilityListItem) view.getTag();
			Intent intent = CourseListActivity.createIntent(getApplicationContext(), facilityListItem.getFacility());
			startActivity(intent);
		}
	};

	private View.OnClickListener onRecentClicked = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			Intent intent = RecentFacilitiesListActivity.createIntent(getApplicationContext());
			startActivity(intent);
			// Finishing keeps the tab screens from stacking; unlike the other list screens, no
			// fade transition is requested here.
			finish();
		}
	};

	private View.OnClickListener onNearbyClicked = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			Intent intent = NearbyFacilitiesListActivity.createIntent(getApplicationContext());
			startActivity(intent);
			finish();
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		EventLog.logPageView(getClass());

		// Running this on every resume lets the list reflect facilities that changed while another
		// screen was in front, such as the sync screen opened after enabling sync.
		bindScreen();
	}

	private void bindScreen() {
		List<Facility> data = Facility.findByRegionId(mRegionId);
		// Both a null and an empty result hide the search bar.
		if (data != null && data.size() > 0) {
			findViewById(R.id.SearchBar).setVisibility(View.VISIBLE);
		}
		else {
			findViewById(R.id.SearchBar).setVisibility(View.GONE);
		}
		
		// A new adapter replaces the previous one on each resume; the filter is reapplied right
		// after so the rows match any text already in the search field.
		mAdapter = new ObjectListAdapter<Facility, FacilityListItem>(this, data, R.layout.facility_item, this);
		mFacilityList.setAdapter(mAdapter);
		mAdapter.getFilter().filter(mFilterEditText.getText());
		mFacilityList.setTextFilterEnabled(true);
		mFacilityList.setOnItemClickListener(onAdapterViewItemClicked);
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
			// Before the first onResume the adapter is still null, so text changes arriving then
			// are ignored.
			mAdapter.getFilter().filter(s);
		}
	}

	private void showSyncDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(RegionFacilitiesListActivity.this);

		alert.setTitle(R.string.SyncAlertCaption);
		alert.setMessage(R.string.SyncAlertBody);
		alert.setPositiveButton(R.string.OK, onSyncOKClicked);
		alert.setNegativeButton(R.string.Cancel, onSyncCancelClicked);
		// Without this listener, dismissing the dialog would leave the checkbox changed while the
		// stored sync flag stays as it was.
		alert.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				// Back or a touch outside counts as Cancel.
				onSyncCancelClicked.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
			}
		});

		alert.show();
	}
	
	private void showUnsyncDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(RegionFacilitiesListActivity.this);

		alert.setTitle(R.string.SyncAlertCaption);
		alert.setMessage(R.string.UnsyncAlertBody);
		alert.setPositiveButton(R.string.OK, onUnsyncOkClicked);
		alert.setNegativeButton(R.string.Cancel, onUnsyncCancelClicked);
		alert.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				// Back or a touch outside counts as Cancel.
				onUnsyncCancelClicked.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
			}
		});

		alert.show();
	}

	@Override
	public FacilityListItem bindHolder(View view, Facility data, FacilityListItem viewHolder, int position) {
		// A null holder means a new row view, so its child views are parsed once; reused rows only
		// rebind the facility.
		if (viewHolder == null) {
			viewHolder = new FacilityListItem();
			viewHolder.parse(view);
		}

		viewHolder.bind(data);

		return viewHolder;
	}

	@Override
	public boolean matchesFilter(Facility item, CharSequence constraint) {
		// Case-insensitive substring match on the facility name in the device locale; an empty
		// constraint matches every facility.
		return item.getName().toLowerCase(Locale.getDefault()).contains(constraint.toString().toLowerCase(Locale.getDefault()));
	}
	
	private void showSyncActivity() {
		// This screen is not finished, so it resumes after the sync screen closes and bindScreen
		// reloads the list.
		Intent intent = SyncActivity.createIntent(getApplicationContext(), true);
		startActivity(intent);
	}

}
