/*
 * Shows the current round's tracked shots, hole notes and photos as one table row per hole, and
 * lets the user edit or delete shots, delete photos, and open the note, photo capture, caption and
 * full-image screens. onCreate builds one TrackingHistoryHoleDataSet per hole in mData and fills
 * it from round pictures, course notes and shots. bindScreen then inflates one row per entry into
 * mTableLayout. Every change follows the same order: update storage, clear and refill the affected
 * parts of mData, remove all table rows, then call bindScreen again. Shot editing uses a
 * three-column PickerView inside mPickerLayout, and mShotForEditing carries the chosen shot from
 * the long-click dialog to the save handler.
 */
package com.dalnotia.golfshotlibrary.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.dalnotia.golfshot.R;
import com.dalnotia.golfshotlibrary.interop.Core;
import com.dalnotia.golfshotlibrary.layout.TrackingHistoryListItem;
import com.dalnotia.golfshotlibrary.models.Club;
import com.dalnotia.golfshotlibrary.models.Round;
import com.dalnotia.golfshotlibrary.models.RoundPicInfo;
import com.dalnotia.golfshotlibrary.models.Settings;
import com.dalnotia.golfshotlibrary.models.Shot;
import com.dalnotia.golfshotlibrary.models.TeeShotResult;
import com.dalnotia.golfshotlibrary.models.TrackingHistoryHoleDataSet;
import com.dalnotia.golfshotlibrary.views.ClubCellGraphView;
import com.dalnotia.golfshotlibrary.views.PickerItem;
import com.dalnotia.golfshotlibrary.views.PickerView;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

public class TrackingHistoryActivity extends BaseActivity {
	
	/**
	 * Column indexes of the shot editor picker; they must match the order in which
	 * showShotEditPicker adds its components (Club, Track, Distance).
	 */
	private static final int CLUB = 0;
	private static final int LOCATION = 1;
	private static final int DISTANCE = 2;
	
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	public static final int NOTES_ACTIVITY = 1;
	public static final int PHOTO_ACTIVITY = 2;
	public static final int PHOTO_CAPTION_ACTIVITY = 3;

	private PickerView mShotPicker;
	private RelativeLayout mPickerLayout;
	private Button mShotCancelButton;
	private Button mShotSaveButton;

	private String mRoundId;
	private List<Shot> mShots;
	/**
	 * Loaded only outside edit mode; in edit mode it stays null, and every loop over it is guarded
	 * by !mEditMode.
	 */
	private List<RoundPicInfo> mNotes;
	private List<RoundPicInfo> mNotesAndPics;
	private List<Club> mClubs;
	
	private TableLayout mTableLayout;
	private Settings mSettings;
	private float mDensity;
	/**
	 * Largest in-range shot yardage of the round, recomputed by each loadShots call and given to
	 * every shot graph as its maximum, so each bar is scaled against the longest shot.
	 */
	private int mMaxClubDistance;
	/**
	 * Chooses where hole notes come from: in edit mode from the round's own pictures, otherwise
	 * from the front and back course notes.
	 */
	private boolean mEditMode;
	
	/**
	 * Set when Edit is chosen in the shot long-click dialog and read by onShotSaveClicked; the
	 * save button is only reachable through showShotEditPicker, which runs right after it is set.
	 */
	private Shot mShotForEditing;
	
	/**
	 * One entry per hole, at index hole number minus one; for example, hole 7 lives at index 6.
	 */
	private ArrayList<TrackingHistoryHoleDataSet> mData;

	public static final int KEY_ID = R.string.Track;
	public static final int KEY_FPATH = R.string.Tracking;

	/**
	 * Carries no extras; the round shown is taken from Round's current-round state in onCreate.
	 */
	public static Intent createIntent(Context context) {
		Intent intent = new Intent(context, TrackingHistoryActivity.class);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.tracking_history);
		
		TextView titleTextView = (TextView)this.findViewById(R.id.Title);
		titleTextView.setText(R.string.TrackingHistory);
		View subtitle = this.findViewById(R.id.Subtitle);
        subtitle.setVisibility(View.GONE);
		
        mShotPicker = (PickerView) this.findViewById(R.id.InputPickerView);
        mPickerLayout = (RelativeLayout) this.findViewById(R.id.PickerLayout);
        
        mShotSaveButton = (Button) this.findViewById(R.id.SaveButton);
        mShotCancelButton = (Button) this.findViewById(R.id.CancelButton);
        
        mShotSaveButton.setOnClickListener(onShotSaveClicked);
        mShotCancelButton.setOnClickListener(onShotCancelClicked);
		
		// Density turns the 100 dp thumbnail size into pixels; for example, 2.0 gives 200 px.
		DisplayMetrics m = getResources().getDisplayMetrics();
		mDensity = m.density;
		
		mEditMode = Round.getIsInEditMode();
		mSettings = Settings.find();
		mRoundId = Round.getCurrentRoundId();
		mNotesAndPics = RoundPicInfo.getRoundPics(mRoundId);
		if (!mEditMode) {
			mNotes = RoundPicInfo.getNotesForCourse(Round.getCurrentFrontCourseId(), 
					Round.getCurrentBackCourseId());
		}
		
		int totalHoles = Round.getTotalHoleCount();
		
		// Entries are created in hole order 1..totalHoles so that index holeNum - 1 finds the
		// right hole; with zero holes the list is empty and the range checks skip every item.
		mData = new ArrayList<TrackingHistoryHoleDataSet>(totalHoles);
		for (int i = 1; i <= totalHoles; i++) {
			TrackingHistoryHoleDataSet dataset = new TrackingHistoryHoleDataSet();
			dataset.setHoleNumber(i);
			mData.add(dataset);
		}
		
		// Pictures with hole numbers outside 1..size are dropped. In edit mode, "note/text"
		// entries become the hole note; "image/jpeg" entries become photos in both modes; any
		// other type is ignored.
		for (RoundPicInfo picinfo : mNotesAndPics) {
			int holeNum = picinfo.getHoleNumber();
			if ((holeNum >= 1) && (holeNum <= mData.size())) {
				if (mEditMode && picinfo.getResourceType().equals("note/text")) {
					mData.get(holeNum - 1).setNote(picinfo);
				}
				else {
					if (picinfo.getResourceType().equals("image/jpeg"))
						mData.get(holeNum - 1).addPhoto(picinfo);
				}
			}
		}

		if (!mEditMode) {
			for (RoundPicInfo picinfo : mNotes) {
				int holeNum = picinfo.getHoleNumber();
				if ((holeNum >= 1) && (holeNum <= mData.size())) {
					if (picinfo.getResourceType().equals("note/text"))
						mData.get(holeNum - 1).setNote(picinfo);
				}
			}
		}
		
		// Must run after mData is built, because it adds shots by hole index, and before
		// bindScreen, because it sets mMaxClubDistance for the graphs.
		loadShots(); // load all shots of the round
		
		mTableLayout = (TableLayout)this.findViewById(R.id.TrackingHistoryTableLayout);
		
		bindScreen();

	}
	
	/**
	 * Only appends rows, so every caller that redraws removes all table views first; otherwise
	 * each hole would appear twice.
	 */
	private void bindScreen() {
		for (TrackingHistoryHoleDataSet data : mData) {
			addItemToTable(mTableLayout, data);
		}
	}
	
	@SuppressLint("DefaultLocale")
	private void addItemToTable(TableLayout table, TrackingHistoryHoleDataSet data) {
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		
		View view = inflater.inflate(R.layout.tracking_history_list_item, null);
		
		TrackingHistoryListItem viewHolder = new TrackingHistoryListItem();

		viewHolder.setHole((TextView)view.findViewById(R.id.HoleTextView));
		viewHolder.setShotsLayout((LinearLayout)view.findViewById(R.id.ClubTrackingLinearLayout));
		viewHolder.setPhotosLayout((LinearLayout)view.findViewById(R.id.PhotosLinearLayout));
		viewHolder.setNoteText((TextView)view.findViewById(R.id.NotesTextView));
		viewHolder.getNoteText().setOnClickListener(onNoteClicked);
		viewHolder.setTakeNewPhotoLayout((LinearLayout)view.findViewById(R.id.AddNewPhotoView));
		viewHolder.getTakeNewPhotoLayout().setOnClickListener(onTakeNewPhotoClicked);

		viewHolder.getHole().setText(Core.string(R.string.Hole) + " " + data.getHoleNumber());
		viewHolder.getNoteText().setTag(Integer.valueOf(data.getHoleNumber()));
		if (data.getNote() != null)
			viewHolder.getNoteText().setText(data.getNote().getNotes());
		else
			viewHolder.getNoteText().setText(Core.string(R.string.AddNote));
		
		viewHolder.getShotsLayout().removeAllViews();
		if (data.getShots() != null) {
			for (Shot shot : data.getShots()) {
				View shotLayout = inflater.inflate(R.layout.tracking_history_club_item, null);
				viewHolder.getShotsLayout().addView(shotLayout);
				
				TextView clubNameTextView = (TextView) shotLayout.findViewById(R.id.ClubNumberTextView);
				TextView clubTypeTextView = (TextView) shotLayout.findViewById(R.id.ClubTypeTextView);
				TextView clubDistanceTextView = (TextView) shotLayout.findViewById(R.id.ClubDistanceTextView);
				TextView shotLocationTextView = (TextView) shotLayout.findViewById(R.id.ShotLocationTextView);
				ImageView shotLocationImageView = (ImageView) shotLayout.findViewById(R.id.ShotLocationImageView);
				ClubCellGraphView graph = (ClubCellGraphView) shotLayout.findViewById(R.id.ClubCellGraphView);
				TextView distanceUnitTextView = (TextView) shotLayout.findViewById(R.id.DistanceUnitTextView);
				
				// The Shot tag is how onShotLongClicked knows which shot to edit or delete.
				shotLayout.setTag(shot);
	
				Club club = Club.findById(shot.getClub());
				if (club != null) {
					String clubname = club.getShortName();
					// The short name is split on spaces: "7 Iron" shows "7" and "Iron", while a
					// one-word name such as "Driver" is shown whole with an empty type.
					String[] clubinfo = clubname.split(" ");
					if (clubinfo.length > 1) {
						clubNameTextView.setText(clubinfo[0]);
						clubTypeTextView.setText(clubinfo[1]);
					}
					else {
						clubNameTextView.setText(clubname);
						clubTypeTextView.setText("");
					}
				}
				else {
					clubNameTextView.setText(R.string.NA);
				}
				
				// A fixed category and a 100 percent hit rate are used, so the bar length depends
				// only on the yardage relative to mMaxClubDistance.
				graph.setClubCategory("Other");
				graph.setMaxValue(mMaxClubDistance);
				graph.setYardage(shot.getYardage());
				graph.setHitPercentage(100f);
				
				// Distance type 1 means metric, and the unit letter becomes the uppercased first
				// letter of the localized "Meters" string. The number shown is the stored yardage
				// as-is.
				boolean metricSystem = (mSettings.getDistanceType() == 1 ? true : false);
				String unit = metricSystem ? Core.string(R.string.Meters).substring(0,1).toUpperCase()
										: Core.string(R.string.YardsFirstLetter);
				clubDistanceTextView.setText(String.valueOf(shot.getYardage()));
				distanceUnitTextView.setText(unit);
				shotLocationTextView.setText(TeeShotResult.getTextString(shot.getDirection()).toUpperCase());
				shotLocationImageView.setImageResource(getShotIconId(shot.getDirection()));
				shotLayout.setOnLongClickListener(onShotLongClicked);
			}
		}

		viewHolder.getPhotosLayout().removeAllViews();
		viewHolder.getTakeNewPhotoLayout().setTag(Integer.valueOf(data.getHoleNumber()));
		if (data.getPhotos() != null && data.getPhotos().size() > 0) {
			// i counts down to find the last photo; with three photos it becomes 2, 1, then 0, so
			// only the third cell hides its divider.
			int i = data.getPhotos().size();
			for (RoundPicInfo info : data.getPhotos()) {
				
				View photoLayout = inflater.inflate(R.layout.tracking_history_photo_item, null);
				viewHolder.getPhotosLayout().addView(photoLayout);
				
				TextView captionTextView = (TextView) photoLayout.findViewById(R.id.PhotoCaptionTextView);
				if (info.getNotes() != null && info.getNotes().length() > 0)
					captionTextView.setText(info.getNotes());
				captionTextView.setOnClickListener(onPhotoCaptionClicked);
				captionTextView.setOnLongClickListener(onPhotoLongClicked);
				captionTextView.setTag(info);
				
				// When the file is missing, the cell still shows its caption, but the image view
				// gets no bitmap, no tag and no listeners.
				File imageFile = new File(info.getLocalFPath());
				if (imageFile.exists()) {
					Bitmap imageBitmap = getBitmapFromFile(imageFile, (int)(100 * mDensity), (int)(100 * mDensity));
					ImageView photoImageView = (ImageView) photoLayout.findViewById(R.id.PhotoImageView);
					photoImageView.setImageBitmap(imageBitmap);
					photoImageView.setTag(info);
					photoImageView.setOnClickListener(onPhotoClicked);
					photoImageView.setOnLongClickListener(onPhotoLongClicked);
				}
				
				// hide the divider below the last photo
				if (--i == 0) {
					View viewToRemove = photoLayout.findViewById(R.id.PhotoCellBottomDivider);
					viewToRemove.setVisibility(View.GONE);
				}
				
			}
		}
		
		table.addView(view);
		
	}

	/**
	 * Decodes in two passes: the first reads only the image size, and the second decodes pixels
	 * with a power-of-two inSampleSize. Any exception is printed and null is returned.
	 */
	private Bitmap getBitmapFromFile(File file, int width, int height) {
		Bitmap result = null;
		BitmapFactory.Options options;

		try {
			options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			
			FileInputStream fis = new FileInputStream(file);
			BitmapFactory.decodeStream(fis, null, options);
			fis.close();
			
			// power-of-two sample size so the larger side comes close to the requested width
			int scale = 1;
			// The formula equals 2^round(log2(largerSide / width)). For example, a 4000 px side
			// with width 200 gives log2(20) ≈ 4.32, which rounds to 4, so scale 16 yields 250 px.
			// Only width enters the formula; height only helps decide whether to scale.
			if (options.outHeight > height || options.outWidth > width) {
				scale = (int) Math.pow(
						2,
						(int) Math.round(Math.log(width
								/ (double) Math.max(options.outHeight, options.outWidth))
								/ Math.log(0.5)));
			}

			// Fresh Options leave inJustDecodeBounds false, so this pass decodes real pixels.
			options = new BitmapFactory.Options();
			options.inSampleSize = scale;

			// A new stream is opened because the first one was read and closed.
			fis = new FileInputStream(file);
			result = BitmapFactory.decodeStream(fis, null, options);
			fis.close();
			
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return result;
	}

	View.OnClickListener onNoteClicked = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The hole number comes from the tag set in addItemToTable; an OK result with
			// NOTES_ACTIVITY triggers a reload of notes and photos.
			Intent intent = HoleNotesActivity.createIntent(v.getContext(), 
					(Integer)v.getTag());
			startActivityForResult(intent, NOTES_ACTIVITY);
		}
		
	};

	View.OnClickListener onTakeNewPhotoClicked = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Opens photo capture for the tagged hole; an OK result reloads the photos.
			Intent intent = PhotoCapture.createIntent(v.getContext(), 
					((Integer)v.getTag()));
			startActivityForResult(intent, PHOTO_ACTIVITY);
			
		}
		
	};
	
	View.OnClickListener onPhotoCaptionClicked = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// The caption screen gets the RoundPicInfo, and its result returns "caption" and
			// "pictureUid" extras, which onActivityResult stores.
			RoundPicInfo photo = (RoundPicInfo) v.getTag();
			Intent intent = PhotoCaptionActivity.createIntent(v.getContext(), photo);

			startActivityForResult(intent, PHOTO_CAPTION_ACTIVITY);

		}
	};

	View.OnClickListener onPhotoClicked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			RoundPicInfo photo = (RoundPicInfo) v.getTag();
			// Passes the image path as "fullImgPath" and starts without a request code, so nothing
			// is reloaded when the user comes back.
			Intent intent = new Intent(getApplicationContext(), GallerySelectedImageActivity.class);			
			intent.putExtra ("fullImgPath", photo.getLocalFPath ());
			startActivity(intent);
			
		}
	};

	/**
	 * Attached to both thumbnails and captions. Delete removes the stored picture record, rebuilds
	 * notes and photos, and redraws every row; returning true marks the long click as handled.
	 */
	View.OnLongClickListener onPhotoLongClicked = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View view) {

			// Read now into a final local so the dialog callback can use it after the rows are
			// rebuilt.
			final String photoId = ((RoundPicInfo)view.getTag()).getPictureUid();
			
			AlertDialog.Builder builder = new AlertDialog.Builder(TrackingHistoryActivity.this);
			builder.setTitle(Core.string(R.string.Photo));
			
			String[] items = {Core.string(R.string.Delete), Core.string(R.string.Cancel)};
			builder.setItems(items, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:
                        RoundPicInfo.deleteRoundPicInfo(photoId);
                        // Must run before bindScreen, because rows are drawn from mData, not from
                        // storage.
                        reloadNotesAndPics ();
                        mTableLayout.removeAllViews();
                        bindScreen ();
                        break;
					case 1:
						dialog.dismiss();
						break;
					default:
						break;
					}
				}
			});
			builder.show();
			return true;
		}
	};

	/**
	 * Offers Edit, which opens the picker for this shot, and Delete, which removes the shot and
	 * redraws the table.
	 */
	View.OnLongClickListener onShotLongClicked = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View view) {

			AlertDialog.Builder builder = new AlertDialog.Builder(TrackingHistoryActivity.this);
			final Shot shot = (Shot) view.getTag();

			// The title joins the cell's two club labels without a space, for example "7" and
			// "Iron" give "7Iron".
			TextView clubNumberTextView = (TextView)view.findViewById(R.id.ClubNumberTextView);
			TextView clubTypeTextView = (TextView)view.findViewById(R.id.ClubTypeTextView);
			String title = "";
			if (clubNumberTextView != null && clubTypeTextView != null) {
				title = clubNumberTextView.getText().toString() + clubTypeTextView.getText().toString();
			}
			builder.setTitle(title);
			
			String[] items = {Core.string(R.string.Edit), Core.string(R.string.Delete), Core.string(R.string.Cancel)};
			builder.setItems(items, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:
						mShotForEditing = shot;
						showShotEditPicker(shot);
						break;
					case 1:
						Shot.deleteShot(shot.getId());
						// Shots are cleared from every hole because loadShots only appends;
						// without this, the remaining shots would be listed twice.
						for (TrackingHistoryHoleDataSet holeData : mData) {
							holeData.removeAllShots();
						}
						loadShots();
						mTableLayout.removeAllViews();
						bindScreen();
						break;
					case 2:
						dialog.dismiss();
						break;
					default:
						break;
					}
				}
			});
			builder.show();
			return false;
		}
	};

	/**
	 * Maps picker positions back to values: distance index 0..498 becomes 1..499, the club index
	 * points into mClubs in bindClubs order, and the location index points into
	 * TeeShotResult.findAll() in bindShotLocation order.
	 */
	View.OnClickListener onShotSaveClicked = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			setTitle(R.string.TrackingHistory);
			mPickerLayout.setVisibility(View.GONE);

			int distance = mShotPicker.getSelectedItemIndex(DISTANCE) + 1;
			// Stays -1 when there are no clubs, matching the value of the NA item shown in that
			// case.
			int club = -1;
			int index = mShotPicker.getSelectedItemIndex(CLUB);
			if (mClubs.size() > 0)
				club = mClubs.get(index).getId();
			int direction = TeeShotResult.findAll().get(mShotPicker.getSelectedItemIndex(LOCATION)).getId();
			
			Shot.updateShot (mShotForEditing.getId(), distance, club, direction);
	        // The same clear, reload and redraw sequence as shot deletion, so the edited values
	        // and the new maximum distance appear.
	        for (TrackingHistoryHoleDataSet holeData : mData) {
	        	holeData.removeAllShots();
	        }
	        loadShots();
	        mTableLayout.removeAllViews();
	        bindScreen();
		}
	};

	/**
	 * Hides the editor without saving; mShotForEditing keeps its value but is only read after the
	 * next Edit choice.
	 */
	View.OnClickListener onShotCancelClicked = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			setTitle(R.string.TrackingHistory);
			mPickerLayout.setVisibility(View.GONE);
		}
	};

	/**
	 * Reloads the round's shots and appends each one to its hole. Shots with out-of-range hole
	 * numbers are skipped and don't count toward the maximum. Callers must clear existing shots
	 * first.
	 */
	private void loadShots() {
		mShots = Shot.getShots(mRoundId);
		mMaxClubDistance = 0;
		for (Shot shot : mShots) {
			int holeNum = shot.getHoleNumber();
			if ((holeNum >= 1) && (holeNum <= mData.size())) {
				mData.get(holeNum - 1).addShot(shot);
				if (shot.getYardage() > mMaxClubDistance)
					mMaxClubDistance = Math.round(shot.getYardage());
			}
		}
	}

	/**
	 * Applies the same filtering rules as onCreate. Photos are cleared first because addPhoto
	 * appends, while notes are set again from the fresh data.
	 */
	private void reloadNotesAndPics () {
		mNotesAndPics = RoundPicInfo.getRoundPics(mRoundId);
		if (!mEditMode) {
			mNotes = RoundPicInfo.getNotesForCourse(Round.getCurrentFrontCourseId(), 
				Round.getCurrentBackCourseId());
		}
		
		for (TrackingHistoryHoleDataSet holeData : mData) {
			holeData.removeAllPhotos ();
		}
		
		for (RoundPicInfo picinfo : mNotesAndPics) {
			int holeNum = picinfo.getHoleNumber();
			if ((holeNum >= 1) && (holeNum <= mData.size())) {
				if (mEditMode && picinfo.getResourceType().equals("note/text")) {
					mData.get(holeNum - 1).setNote(picinfo);
				}
				else {
					if (picinfo.getResourceType().equals("image/jpeg"))
						mData.get(holeNum - 1).addPhoto(picinfo);
				}
			}
		}

		if (!mEditMode) {
			for (RoundPicInfo picinfo : mNotes) {
				int holeNum = picinfo.getHoleNumber();
				if ((holeNum >= 1) && (holeNum <= mData.size())) {
					if (picinfo.getResourceType().equals("note/text"))
						mData.get(holeNum - 1).setNote(picinfo);
				}
			}
		}		
	}

	/**
	 * Picker columns and the fixed location and distance lists are built only the first time. The
	 * club column is rebuilt on every call, because the active clubs can change and the shot's
	 * club may be inactive.
	 */
	private void showShotEditPicker(Shot shot) {
		setTitle(R.string.EditSwing);
		mPickerLayout.setVisibility(View.VISIBLE);

		if (mShotPicker.getComponentCount() == 0) {
			mShotPicker.addComponent(Core.string(R.string.Club));
			mShotPicker.addComponent(Core.string(R.string.Track));
			mShotPicker.addComponent(Core.string(R.string.Distance));

			bindShotLocation();
			bindDistance();
		}

		int yardage = shot.getYardage();
		
		// Clamped to 1..499, the range of the distance column; for example, 0 becomes 1 and 620
		// becomes 499, and the selected index is yardage - 1.
		if (yardage <= 0) yardage = 1;
		if (yardage > 499) yardage = 499;
		

		mClubs = Club.findActive();

		// Add missing club if necessary.
		int value = shot.getClub();
		int index = Club.indexOfValue(mClubs, value);
		if (index == -1 && value >= 0) {
			addMissingClub(value);
			bindClubs();
		} else {
			bindClubs();
		}

		// With no clubs, the column is marked NA and holds a single item with value -1.
		if (mClubs.size() == 0) {
			mShotPicker.setComponentNA(CLUB, true);
			mShotPicker.addItem(CLUB, new PickerItem(getApplicationContext(), 
					Core.string(R.string.NA), -1, 0, false));
		} else {
			// Falls back to the first club when the shot's club still isn't in the list, for
			// example when its id no longer resolves.
			int clubindex = Club.indexOfValue(mClubs, value);
			if (clubindex < 0)
				clubindex = 0;
			mShotPicker.selectItem(CLUB, clubindex);
		}

		// indexOfValue gives the position of the shot's direction in the same findAll list used to
		// fill the column.
		mShotPicker.selectItem(LOCATION, TeeShotResult.indexOfValue(TeeShotResult.findAll(), shot.getDirection()));
		mShotPicker.selectItem(DISTANCE, yardage - 1);
	}

	/**
	 * Inserts the club before the first club with a higher id, so a list sorted by id stays
	 * sorted; for example, ids [1, 3, 5] plus 4 give [1, 3, 4, 5], and a largest id is appended.
	 * Nothing is added if the id has no club.
	 */
	private void addMissingClub(int value) {
		Club club = Club.findById(value);
		if (club != null) {
			Boolean added = false;
			for (int i = 0; i < mClubs.size(); i++) {
				Club c = mClubs.get(i);
				if (c.getId() > value) {
					mClubs.add(i, club);
					added = true;
					break;
				}
			}
			if (!added) {
				mClubs.add(club);
			}
		}
	}

	/**
	 * Maps direction ids 0..4 to the short, left, hit, right and long icons; any other id returns
	 * 0.
	 */
	private int getShotIconId (int teeShotResultId) {
		int id = 0;
		switch (teeShotResultId) {
		case 0:
			id = R.drawable.score_select_short;
			break;
		case 1:
			id = R.drawable.score_select_left;
			break;
		case 2:
			id = R.drawable.score_select_hit;
			break;
		case 3:
			id = R.drawable.score_select_right;
			break;
		case 4:
			id = R.drawable.score_select_long;
			break;
		}
		return id;
	}

	/**
	 * Adds items in mClubs order, so picker index i is mClubs index i; onShotSaveClicked depends
	 * on this match.
	 */
	private void bindClubs() {
		mShotPicker.removeAllItemsFromComponent(CLUB);
		for (Club item : mClubs) {
			mShotPicker.addItem(CLUB, 
					new PickerItem(getApplicationContext(), 
							item.getShortName(), item.getId(), 0, false));
		}
		mShotPicker.layout(0, 0, 0, 0);
	}

	private void bindShotLocation() {
		mShotPicker.removeAllItemsFromComponent(LOCATION);
		List<TeeShotResult> teeResults = TeeShotResult.findAll();
		for (TeeShotResult item : teeResults) {
			mShotPicker.addItem(LOCATION, 
					new PickerItem(getApplicationContext(), 
							"", item.getId(), getShotIconId(item.getId()), false));
		}
		mShotPicker.layout(0, 0, 0, 0);
	}

	/**
	 * Items 1..499 carry values equal to their labels, so index = distance - 1, matching the clamp
	 * and the save handler.
	 */
	private void bindDistance() {
		mShotPicker.removeAllItemsFromComponent(DISTANCE);
		ArrayList<View> items = new ArrayList<View>(500);
		for (int i = 1; i < 500; i++) {
			items.add(new PickerItem(getApplicationContext(), 
					"" + i, i, 0, false));
		}
		mShotPicker.addItems(DISTANCE, items);
		mShotPicker.layout(0, 0, 0, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == PHOTO_CAPTION_ACTIVITY && data != null) {
				String caption = data.getExtras().getString("caption");
				String pictureUid = data.getExtras().getString("pictureUid");
				RoundPicInfo.updateCaption(pictureUid, caption);
			}
			if (requestCode == NOTES_ACTIVITY || requestCode == PHOTO_ACTIVITY 
					|| requestCode == PHOTO_CAPTION_ACTIVITY) {
				reloadNotesAndPics ();
			}
			mTableLayout.removeAllViews();
			bindScreen();
		}
	}

}
