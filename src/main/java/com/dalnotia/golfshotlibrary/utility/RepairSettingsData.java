/*
 * Refreshes the stored country and state settings from the server's user account record. start
 * schedules one run of the request 100 ms later on the Handler, and stop cancels a run that has
 * not begun. The scheduled runnable sends a FindUserAccount request whose listener keeps the
 * response and passes a non-null one to parseUserAccountResponse.
 */
package com.dalnotia.golfshotlibrary.utility;

import android.os.AsyncTask;
import android.os.Handler;

import com.dalnotia.golfshotlibrary.interop.Core;
import com.dalnotia.golfshotlibrary.models.Settings;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class RepairSettingsData {

	// Used for delayed method calls
	private Handler mHandler = new Handler();
	/**
	 * Most recent response, or null if the last request returned nothing.
	 */
	private JSONObject findUserAcctResponse = null;

	/**
	 * Start the account repair after a short delay
	 */
	public void start() {
		L.i("AccountRepair.start");
		// Removing any pending run first means repeated start calls leave only one run scheduled.
		removeCallbacks();
		mHandler.postDelayed(userAccount, 100);
	}

	/**
	 * Stop any pending account repair
	 */
	public void stop() {
		L.i("AccountRepair.stop");
		// Only a run still waiting in the Handler queue is cancelled; a request already sent goes
		// on and still applies its response.
		removeCallbacks();
	}
	
	/**
	 * Remove any of the callbacks for method calls.
	 */
	private void removeCallbacks() {
		mHandler.removeCallbacks(userAccount);

	}

	/**
	 * Runs on the Handler's thread and hands the network work to an AsyncTask.
	 */
	private Runnable userAccount = new Runnable() {
		public void run() {
			L.i("AccountSyncing.send");
			AsyncTask<Object, Integer, JSONObject> task = new AsyncTask<Object, Integer, JSONObject>() {

				protected JSONObject doInBackground(Object... params) {
					// need to get URL and compose json to send
					String URL = Constants.RESTFUL_URL	+ "/FindUserAccount";

					JSONObject jsonObject = new JSONObject();
					try {
						jsonObject.put("UserAgent", Core.getUserAgent());
						jsonObject.put("AuthToken", Core.getAuthToken());
						jsonObject.put("DeviceID", Core.getDeviceID());
						jsonObject.put("AuthToken", Core.getAuthToken());
					} catch (Exception e) {
					}
					
					WebGetJSON jsonTask = new WebGetJSON(new WebGetJSON.GetJSONListener() {

						public void onRemoteCallComplete(JSONObject jsonFromNet) 
						{
							findUserAcctResponse = jsonFromNet;
							if( jsonFromNet == null) {
								L.i("Response for findUser:- null");
							}
							else {
								// need to parse JSON here and do the work
								L.i("Response for findUser:-" + jsonFromNet.toString());
								parseUserAccountResponse( findUserAcctResponse  );
							}
						}
					});

					jsonTask.execute(new String[] { URL, jsonObject.toString() });

					return findUserAcctResponse;
				}

				protected void onPostExecute(JSONObject temp) {

				}
			};
			task.execute();

		}
	};

	private void parseUserAccountResponse(JSONObject jsonResponse) {
		L.i("length of jsonResponse:- " + jsonResponse.length());
		try {
			L.i("length of jsonResponse:- " + jsonResponse.length());
			// The flag is raised before the update and lowered after it; a JSONException, such as
			// a missing UserAccount object, skips the reset and leaves it true.
			Settings.SkipCountryState = true;

			Settings settings = Settings.find();
			JSONObject jsonObject = (JSONObject) new JSONTokener(jsonResponse.toString()).nextValue();
			JSONObject userObject = (JSONObject) jsonObject.getJSONObject("UserAccount");
			
			// optString gives an empty string when Country is missing, and that empty value is
			// still stored.
			String country = userObject.optString("Country");
			settings.setCountry(country);
			
			boolean bState = false;
			// State is read only for US and Canada, ignoring case: "ca" stores the state and saves
			// with true, while "GB" leaves the stored state as it was and saves with false.
			if( country.equalsIgnoreCase("US") || country.equalsIgnoreCase("CA") ) {
				bState = true;
				String state = userObject.optString("State");
				settings.setState(state);
			}
			if( Settings.SkipCountryState )
				settings.saveCountryState(bState);
			
			Settings.SkipCountryState = false;
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
