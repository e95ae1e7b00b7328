/*
 * Lets the player write a text note for one hole and saves it as a "note/text" RoundPicInfo record
 * for the current round. createIntent passes the hole number as the "holeNumber" extra. onCreate
 * reads it back, and bindScreen fills in the title and the editor. The Save button builds and
 * inserts a new record, returns RESULT_OK and closes the screen.
 */
package com.dalnotia.golfshotlibrary.activities;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalnotia.golfshot.R;
import com.dalnotia.golfshotlibrary.interop.Core;
import com.dalnotia.golfshotlibrary.models.HoleStats;
import com.dalnotia.golfshotlibrary.models.Round;
import com.dalnotia.golfshotlibrary.models.RoundPicInfo;
import com.dalnotia.golfshotlibrary.utility.GolfshotGPSApplication;

import java.util.List;
import java.util.UUID;

/**
 * The notes screen. 
 */
public class HoleNotesActivity extends BaseActivity {
	
	// Hole number for this screen.
	private int mHoleNumber;
	/**
	 * Assigned in bindScreen during onCreate; onSave reads its text, so the view must be bound
	 * before the Save button can act.
	 */
	private EditText mEditTextNotes;
	
	private View.OnClickListener onSave = new View.OnClickListener() {
		@Override
		public void onClick(View v) 
		{	
			// A fresh random UUID is used as the picture uid each time Save is tapped.
			String uid = UUID.randomUUID().toString();	
			
			RoundPicInfo roundPicInfo = new RoundPicInfo();
			roundPicInfo.setHoleNumber(mHoleNumber);
			
			// The par comes from HoleStats.find(0), whatever mHoleNumber is.
			HoleStats holeInfo = HoleStats.find(0);
			roundPicInfo.setHolePar(holeInfo.getPar());
			roundPicInfo.setPictureUid(uid);
			roundPicInfo.setResourceType("note/text");
			roundPicInfo.setLocalFPath("");
			
			GolfshotGPSApplication sharedApplication = GolfshotGPSApplication.getSharedApplication();
			// Coordinates are set only when the GPS provider is enabled and a location is
			// available; otherwise lat and lon are never set on the new object.
			if (sharedApplication.isLocationProviderEnabled(LocationManager.GPS_PROVIDER)) {
				if (sharedApplication.getLocation() != null) {
					roundPicInfo.setLat((float)sharedApplication.getLocation().getLatitude());
					roundPicInfo.setLon((float)sharedApplication.getLocation().getLongitude());
				}
			}
			
			roundPicInfo.setRoundId(Round.getCurrentRoundId());
			// Leading and trailing whitespace is trimmed from the note before it is stored.
			roundPicInfo.setNotes(mEditTextNotes.getText().toString().trim());
			roundPicInfo.insertPicInfo();
			
			// The result is set before finish so the calling activity receives RESULT_OK.
			setResult(RESULT_OK);
			finish();
		}											
	};
	
	public static Intent createIntent(Context context, int holeNumber) {
		Intent intent = new Intent(context, HoleNotesActivity.class);
		intent.putExtra("holeNumber", holeNumber);
		return intent;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.notes);
		findViewById(R.id.Subtitle).setVisibility(View.GONE);
		addSingleButton(R.string.Save, onSave);
		// Defaults to -1 when the intent was not built by createIntent and carries no "holeNumber"
		// extra.
		mHoleNumber = getIntent().getIntExtra("holeNumber", -1);
		bindScreen();
	}
	
	private void bindScreen() {		
		TextView tvHeader = (TextView)findViewById(R.id.Title);
		String text = Core.string(R.string.HolenNote);
		// For hole 7 every "{n}" in the localized title is replaced by "7".
		text = text.replace("{n}", Integer.toString(mHoleNumber));
		tvHeader.setText(text);
		
		mEditTextNotes = (EditText) findViewById(R.id.NotesEditText);
		mEditTextNotes.setFocusable(true);
		mEditTextNotes.requestFocus();
		
		List<RoundPicInfo> roundNotes = RoundPicInfo.getNotesForCourse(Round.getCurrentFrontCourseId(), Round.getCurrentBackCourseId());
		
		for (RoundPicInfo roundPicInfo : roundNotes) 
		{
			// Every note for this hole overwrites the editor text, so the last matching entry in
			// the returned list is the one shown.
			if( roundPicInfo.getHoleNumber() == mHoleNumber && roundPicInfo.getResourceType().equals("note/text"))
			{
				mEditTextNotes.setText(roundPicInfo.getNotes());
			}
		}

	}	
}
