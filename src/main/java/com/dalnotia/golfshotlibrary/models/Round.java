/*
 * Wraps a native round engine behind static methods and runs the end-of-round screens on top of
 * it. finishedFromUI opens a confirmation dialog that leads to the group-photo prompt, or straight
 * to save, delete or cancelEdit. Launching the camera records the picture UID, round id and hole
 * number in static fields that capturedPicture reads afterwards. The share dialog keeps each
 * service's on/off state as its button's drawable-id tag, read by the click listeners,
 * syncShareButton and saveShareInfo; closing it saves the share info and then the round. Played
 * courses arrive from native code as XML, parsed with SAX and sorted.
 */
package com.dalnotia.golfshotlibrary.models;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.android.Facebook;
import com.google.analytics.tracking.android.EasyTracker;
import com.dalnotia.golfshot.R;
import com.dalnotia.golfshotlibrary.activities.MainMenuActivity;
import com.dalnotia.golfshotlibrary.interop.Core;
import com.dalnotia.golfshotlibrary.layout.UIHelpers;
import com.dalnotia.golfshotlibrary.utility.AerialImageBackgroundDownloader;
import com.dalnotia.golfshotlibrary.utility.BackgroundServices;
import com.dalnotia.golfshotlibrary.utility.Constants;
import com.dalnotia.golfshotlibrary.utility.FacebookWrapper;
import com.dalnotia.golfshotlibrary.utility.GolfshotGPSApplication;
import com.dalnotia.golfshotlibrary.utility.L;
import com.dalnotia.golfshotlibrary.utility.DalnotiaUploader_Picture;
import com.dalnotia.golfshotlibrary.utility.TwitterSessionStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

import twitter4j.Twitter;
import twitter4j.TwitterException;

public class Round {
	public static AlertDialog dialog;
	public static String mCourseName;
	
	/**
	 * Set true by finishedFromUI when scoring is in use and false otherwise; capturedPicture reads
	 * the GPS location only while it is true, so a false value leaves the picture at latitude and
	 * longitude 0.
	 */
	public static Boolean readyForCamera = false;
	
	/**
	 * Round id cached when the camera is launched and reused by capturedPicture and the discard
	 * path of the confirm dialog; startRound clears it so a new round falls back to
	 * getCurrentRoundId.
	 */
	public static String currRoundID;
	
	/**
	 * Picture identifier shared between the camera launch and capturedPicture; it names the file
	 * as <uid>.jpg and keys the uploader, so it must be set before the camera activity returns.
	 */
	public static String generatedUID;
	
	/**
	 * Hole number captured when the camera is launched, so the picture is filed under the hole
	 * shown at that moment even if the round moves on.
	 */
	public static int holeNumber;
	
	public static AlertDialog.Builder builder = null;
	/**
	 * Most recent share dialog; the Facebook and Twitter click and auth listeners, syncShareButton
	 * and saveShareInfo all look up their buttons through it, so it must be created and shown
	 * before any of them run.
	 */
	public static Dialog shareDialog;

	/**
	 * Boolean indicating whether there is an active round in progress.
	 * @return {@code true} if a round is active; {@code false} if not.
	 */
    public static boolean isRoundActive() {
        return nativeIsRoundActive();
    }

    /**
     * Loads the active round from the database.
     */
    public static void loadActive() {
        nativeLoadActive();
    }

    /**
     * Loads a round from the database.
     * @param roundId The round id.
     */
    public static void loadById(String roundId) {
        nativeLoadById(roundId);
    }

    // Store the note info for a specific round based on roundID.
    public static void loadRoundResourcesById(String roundId, Context context){
    	
    	List<RoundPicInfo> noteInfos = RoundPicInfo.getRoundPics(roundId);
    	RoundPicInfo[] notesArray = noteInfos.toArray(new RoundPicInfo[noteInfos.size()]);
    	SharedPreferences appSharedPrefs = context.getSharedPreferences("Dalnotia_RoundResourceInfo",  Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();
		// Save round info into the shared preferences
		for(int i = 0; i < notesArray.length; i++){
    		// Example: hole 3, type image/jpeg, par 4 gives the key "3<:.>image/jpeg<:.>4".
    		String key = String.valueOf(notesArray[i].getHoleNumber()) + "<:.>" + notesArray[i].getResourceType() + "<:.>" + notesArray[i].getHolePar();
    		String value;
    		
    		// Note records keep their text after the UID; every other type keeps its local file
    		// path instead.
    		if(notesArray[i].getResourceType().contains("text/plain")){
    			value = String.valueOf(notesArray[i].getPictureUid()) + "<:.>" + notesArray[i].getNotes();
    		} else{
    			value = String.valueOf(notesArray[i].getPictureUid()) + "<:.>" + notesArray[i].getLocalFPath();
    		}
    		
    		prefsEditor.putString(key, value);
    	}
		// commit writes synchronously, so the entries are on disk when the method returns.
		prefsEditor.commit();
    }

    /**
     * Start a round.
     * @param frontCourseId The course id of the front 9.
     * @param frontTeebox The teebox to use for the front 9.
     * @param backCourseId The course id of the back 9.
     * @param backTeebox The teebox to use for the back 9.
     * @param scoreType The scoring system of the round.
     * @param useHandicap Boolean indicating whether the handicap is used.
     */
    public static void startRound(String frontCourseId, String frontTeebox, String backCourseId, String backTeebox, int scoreType, boolean useHandicap) {
        nativeStartRound(frontCourseId, frontTeebox, backCourseId, backTeebox, scoreType, useHandicap);
        // The id captured for the previous round's photo or end event is not this round's.
        currRoundID = null;
        
        // Reset the aerial downloader queue
        AerialImageBackgroundDownloader.getSharedInstance().reset();
    }

    /**
     * Move to the specified hole index.
     * @param holeIndex The index of the hole to move to (zero based).
     */
    public static void moveToHoleIndex(int holeIndex) {
        nativeMoveToHoleIndex(holeIndex);
    }

    /**
     * Complete the active round.
     */
    public static void completeCurrent() {
        nativeCompleteCurrent();
    }

    /**
     * Cancel edit of round.
     */
    public static void cancelEditCurrent() {
        nativeCancelEditCurrent();
    }

    public static int getRoundScoreType(String roundId) {
        return nativeGetRoundScoreType(roundId);
    }

    public static boolean isRoundUseHandicap(String roundId) {
        return nativeIsRoundUseHandicap(roundId);
    }

    public static String getCurrentRoundId() {
        return nativeGetCurrentRoundId();
    }
    
    public static String getCurrentFrontCourseId() {
    	return nativeGetCurrentFrontCourseId();
    }
    
    public static String getCurrentBackCourseId() {
    	return nativeGetCurrentBackCourseId();
    }

    public static String getRoundIdNeedsPushSync() {
        return nativeGetRoundIdNeedsPushSync();
    }

    public static String getRoundIdNeedsDelete() {
        return nativeGetRoundIdNeedsDelete();
    }
    
    /**
     * Writes a single caller-built key/value into the resource preferences file, beside the
     * entries from loadRoundResourcesById; an existing key is overwritten.
     */
    public static void saveRoundResourcesInfo(Context context, String key2, String val){
    	 SharedPreferences appSharedPrefs = context.getSharedPreferences("Dalnotia_RoundResourceInfo",  Context.MODE_PRIVATE);
 		 SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();
 		String joinedValue = val;
 		prefsEditor.putString(key2, joinedValue);
 		prefsEditor.commit();
    }
    
    public static void saveResourcestoDB(Context context){
	} 
    
    // Stores a bundled snapshot as the round picture when running inside the emulator
    private static void uploadPicFromEmulator(Context context){
		generatedUID = UUID.randomUUID().toString();
		String fPath = Constants.ROOT_PATH+generatedUID+".jpg";
		
		Float lat = 33.4411F;
		Float lon = -111.94473F;
		// save only starts its background task and returns, so the picture record below is
		// inserted while the round completion may still be running.
		save(context);
        
        RoundPicInfo picInfo = new RoundPicInfo();
		picInfo.setHoleNumber(Hole.findCurrent().getHoleNumber());
		picInfo.setHolePar(HoleStats.find(0).getPar());
		picInfo.setPictureUid(generatedUID);
		picInfo.setResourceType("image/jpeg");
		picInfo.setLat(lat);
		picInfo.setLon(lon);
		picInfo.setLocalFPath(fPath);
		picInfo.setRoundId(getCurrentRoundId());
		picInfo.insertPicInfo();
		
		DalnotiaUploader_Picture picLoader = new DalnotiaUploader_Picture(generatedUID);
			
	    // The bundled image is written only when the uploader finds no image for this UID, whether
	    // it returns null or an empty array.
	    if(picLoader.findImagesToUpload() == null || picLoader.findImagesToUpload().length<1){
	    	BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
	    	// A sample size of 2 decodes the drawable at half width and half height, a quarter of
	    	// the pixels.
	    	bmpFactoryOptions.inSampleSize = 2;
		    Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.emulator_snap, bmpFactoryOptions);
			try {
				FileOutputStream inRootFolder = new FileOutputStream(new File(fPath));
				FileOutputStream inImgFolder = new FileOutputStream(new File(Constants.ROOT_PATH+generatedUID+".jpg"));
				
			    ByteArrayOutputStream bos = new ByteArrayOutputStream();
			    // The whole JPEG is compressed at quality 100 into memory once, and the same bytes
			    // go to both streams.
			    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			    byte[] byteArray = bos.toByteArray();
			    
			    // The nested finally blocks close each stream even when a write throws; the
			    // IOException is then logged by the catch below.
			    try {
			    	try {
			    		try {
			    			inRootFolder.write(byteArray);
			    		} finally {
			    			inRootFolder.close();
			    		}
			    		inImgFolder.write(byteArray);
			    	} finally {
			    		inImgFolder.close();
			    	}
			    	if (null != bitmap) {
						bitmap.recycle();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
	    }
	
		// Cleared so a later picture does not read the GPS position unless finishedFromUI sets it
		// again.
		readyForCamera = false;
    }
    
	/**
	 * Records the picture taken after takePicture's camera launch, using the UID, round id and
	 * hole number stored at launch. The database record is inserted and the share dialog shown
	 * first. Then the file is either copied out of the media store when the uploader has no image
	 * for the UID, or the existing root-path file is resized.
	 */
	public static void capturedPicture(Activity activity, Intent data) {

		float lat = 0.0F;
		float lon = 0.0F;
		String imagePath;
		
		Cursor mCursor;
		String sourceImagePath;
		String destinationImagePath;
		
		// The record stores the IMGS_PATH location; the copy below writes to ROOT_PATH.
		imagePath=Constants.IMGS_PATH+generatedUID+".jpg";
		
		// Latitude and longitude stay 0 when readyForCamera is false or no location is known.
		if(readyForCamera){
			Location location = GolfshotGPSApplication.getSharedApplication().getLocation();
			if (location != null) {
				lat = (float) location.getLatitude();
				lon = (float) location.getLongitude();
			}
		}
		
		// Set round picture values
		RoundPicInfo picInfo = new RoundPicInfo();
		picInfo.setNotes("");
		picInfo.setHoleNumber(holeNumber);
		picInfo.setHolePar(HoleStats.find(0).getPar());
		picInfo.setPictureUid(generatedUID);
		picInfo.setResourceType("image/jpeg");
		picInfo.setLat(lat);
		picInfo.setLon(lon);
		picInfo.setLocalFPath(imagePath);

		// Falls back to the engine's current round id when nothing was cached, and caches it for
		// later calls.
		if(currRoundID == null || currRoundID.isEmpty()){
			currRoundID = getCurrentRoundId();
			picInfo.setRoundId(currRoundID);
		}else{
			picInfo.setRoundId(currRoundID);
		}
		
		picInfo.insertPicInfo();

		// The share dialog saves the round when it is closed.
		showShareDialog(activity);

		final DalnotiaUploader_Picture picLoader = new DalnotiaUploader_Picture(generatedUID);
		
		if(picLoader.findImagesToUpload() == null || picLoader.findImagesToUpload().length<1){

			// Copy the picture returned by the camera into the root folder
			String[] proj = { MediaStore.Images.Media.DATA };
			// A missing intent, URI or cursor returns here. The record is already inserted and the
			// share dialog already shown, so only the file copy is skipped.
			Uri dataUri = (data != null) ? data.getData() : null;
			mCursor = (dataUri != null) ? activity.managedQuery(dataUri, proj, null, null, null) : null;
			if (mCursor == null) {
				return;
			}

			int columnIndex = mCursor.getColumnIndex(MediaStore.Images.Media.DATA);
			// The last row of the query result supplies the image path.
			mCursor.moveToLast();

			imagePath = mCursor.getString(columnIndex);
			mCursor.close();
			sourceImagePath = imagePath;
			destinationImagePath = Constants.ROOT_PATH+generatedUID+".jpg";

			File source = new File(sourceImagePath);
			File destination = new File(destinationImagePath);

			if (source.exists() == true || source.isFile() == true) {

				FileChannel src;
				try {
					src = new FileInputStream(source).getChannel();
					FileChannel dst;
					try {
						dst = new FileOutputStream(destination).getChannel();
						try {
							// Copies src.size() bytes into the destination starting at position 0.
							dst.transferFrom(src, 0, src.size());
						} catch (IOException e) {
							e.printStackTrace();
						}
						src.close();
						dst.close();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						src.close();
					}

				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}   
			}
		}else{
			// When the uploader already finds an image for this UID, the root-path file is resized
			// in place, with its byte length logged before and after.
			imagePath = Constants.ROOT_PATH+generatedUID+".jpg";
			File source = new File(imagePath); 
			if (source.exists() == true) {
				L.i("size of source before resizing:" + source.length());
				picLoader.reSizeImage(imagePath);
				L.i("size of source after resizing:" + source.length()); 
			}
			
		}
	}
	
	/**
	 * Shows the group-photo prompt. The camera button starts the capture intent with request code
	 * 0, and its result is handled by capturedPicture. The no button goes straight to the share
	 * dialog. The context must be an Activity, because the camera click casts it to start the
	 * capture.
	 */
	public static void takePicture(final Context context){
		
		final Dialog mDialog = new Dialog(context);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(R.layout.group_photo);
		
		mDialog.setCancelable(true);
		mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(final DialogInterface dialog) {
			}

		});

		mDialog.show();
		
		ImageButton btn = (ImageButton) mDialog.findViewById(R.id.camButton);
		
		Button noBtn = (Button) mDialog.findViewById(R.id.noButton);
		
		TextView tv = (TextView) mDialog.findViewById(R.id.groupPhotoTV);
		
		Typeface tf = Typeface.createFromAsset(context.getAssets(),"fonts/ChaletComprimeMilanSixty.ttf");
        tv.setTypeface(tf,0);
        tv.setText(R.string.GroupPhoto);

		btn.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View arg0) {

        		final Intent camIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE );
        			  // These three static fields must be set before the camera activity starts,
        			  // since capturedPicture reads them after it returns.
        			  generatedUID = UUID.randomUUID().toString();
        			  currRoundID = getCurrentRoundId();
        			  holeNumber = Hole.findCurrent().getHoleNumber();
        			  
        			  // Example: for UID u the capture target is <external
        			  // storage>/Android/data/<SOFTWARE_IDENTIFIER>-data/u.jpg, passed to the
        			  // camera as EXTRA_OUTPUT.
        			  String path = Environment.getExternalStorageDirectory().getAbsolutePath()+"/Android/data/"+ Constants.SOFTWARE_IDENTIFIER +"-data/"+generatedUID+".jpg";
        			  L.i("file path for storing picture taken**** from camera:generatedUid" + path + ":" + generatedUID);
        			  File file = new File(path);
        			  L.i("Access to SD card:file exists  " + file.canRead() + ":" + file.canWrite() +
        					  file.exists());
        			  Uri outputFileUri = Uri.fromFile(file);
                      camIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                      
                      // Any exception from dismissing is swallowed so the camera still launches.
                      try{
                    	  mDialog.dismiss();
                      }catch (Exception e) {
							
  					}
                      ((Activity) context).startActivityForResult(camIntent, 0);
        }   
	  });
		
		noBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
            	// The share dialog is opened before this prompt is dismissed, so the round still
            	// passes through sharing and saving without a picture.
            	showShareDialog(context);
            	mDialog.dismiss();
            }
		});
	}
	
    /**
     * One stateless listener instance per service is shared by every share dialog; they act on
     * whatever dialog is currently stored in shareDialog.
     */
    private static View.OnClickListener onFacebookClicked = new FacebookShareClickListener();
    static private View.OnClickListener onTwitterClicked = new TwitterShareClickListener();
	
	/**
	 * Replaces the stored shareDialog and sets each service button's image and tag from the
	 * current session state. The share button then saves the share choices and the round. The
	 * context must be an Activity, since it becomes the owner used for Facebook authorization.
	 */
	private static void showShareDialog(final Context context)
	{
		shareDialog = new Dialog(context);
		shareDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        shareDialog.setContentView(R.layout.share_dialog);
        
         shareDialog.setCancelable(true);
        
        // The owner activity is used for the Facebook authorization.
        shareDialog.setOwnerActivity((Activity)context);
        
        shareDialog.show();
        
         final Button noBtn = (Button) shareDialog.findViewById(R.id.noButton);

         TextView tv = (TextView) shareDialog.findViewById(R.id.shareDialogTextView);
         

         final ImageView facebookButton = (ImageView) shareDialog.findViewById(R.id.ShareFacebookButton);
         final ImageView twitterButton = (ImageView) shareDialog.findViewById(R.id.ShareTwitterButton);
         
         facebookButton.setOnClickListener(onFacebookClicked);
         twitterButton.setOnClickListener(onTwitterClicked);
         
         
         // The order matters: share info is handed to the native engine from the button tags
         // before save completes the round.
         noBtn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
            	saveShareInfo(shareDialog);
            	Round.save(context);
            	try{
        			shareDialog.dismiss();
        		}catch (Exception e) {
					
				}
			}
		});
        
        Typeface tf = Typeface.createFromAsset(context.getAssets(),"fonts/ChaletComprimeMilanSixty.ttf");
        tv.setTypeface(tf,0);
        tv.setText(R.string.ShareScorecard);
        
        // Facebook starts active when its session is valid; Twitter starts active when a stored
        // session restores to a non-null object.
        if(FacebookWrapper.getFacebook().isSessionValid() )
        {
        	facebookButton.setImageResource(R.drawable.share_facebook_active);
            facebookButton.setTag(R.drawable.share_facebook_active);
        }
        else
        {
        	facebookButton.setImageResource(R.drawable.share_facebook_deactive);
        	facebookButton.setTag(R.drawable.share_facebook_deactive);
        }
        
        if(TwitterSessionStore.restore(context) != null)
        {
        	twitterButton.setImageResource(R.drawable.share_twitter_active);
        	twitterButton.setTag(R.drawable.share_twitter_active);
        }
        else
        {
        	twitterButton.setImageResource(R.drawable.share_twitter_deactive);
        	twitterButton.setTag(R.drawable.share_twitter_deactive);
        }
        
        
        // Must run after both tags are set, since syncShareButton unboxes them.
        syncShareButton();
	 }

	/**
	 * Makes the noButton read Share, with a white label on the share background, when either
	 * service tag is active, and No Thanks, with black text, when both are off. The same button
	 * therefore serves as both choices.
	 */
	static void syncShareButton() {
		Button shareButton = (Button) shareDialog.findViewById(R.id.noButton);
        ImageView facebookButton = (ImageView) shareDialog.findViewById(R.id.ShareFacebookButton);
        ImageView twitterButton = (ImageView) shareDialog.findViewById(R.id.ShareTwitterButton);
		if ((Integer) facebookButton.getTag() == R.drawable.share_facebook_active
				|| (Integer) twitterButton.getTag() == R.drawable.share_twitter_active) {
			shareButton.setText(Core.string(R.string.Share));
			shareButton.setBackgroundResource(R.drawable.share_button);
			shareButton.setTextColor(Color.WHITE);
		} else {
			shareButton.setText(Core.string(R.string.NoThanks));
			shareButton.setBackgroundResource(R.drawable.no_thanks_button);
			shareButton.setTextColor(Color.BLACK);
		}		
	}
	 
	/**
	 * Collects an id and token only for services whose tag is active; inactive services pass false
	 * with null id and token. Buttons are read from the static shareDialog, and the parameter
	 * supplies only the context for Twitter.
	 */
	private static void saveShareInfo(Dialog dialog)
    {
        ImageView facebookButton = (ImageView) shareDialog.findViewById(R.id.ShareFacebookButton);
        ImageView twitterButton = (ImageView) shareDialog.findViewById(R.id.ShareTwitterButton);
        
        boolean shareFacebook = (Integer) facebookButton.getTag() == R.drawable.share_facebook_active;
        String facebookId = null;
        String facebookToken = null;
        if (shareFacebook)
        {
        	Facebook facebook = FacebookWrapper.getFacebook();
            facebookId = FacebookWrapper.getUserId();
            facebookToken = facebook.getAccessToken();
        }
  
        boolean shareTwitter = (Integer) twitterButton.getTag() == R.drawable.share_twitter_active;
        String twitterId = null;
        String twitterToken = null;
        if (shareTwitter)
        {
        	Twitter twitter = TwitterSessionStore.restore(dialog.getContext());
        	try {
				// The numeric user id is turned into a string by concatenation; if the Twitter
				// call throws, the exception is logged and the id and token stay null.
				twitterId = ""+twitter.getOAuthAccessToken().getUserId();
				twitterToken = TwitterSessionStore.getAccessToken(dialog.getContext());
			} catch (TwitterException e) {
				e.printStackTrace();
			
			}
            
        }
        
        nativeSaveShareInfo(shareFacebook, facebookId, facebookToken, shareTwitter, twitterId, twitterToken);
    }
	
	/**
	 * Shows a working dialog and deletes the active round on a background thread. Back on the UI
	 * thread it closes the dialog, returns to the main menu with CLEAR_TOP, and restarts the
	 * background services; cancelEdit and save follow the same pattern.
	 */
	private static void delete(final Context context) {
		final DialogInterface mWorkingDialog = UIHelpers.showWorkingDialog(context);
		AsyncTask<Object, Integer, Boolean> task = new AsyncTask<Object, Integer, Boolean>() {
			@Override
			protected Boolean doInBackground(Object... params) {
			
				Round.deleteCurrent();
			
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				mWorkingDialog.cancel(); 
				
				Intent intent = MainMenuActivity.createIntent(context.getApplicationContext());
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(intent);
				
				BackgroundServices.getInstance().startAll();
			}
		};
		task.execute();
	}

	/**
	 * Builds the end-round dialog for scoring rounds. Save logs the end event, then opens the
	 * group-photo prompt unless the round is in edit mode or the app is the lite build, in which
	 * case it saves directly. The third button deletes an unfinished new round, or cancels the
	 * edit of a completed or edited one.
	 */
	private static void createConfirmDialog(final Context context) {
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setTitle(R.string.EndRound);

		alert.setPositiveButton(R.string.SaveScorecard, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// This path takes the id from the engine, while the discard path below prefers the
				// cached currRoundID.
				EventLog.logRoundEndEvent(getCurrentFrontCourseId(), getCurrentBackCourseId(), getCurrentRoundId());
				if (!Round.getIsInEditMode() && !Core.isLiteApp()) {
					Round.takePicture(context);
				} else {
					save(context);
				}
			}
		});

		alert.setNeutralButton(R.string.Cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		if (!getIsRoundComplete() && !getIsInEditMode()) {
			alert.setMessage(R.string.SaveScorecardMessage);
			alert.setNegativeButton(R.string.DoNotSaveScorecard, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
					
					if(currRoundID == null || currRoundID.isEmpty()){
						currRoundID = getCurrentRoundId();
					}
					EventLog.logRoundEndEvent(Round.getCurrentFrontCourseId(), Round.getCurrentBackCourseId(),currRoundID);
					delete(context);
				}
			});
		} else {
			alert.setMessage(R.string.SaveScorecardMessage);
			alert.setNegativeButton(R.string.DoNotSaveScorecard, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
					cancelEdit(context);

				}
			});
		}

		alert.show();
	}
	
	/**
	 * Confirmation for rounds without scoring: Yes logs the end event and an analytics event, then
	 * deletes the round; No has no listener and only closes the dialog.
	 */
	private static void createAreYouSureDialog(final Context context) {
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setTitle(R.string.EndRound);
		alert.setMessage(R.string.AreYouSure);

		alert.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				EventLog.logRoundEndEvent(getCurrentFrontCourseId(), getCurrentBackCourseId(), getCurrentRoundId());
				EasyTracker easyTracker = EasyTracker.getInstance();
				easyTracker.setContext(context);
	            easyTracker.getTracker().trackEvent("app_flow","end_round","",null);
	            delete(context);
			}
		});


		alert.setNegativeButton(R.string.No, null);
		alert.show();
	}

	private static void cancelEdit(final Context context) {
		final DialogInterface mWorkingDialog = UIHelpers.showWorkingDialog(context);
		AsyncTask<Object, Integer, Boolean> task = new AsyncTask<Object, Integer, Boolean>() {
			@Override
			protected Boolean doInBackground(Object... params) {
				Round.cancelEditCurrent();
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				mWorkingDialog.cancel(); 
				
				Intent intent = MainMenuActivity.createIntent(context.getApplicationContext());
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(intent);
				
				BackgroundServices.getInstance().startAll();
			}
		};
		task.execute();
	}

	/**
	 * Completes the active round in the background. Afterwards it clears the entire resource
	 * preferences file, removing everything written by loadRoundResourcesById and
	 * saveRoundResourcesInfo, and returns to the main menu.
	 */
	public static void save(final Context context) {
		saveResourcestoDB(context);
		final DialogInterface mWorkingDialog = UIHelpers.showWorkingDialog(context);
		AsyncTask<Object, Integer, Boolean> task = new AsyncTask<Object, Integer, Boolean>() {
			@Override
			protected Boolean doInBackground(Object... params) {
				Round.completeCurrent();
				return true;
			}
			
			@Override
			protected void onPostExecute(Boolean result) {
				// Clear round resources info
		    	SharedPreferences appSharedPrefs = context.getSharedPreferences("Dalnotia_RoundResourceInfo",  Context.MODE_PRIVATE);
				SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();
				prefsEditor.clear();
				prefsEditor.commit();
				
				mWorkingDialog.cancel(); 
				Intent intent = MainMenuActivity.createIntent(context.getApplicationContext());
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(intent);
				
				BackgroundServices.getInstance().startAll();
			}
		};
		task.execute();
	}

    /**
     * Pause the active round.
     */
    public static void pause() {
        nativePauseCurrent();
    }
 
    /**
     * Chooses the end-round path from the scoring setting and sets readyForCamera to match,
     * because only the scoring path can reach the camera.
     */
    public static void finishedFromUI(Context context) {
    	Settings settings = Settings.find();
 	    boolean useScoring = settings.getUseScoring();
        if (useScoring) {
        	readyForCamera = true;
            createConfirmDialog(context);
        } else {
            createAreYouSureDialog(context);
            readyForCamera = false;
        }
    }

    /**
     * Delete the active round from the database.
     */
    public static void deleteCurrent() {
        nativeDeleteCurrent();
    }

    /**
     * Delete a round from the database.
     * @param roundId The id of the round to delete.
     */
    public static void deleteById(String roundId) {
        nativeDeleteById(roundId);
    }

    /**
     * Move to the previous hole.
     */
    public static void moveToPreviousHole() {
        nativeMoveToPreviousHole();
    }

    /**
     * Move to the next hole.
     */
    public static void moveToNextHole() {
        nativeMoveToNextHole();
    }

    /**
     * Add a player to the round.
     * @param playerId The player id.
     * @param frontTeeboxId The teebox to use for the front 9.
     * @param backTeeboxId The teebox to use for the back 9.
     */
    public static void addPlayer(String playerId, String frontTeeboxId, String backTeeboxId) {
        nativeAddPlayer(playerId, frontTeeboxId, backTeeboxId);
    }

    /**
     * Add a player and related data to the active round.
     * @param playerRoundId The player round id.
     * @param playerId The player id.
     * @param frontTeeName The teebox to use for the front 9.
     * @param backTeeName The teebox to use for the back 9.
     * @param playerIndex The index of the player within the round.
     * @param holeCount The number of holes in the round.
     * @param handicapBefore The handicap before the round.
     * @param handicapAfter The handicap after the round.
     */
    public static void addPlayerRound(String playerRoundId, String playerId, String frontTeeName, String backTeeName,
    		int playerIndex, int holeCount, double handicapBefore, double handicapAfter) {
        nativeAddPlayerRound(playerRoundId, playerId, frontTeeName, backTeeName, playerIndex, holeCount, handicapBefore, handicapAfter);
    }

    /**
     * Remove a player from the active round.
     * @param scoreOrder The index of the player within the round.
     */
    public static void removePlayer(int scoreOrder) {
        nativeRemovePlayer(scoreOrder);
    }

    public static double measureDistance(double lat1, double lon1, double lat2, double lon2) {
        return nativeMeasureDistance(lat1, lon1, lat2, lon2);
    }

    public static boolean currentHoleHasGPS() {
        return nativeCurrentHoleHasGPS();
    }

    public static boolean currentHoleHasAerial() {
        return nativeCurrentHoleHasAerial();
    }

    public static boolean currentHoleHasScorecard() {
        return nativeCurrentHoleHasScorecard();
    }

    public static boolean getIsInEditMode() {
        return nativeGetIsInEditMode();
    }

    public static boolean getIsRoundComplete() {
        return nativeGetIsRoundComplete();
    }

    public static int getTotalHoleCount() {
    	return nativeGetTotalHoleCount();
    }
    
    public static int getCoursesInUse() {
    	return nativeGetCoursesInUse();
    }

    /**
     * Gets a comparison of two strings, ignoring case and sorting null after non-null
     */
	static int compareToIgnoreCaseAndNulls(String l, String r) {
	   return (l == null && r == null) ? 0 :
	          (l != null && r == null)?-1:
	          (l == null && r != null) ? 1 :
	           l.compareToIgnoreCase(r);
	 }

	/**
	 * Get a list of played courses
	 * @return A list of courses that have been played before.
	 */
	public static List<HashMap<String, String>> getPlayedCourses() {
        // Sorts by facility name, then by course name within equal facilities; for example, "elm"
        // comes before "Oak" because case is ignored.
        List<HashMap<String, String>> formatted = parsePlayedCoursesList(nativeGetPlayedCourses());

        Collections.sort(formatted, new Comparator<HashMap<String, String>>() {
			@Override
			public int compare(HashMap<String, String> lhs, HashMap<String, String> rhs) {
				int c = Round.compareToIgnoreCaseAndNulls(lhs.get("facilityName"), rhs.get("facilityName"));
				if (c == 0) {
					c = Round.compareToIgnoreCaseAndNulls(lhs.get("courseName"), rhs.get("courseName"));
				}
				return c;
			}
        });
        return formatted;
	}

	public static String getAerialSource() {
		return nativeGetAerialSource();
	}

	public static void changeRoundDate(String roundId, int year, int month, int day) {
	    nativeChangeRoundDate(roundId, year, month, day);
	}

	public static boolean sendRoundToServer(String roundId) {
		return nativeSendRoundToServer(roundId);
	}
	
    public static boolean deleteRoundFromServer(String roundId) {
		return nativeDeleteRoundFromServer(roundId);
	}

	public static String findPlayerRoundIdForRoundId(String roundId) {
		return nativeFindPlayerRoundIdForRoundId(roundId);
	}

	public static boolean existsInDatabase(String roundGroupId) {
		return nativeExistsInDatabase(roundGroupId);
	}

	/**
	 * Any parse or setup exception is logged, and an empty list is returned.
	 */
	private static List<HashMap<String, String>> parsePlayedCoursesList(String stringValue) {
        List<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();

        try {
	        PlayedCoursesXmlHandler xmlHandler = new PlayedCoursesXmlHandler();
	        SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
	        XMLReader reader = parser.getXMLReader();
	        reader.setContentHandler(xmlHandler);
	        reader.parse(new InputSource(new StringReader(stringValue)));

	        result = xmlHandler.getResult();
        } catch (Exception e)  {
        	L.i(e.getMessage());
        }

        return result;
    }

	/**
	 * These bodies are bound through JNI, so changing a name or parameter type here breaks the
	 * link to the native implementation.
	 */
	private static native void nativeStartRound(String frontCourseId, String frontTeebox, String backCourseId, String backTeebox, int scoreType, boolean useHandicap);
	private static native void nativeMoveToHoleIndex(int holeIndex);
    private static native void nativeMoveToPreviousHole();
    private static native void nativeMoveToNextHole();
    private static native void nativeCompleteCurrent();
    private static native void nativeCancelEditCurrent();
    private static native boolean nativeIsRoundActive();
    private static native void nativeDeleteCurrent();
    private static native void nativeDeleteById(String roundId);
    private static native double nativeMeasureDistance(double lat1, double lon1, double lat2, double lon2);
    private static native void nativePauseCurrent();
    private static native void nativeLoadActive();
    private static native void nativeLoadById(String roundGroupId);
    private static native void nativeAddPlayer(String memberId, String frontTeebox, String backTeebox);
    private static native void nativeAddPlayerRound(String playerRoundId, String playerId, String frontTeeName, String backTeeName, int playerIndex, int holeCount, double handicapBefore, double handicapAfter);
    private static native void nativeRemovePlayer(int scoreOrder);
    private static native boolean nativeCurrentHoleHasGPS();
    private static native boolean nativeCurrentHoleHasAerial();
    private static native boolean nativeCurrentHoleHasScorecard();
    private static native String nativeGetCurrentRoundId();
    private static native String nativeGetCurrentFrontCourseId();
    private static native String nativeGetCurrentBackCourseId();
    private static native boolean nativeIsRoundUseHandicap(String roundGroupId);
    private static native int nativeGetRoundScoreType(String roundGroupId);
    private static native boolean nativeGetIsInEditMode();
    private static native boolean nativeGetIsRoundComplete();
    private static native void nativeSaveShareInfo(boolean shareFacebook, String facebookId, String facebookToken, boolean shareTwitter, String twitterId, String twitterToken);
    private static native String nativeGetRoundIdNeedsPushSync();
    private static native String nativeGetRoundIdNeedsDelete();
    private static native int nativeGetTotalHoleCount();
    private static native int nativeGetCoursesInUse();
    private static native String nativeGetPlayedCourses();
    private static native String nativeGetAerialSource();
    private static native void nativeChangeRoundDate(String roundId, int year, int month, int day);
    private static native boolean nativeSendRoundToServer(String roundId);
    private static native String nativeFindPlayerRoundIdForRoundId(String roundId);
    private static native boolean nativeExistsInDatabase(String roundId);
    private static native boolean nativeDeleteRoundFromServer(String roundId);
    
    /**
     * Handles XML of the form courses, then course elements whose facilityName and courseName
     * children hold the text. Each course becomes one map, and other child elements are read but
     * not stored.
     */
    private static class PlayedCoursesXmlHandler extends DefaultHandler {
		private ArrayList<HashMap<String, String>> result;
    	private HashMap<String, String> current;
    	private String node;
    	private String characters;

    	public List<HashMap<String, String>> getResult() {
    		return result;
    	}

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			super.startElement(uri, localName, qName, attributes);

			// A courses element starts a new list, and each course element appends a fresh map to
			// it, so course must appear inside courses.
			if (localName.equals("courses")) {
				result = new ArrayList<HashMap<String, String>>();
			}
			else if (localName.equals("course")) {
				current = new HashMap<String, String>();
				result.add(current);
			}
			else {
				node = localName;
			}
			// Text is reset at every start tag, so each field keeps only its own text.
			characters = null;
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			super.endElement(uri, localName, qName);

			// An empty field leaves its key absent, which the sort in getPlayedCourses treats as
			// null.
			if ((characters != null) && (node.equals("facilityName") || node.equals("courseName"))) {
				current.put(node, characters);
			}
			// Clearing the node after each end tag keeps text that follows a closing tag out of
			// the stored values.
			node = "";
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			if (node != null) {
				// SAX may deliver one text node in several chunks, so the chunks are appended
				// rather than replaced.
				characters = (characters == null ? "" : characters) + new String(ch, start, length);
			}
		}
    }
}
