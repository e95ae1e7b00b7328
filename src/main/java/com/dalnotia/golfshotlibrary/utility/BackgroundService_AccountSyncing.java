/*
 * Fetches the user's account from the server and copies it into local settings, the player and
 * their handicaps, but only when the server's ModifiedTS is newer than the last sync. startService
 * cancels any pending steps and posts userAccount on the handler after 100 ms. That step builds
 * the request in an AsyncTask and hands it to WebGetJSON, whose listener stores and parses the
 * response. nextDelete and _delete form a separate loop that shares mRoundID: nextDelete picks a
 * round needing deletion and posts _delete, which reposts nextDelete after 500 ms on success or 60
 * s on failure until no round is left.
 */
package com.dalnotia.golfshotlibrary.utility;

import android.os.AsyncTask;
import android.os.Handler;

import com.dalnotia.golfshotlibrary.interop.Core;
import com.dalnotia.golfshotlibrary.models.Gender;
import com.dalnotia.golfshotlibrary.models.Handicap;
import com.dalnotia.golfshotlibrary.models.Player;
import com.dalnotia.golfshotlibrary.models.PlayerHandicap;
import com.dalnotia.golfshotlibrary.models.Round;
import com.dalnotia.golfshotlibrary.models.Settings;

import java.util.Date;
import java.util.ListIterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**   
 * @description This service is used to get user account activity from server and update it locally. 
 * */

public class BackgroundService_AccountSyncing {
	
	/**
	 * Every step is posted to this one handler, which lets removeCallbacks cancel whichever step
	 * is pending.
	 */
	private Handler mHandler = new Handler();	
	private String mRoundID = null;
	/**
	 * Overwritten by each response, null included.
	 */
	private JSONObject findUserAcctResponse = null;
	
	public void startService() {
		L.i("AccountSyncing.startService");
		// Removing first keeps a repeated start from queuing a second userAccount run.
		removeCallbacks();
		mHandler.postDelayed(userAccount, 100L); 
	}	
	
	public void stopService() {
		L.i("AccountSyncing.stopService");
		removeCallbacks();
	}	

	private void removeCallbacks() {
		mHandler.removeCallbacks(userAccount);
		mHandler.removeCallbacks(nextDelete);
		mHandler.removeCallbacks(_delete);
	}	
	
	private Runnable userAccount = new Runnable() {
		public void run() {
			
			L.i("AccountSyncing.send");
			
			AsyncTask<Object, Integer, JSONObject> task = new AsyncTask<Object, Integer, JSONObject>() {
				@Override
				protected JSONObject doInBackground(Object... arg0) {	
					
					String webServiceUrl =  Constants.RESTFUL_URL + "/FindUserAccount";
					
					// If filling the body throws, the fields already put stay and the request is
					// still sent.
					JSONObject json = new JSONObject();
					try {	
						json.put("UserAgent", Core.getUserAgent());
				        json.put("AuthToken", Core.getAuthToken());
				        json.put("DeviceID", Core.getDeviceID());
				        json.put("AuthToken", Core.getAuthToken());
					} catch (Exception e) {				    
					}
					
					WebGetJSON wtask = new WebGetJSON(new WebGetJSON.GetJSONListener() {
						
						@Override
						public void onRemoteCallComplete(JSONObject jsonFromNet) {
							 // A null response is only logged; any other response is parsed.
							 findUserAcctResponse = jsonFromNet;
							 
							 if(jsonFromNet == null){
								 L.i("Response for findUser:- null");
							 }
							 else{
								 
								 L.i("Response for findUser:-" + jsonFromNet.toString());
								 
								 parseUserAccountResponse(findUserAcctResponse);
							 }
							
						}
					});
					
					wtask.execute(new String[] { webServiceUrl, json.toString() });
						
					return findUserAcctResponse;
				};
				@Override
				protected void onPostExecute(JSONObject result) {  
					
				}
			};
			task.execute();
					
		}
	};
	
	private Runnable _delete = new Runnable() {
		public void run() {
			L.i("Rounds.delete('" + mRoundID + "')");
			AsyncTask<Object, Integer, Boolean> task = new AsyncTask<Object, Integer, Boolean>() {
				@Override
				protected Boolean doInBackground(Object... arg0) {		
					return Round.deleteRoundFromServer(mRoundID);
				};
				@Override
				protected void onPostExecute(Boolean result) { 
					// Either way control returns to nextDelete, which reads the next id; the only
					// difference is the wait of 500 ms or 60 s.
					if(result){
						removeCallbacks(); 
						mHandler.postDelayed(nextDelete, 500L);
					} else {
						removeCallbacks(); 
						mHandler.postDelayed(nextDelete, 60000L);
					}
				}
			};
			task.execute();
		}
	};
	
	private Runnable nextDelete = new Runnable() {
		public void run() {			
			L.i("Rounds.nextDelete");			
			boolean deleting = false;
			try {
				// Stored in the field because _delete reads it when it runs later.
				mRoundID = Round.getRoundIdNeedsDelete();
				if(mRoundID!=null){
					deleting = true;
					mHandler.postDelayed(_delete, 100L);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// When no round needs deleting, the loop ends with this log.
			if(!deleting){
				L.i("Round Syncing Complete");
			}
		}
	};	
	
	private void parseUserAccountResponse(JSONObject jsonResponse)
	{
		try {
			L.i("length of jsonResponse:- " + jsonResponse.length());
			
			Settings settings = Settings.find();
			// Reparses the response's text into a new JSONObject before reading it.
			JSONObject json = (JSONObject) new JSONTokener(jsonResponse.toString()).nextValue();
			
			// Only a Success of true is applied; a missing required key throws JSONException,
			// caught below, and any handicaps saved before that point remain.
			if (json.getBoolean("Success") == true) {
				
				JSONObject userObject = json.getJSONObject("UserAccount");
				JSONArray handicapObject = json.getJSONArray("Handicaps");
	
				String newDBTime = userObject.getString("ModifiedTS");
				
				// For example, a server time after a local value of 1,700,000,000 seconds
				// continues; an equal or older time, or a null ModifiedTS, returns without
				// changes.
				if (!AccountSyncHelper.isServerModifiedTSNewer(newDBTime, settings.getLastSyncDate()))
					return;
					
				// Load user info from database.
				Player player = Player.findUser();		
				
				// Update player's handicap value.
				
				for (int i = 0; i < handicapObject.length(); i++) {
					
					JSONObject object = handicapObject.getJSONObject(i);
					
					// Get logic type
	
					String logicType = object.getString("Logic");		
					
					// Get gender
	
					String gender = object.getString("Gender");		
	
					// Get player's handicap
					
					double hcpValue = object.getDouble("Handicap");					
	
					// Get valid rounds info
					
					int validRounds = object.getInt("ValidRounds");
					
					// Save handicap info to local database
					
					PlayerHandicap playerHandicap = new PlayerHandicap();
					
					// Each entry in the Handicaps array becomes a new saved PlayerHandicap row for
					// this player.
					playerHandicap.setPlayerId(player.getId());
					playerHandicap.setLogic(logicType);
					playerHandicap.setGender(Gender.getByName(gender));						
					playerHandicap.setHandicap(hcpValue);
					playerHandicap.setValidRounds(validRounds);
					playerHandicap.save();
				}
				
					
				// User information.
			

				settings.setCountry(userObject.optString("Country"));
				// optString gives an empty string when a key is absent, so absent location fields
				// overwrite stored values with empty text.
				settings.setState(userObject.optString("State"));
				settings.setCity(userObject.optString("City"));
				
				// Set handicap type.
				
				for (ListIterator<Handicap> iter = Handicap.findAll().listIterator(); iter.hasNext(); ) {					
					Handicap handicap1 = iter.next();		    
				    // Takes the first Handicap whose logic matches HandicapType, ignoring case; if
				    // none matches, the handicap type is left unchanged.
				    if (handicap1.getLogic().equalsIgnoreCase(userObject.getString("HandicapType"))){
				    	settings.setHandicapType(handicap1.getId());
				    	break;
				    }
				}				
			
				// Set player's info.

				player.setFirstName(userObject.optString("FirstName"));
				player.setLastName(userObject.optString("LastName"));
				player.setNickname(userObject.optString("Nickname"));

				// Set player's gender.	
				
				for (ListIterator<Gender> iter = Gender.findAll().listIterator(); iter.hasNext(); ) {
				    Gender gender = iter.next();
				    // Compares the gender name exactly against the server value passed through
				    // Core.T.
				    if (gender.getName().equals(Core.T(userObject.getString("Gender")))){
				    	player.setGender(gender.getId());
				    	break;
				    }
				}
				
				// Email address.

				if (userObject.has("EmailAddress")){
					// Email is replaced only when the key is present, unlike the optString fields.
					player.setEmail(userObject.getString("EmailAddress"));
				}

				// profile image url.

				player.setProfilePhotoURL(userObject.optString("ProfilePhotoUrl"));
			
				// Do save new info here.
				
				player.save();
				
				// Update last sync time.
				
				settings.setLastSyncDate((int)(new Date().getTime()/1000));

				// Seconds since the epoch, matching the seconds that isServerModifiedTSNewer
				// multiplies by 1000.
				settings.save(false);
							
			}
		} catch (JSONException e) {
			// JSON errors are only printed, and no retry is scheduled.
			e.printStackTrace();
		}
	}

}
