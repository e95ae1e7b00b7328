/*
 * Downloads the signed-in user's round history from the REST service and rebuilds it locally,
 * reporting progress through RoundLoaderListener. load() fetches the lists of active and deleted
 * round-group IDs and deletes the deleted groups from the database. It then walks the active IDs
 * one at a time: a group already stored is skipped, otherwise it is fetched, turned into
 * historical course records and players, and pushed through the native initialize, hole, shot and
 * finalize calls. The next group is requested only after the previous one posts its completion
 * Runnable on the Handler, so activeIndex, activeRounds and errorMessage are state shared across
 * the whole sequence.
 */
package com.dalnotia.golfshotlibrary.utility;

import android.content.Context;
import android.os.Handler;

import com.dalnotia.golfshot.R;
import com.dalnotia.golfshotlibrary.interop.Core;
import com.dalnotia.golfshotlibrary.models.Club;
import com.dalnotia.golfshotlibrary.models.Gender;
import com.dalnotia.golfshotlibrary.models.GolfCourse;
import com.dalnotia.golfshotlibrary.models.Handicap;
import com.dalnotia.golfshotlibrary.models.HistoricalGolfCourse;
import com.dalnotia.golfshotlibrary.models.Player;
import com.dalnotia.golfshotlibrary.models.Round;
import com.dalnotia.golfshotlibrary.models.RoundPicInfo;
import com.dalnotia.golfshotlibrary.models.ScoringSystem;
import com.dalnotia.golfshotlibrary.models.TeeShotResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoundLoader
{
	/**
	 * Callbacks arrive in this order: onRoundListLoaded with the two list sizes, then
	 * onRoundLoaded for each active group in list order, then onAllRoundsLoaded. An onError call
	 * ends the sequence, because no later group is requested after it.
	 */
	public interface RoundLoaderListener
	{
		void onRoundListLoaded(int activeCount, int deletedCount);
		void onRoundLoaded(String roundGroupUID);
		void onAllRoundsLoaded();
		void onError(String errorMessage);
	}

	private Context ctx = null;
	private RoundLoaderListener listener = null;
	/**
	 * A Handler built without a Looper argument binds to the Looper of the thread that constructs
	 * the RoundLoader, so construction must happen on a thread that has one. Every completion
	 * Runnable runs on that thread.
	 */
	private Handler mHandler = new Handler();
	private boolean mCourseLoading = false;
	private int activeIndex = 0;
	private List<String> activeRounds = null;
	private List<String> deletedRounds = null;
	private String errorMessage = null;
	private List<TeeShotResult> mTeeShotResults = null;
	private List<Club> mClubs = null;
	private List<Handicap> mHandicaps = null;
	private List<ScoringSystem> mScoringSystems = null;
	
	public RoundLoader(Context c, RoundLoaderListener l)
	{
		ctx = c;
		listener = l;
		
		// These lookup lists are read once here, so loadShot and loadRoundHole can match club and
		// tee-shot names without querying again for each hole.
		mTeeShotResults = TeeShotResult.findAll();
		mClubs = Club.findAll(true);
		mHandicaps = Handicap.findAll();
		mScoringSystems = ScoringSystem.findAll();

	}

	public void load()
	{
		findRoundGroupList();
	}

	private void findRoundGroupList()
	{
		String findRoundGroupListUrl = Constants.RESTFUL_URL + "/FindRoundGroupList";
		String authToken = Core.getAuthToken();

		// With no auth token the method returns before any request and before any listener
		// callback, so the caller hears nothing back.
		if (authToken == null || authToken.length() < 1)
			return;
		JSONObject json = new JSONObject();
		
		try {
			json.put("UserAgent", Core.getUserAgent());
			json.put("AuthToken", Core.getAuthToken());
			json.put("DeviceID", Core.getDeviceID());
			json.put("AuthToken", authToken);
			
		} catch (Exception ex)
		{
			listener.onError(Core.string(R.string.GolfshotServerEncounteredProblem));
			return;
		}

		WebGetJSON client = new WebGetJSON(new WebGetJSON.GetJSONListener()
		{
			@Override
			public void onRemoteCallComplete(JSONObject jsonResponse)
			{
				if (jsonResponse != null)
				{
					// A non-null response can still fail: parseRoundGroupListResult returns false
					// when Success is false or the JSON is malformed, and errorMessage then holds
					// the text passed to onError.
					boolean success = parseRoundGroupListResult(jsonResponse);

					if (success)
					{
						// The counts are reported before any database change. All deletions finish
						// synchronously before the first active group is requested.
						listener.onRoundListLoaded(activeRounds.size(), deletedRounds.size());
						processDeletedRoundGroups();
						processActiveRoundGroups();
					}
					else
					{
						listener.onError(errorMessage);
					}
				}
				else
				{
					listener.onError(Core.string(R.string.GolfshotServerEncounteredProblem));
				}
			}			
		});

		client.execute(new String[]{ findRoundGroupListUrl, json.toString() });
	}

	private void processDeletedRoundGroups()
	{
		for (String roundGroupUID : deletedRounds)
		{
			Round.deleteById(roundGroupUID);
		}
	}

	private void processActiveRoundGroups()
	{
		// With an empty active list nothing further is called, so no onAllRoundsLoaded follows
		// onRoundListLoaded in that case.
		if (activeRounds.size() > 0)
		{
			// The index is reset to zero because loadNextRoundGroup advances it from here.
			activeIndex = 0;
			loadRoundGroup(activeRounds.get(activeIndex));
		}
	}

	private void loadRoundGroup(String roundGroupUID)
	{
		// A group already stored skips the network request entirely and goes straight to the
		// completion Runnable, which advances the sequence.
		if (Round.existsInDatabase(roundGroupUID))
		{
			L.i("ROUNDLOADER round already loaded " + roundGroupUID);

			Runnable onRoundLoaded = createOnRoundLoaded(roundGroupUID);

			// Posting with zero delay lets this call return before the Runnable runs. A long run
			// of stored groups then advances through the Handler's queue instead of through nested
			// loadRoundGroup and loadNextRoundGroup calls that would grow the stack.
			mHandler.postDelayed(onRoundLoaded, 0);
		}
		else 
		{
			L.i("ROUNDLOADER loading round group " + roundGroupUID);

			String findRoundGroupUrl = Constants.RESTFUL_URL + "/FindRoundGroup";


			JSONObject json = new JSONObject();
			try {
				json.put("UserAgent", Core.getUserAgent());
				json.put("AuthToken", Core.getAuthToken());
				json.put("DeviceID", Core.getDeviceID());
				json.put("AuthToken", Core.getAuthToken());
				json.put("RoundGroupUID", roundGroupUID);

			} catch (Exception ex)
			{
				listener.onError(Core.string(R.string.GolfshotServerEncounteredProblem));
				return;
			}

			WebGetJSON client = new WebGetJSON(new WebGetJSON.GetJSONListener()
			{
				@Override
				public void onRemoteCallComplete(JSONObject jsonResponse)
				{
					if (jsonResponse != null)
					{					
						try 
						{
							boolean success = JSONUtility.getJSONBoolean(jsonResponse, "Success");
							JSONArray messages = JSONUtility.getJSONArray(jsonResponse, "Messages");

							// errorMessage keeps its earlier value when Messages is empty, so a
							// failure here can report a message from a previous response, or null.
							if (messages != null && messages.length() > 0)
							{
								errorMessage = messages.getString(0);
							}
							if (success)
							{
								JSONObject roundGroup = JSONUtility.getJSONObject(jsonResponse, "RoundGroup");

								// Only a present RoundGroup object continues the chain.
								// loadRoundGroupFromJSON ends by posting the completion Runnable,
								// which requests the next group.
								if (roundGroup != null)
									loadRoundGroupFromJSON(roundGroup);
								else
									listener.onError(Core.string(R.string.GolfshotServerEncounteredProblem));
							}
							else
							{
								listener.onError(errorMessage);
							}

						}catch (JSONException e)
						{
							listener.onError(Core.string(R.string.GolfshotServerEncounteredProblem));
							return;
						}
					}
					else
					{
						listener.onError(Core.string(R.string.GolfshotServerEncounteredProblem));
					}
				}
			});

			client.execute(new String[]{ findRoundGroupUrl, json.toString() });
		}
	}


	/**
	 * Advancing to the next group happens only inside this Runnable. Any path that does not post
	 * it (error, null response, missing RoundGroup, empty Rounds) ends the sequence with onError
	 * instead of onAllRoundsLoaded.
	 */
	private Runnable createOnRoundLoaded(final String roundGroupId)
	{
		Runnable onRoundLoaded = new Runnable()
		{
			@Override
			public void run()
			{
				listener.onRoundLoaded(roundGroupId);
				
				loadNextRoundGroup();
			}            
		};
		
		return onRoundLoaded;
	}
	
	private void loadNextRoundGroup()
	{
		// With three active IDs, the index moves through 1 and 2, each loading a group. Reaching 3
		// fails the size check and delivers onAllRoundsLoaded.
		activeIndex++;
		if (activeIndex < activeRounds.size())
		{
			loadRoundGroup(activeRounds.get(activeIndex));
		}
		else
		{
			listener.onAllRoundsLoaded();
		}
		
	}
	private boolean parseRoundGroupListResult(JSONObject result)
	{
		// A null result returns false without touching errorMessage.
		boolean success = false;	

		try
		{
			if (result != null)
			{
				success = JSONUtility.getJSONBoolean(result, "Success");
				JSONArray messages = JSONUtility.getJSONArray(result, "Messages");

				if (messages != null && messages.length() > 0)
				{
					errorMessage = messages.getString(0);
				}
				if (success)
				{
					// Both lists are replaced only on success, so the sizes reported by
					// onRoundListLoaded always come from this response.
					JSONArray activeArray = JSONUtility.getJSONArray(result, "Active");
					activeRounds = new ArrayList<String>();
					for (int i = 0; i < activeArray.length(); i++)
						activeRounds.add(activeArray.getString(i));
					JSONArray deletedArray = JSONUtility.getJSONArray(result, "Deleted");
					deletedRounds = new ArrayList<String>();
					for (int i = 0; i < deletedArray.length(); i++)
						deletedRounds.add(deletedArray.getString(i));	
				}							    
			}

		}catch (JSONException e)
		{
			errorMessage = Core.string(R.string.GolfshotServerEncounteredProblem);
			success = false;
		}

		return success;
	}

	
	private boolean courseInDatabase(String courseGUID)
	{
		return GolfCourse.courseExistsInDatabase(courseGUID);
	}
	
	String mLoadingFrontCourseUID = null;
	String mLoadingBackCourseUID = null;
	JSONObject mLoadingRoundGroup;
	
	private void loadRoundGroupFromJSON(JSONObject roundGroup)
	{
		try
		{
			JSONUtility.getJSONString(roundGroup, "UniqueID");
			String facilityName = JSONUtility.getJSONString(roundGroup, "FacilityName");
		    String country = JSONUtility.getJSONString(roundGroup, "Country");
    		String state = JSONUtility.getJSONString(roundGroup, "State");
    		int holeCount = JSONUtility.getJSONInt(roundGroup, "HoleCount");
    		String city = JSONUtility.getJSONString(roundGroup, "City");
    		
    		JSONArray roundsArray = JSONUtility.getJSONArray(roundGroup, "Rounds");
    		
			if (roundsArray != null && roundsArray.length() > 0)
			{
				// Only the first round decides the course IDs and names used for every round in
				// the group.
				JSONObject round = roundsArray.getJSONObject(0);
				
				String frontCourseId = null;
				String backCourseId = null;
				int frontHoleCount = holeCount;
				boolean hasBackCourse = false;
				boolean hasFrontCourse = false;
				
				// InDetail supplies the back course and OutDetail supplies the front course.
				JSONObject inDetail = JSONUtility.getJSONObject(round, "InDetail");
				backCourseId = JSONUtility.getJSONString(inDetail, "GolfCourseID");
				 if (backCourseId != null && backCourseId.length() > 0)
		            	hasBackCourse = true;
				
				JSONObject outDetail = JSONUtility.getJSONObject(round, "OutDetail");
				String frontCourseName = JSONUtility.getJSONString(outDetail, "CourseName");
				frontCourseId = JSONUtility.getJSONString(outDetail, "GolfCourseID");
				if (frontCourseId != null && frontCourseId.length() > 0)
					hasFrontCourse = true;
				
				
				//handle the case where we only have a back course, but not a front
				if (hasBackCourse && !hasFrontCourse)
		        {
					hasFrontCourse = true;
					hasBackCourse = false;
		            frontCourseId = backCourseId;
		            backCourseId = null;
		            frontCourseName = JSONUtility.getJSONString(inDetail, "CourseName");
		        }
				
				// With both courses present, HoleCount is split with integer division. For
				// example, 18 gives 9 front and 9 back holes, and 27 gives 13 each.
				if (hasBackCourse)
			    {
			        String backCourseName = JSONUtility.getJSONString(inDetail, "CourseName");
			        
			        frontHoleCount /= 2;
			        int backHoleCount = frontHoleCount;
			        // The ID returned by CreateHistoricalGolfCourse replaces the server's ID for
			        // every later call. The boolean argument is true for the back course and false
			        // for the front.
			        backCourseId = HistoricalGolfCourse.CreateHistoricalGolfCourse(roundGroup, facilityName, backCourseName, city, state, country, backHoleCount, true, backCourseId);
			    }
		        
				if (hasFrontCourse)
				{
			        frontCourseId = HistoricalGolfCourse.CreateHistoricalGolfCourse(roundGroup, facilityName, frontCourseName, city, state, country, frontHoleCount, false, frontCourseId);
				}
				
				// When neither detail carries an ID, both course IDs reach
				// continueLoadingRoundGroup as null.
				continueLoadingRoundGroup(roundGroup, frontCourseId, backCourseId);
				
			}
			else
			{
				listener.onError(Core.string(R.string.GolfshotServerEncounteredProblem));
			}
					
		}catch (JSONException e)
		{
			listener.onError(Core.string(R.string.GolfshotServerEncounteredProblem));
		}
	}

	/**
	 * Returns the group's UniqueID, or null after a JSONException. The caller does not use the
	 * return value; progress is signalled only through the posted Runnable or onError.
	 */
	private String continueLoadingRoundGroup(JSONObject roundGroup, String frontCourseId, String backCourseId)
	{
		String roundGroupUID = null;
		
		try
		{
			JSONArray roundsArray = JSONUtility.getJSONArray(roundGroup, "Rounds");
			
			roundGroupUID = JSONUtility.getJSONString(roundGroup, "UniqueID");
			String facilityName = JSONUtility.getJSONString(roundGroup, "FacilityName");
		    String country = JSONUtility.getJSONString(roundGroup, "Country");
    		String state = JSONUtility.getJSONString(roundGroup, "State");
    		int holeCount = JSONUtility.getJSONInt(roundGroup, "HoleCount");
    		String city = JSONUtility.getJSONString(roundGroup, "City");
    		long startDateTS = JSONUtility.timestampFromJSONDateString(JSONUtility.getJSONString(roundGroup, "RoundStartDateTime"));
    		long endDateTS = JSONUtility.timestampFromJSONDateString(JSONUtility.getJSONString(roundGroup, "RoundEndDateTime"));
    		String scoringSystemTypeStr = JSONUtility.getJSONString(roundGroup, "ScoringType");
    		String handicapTypeStr = JSONUtility.getJSONString(roundGroup, "HandicapType");
    		// The handicap type falls back to 5 when no cached Handicap matches the HandicapType
    		// string.
    		int handicapType = 5;
    		
    		Handicap h = Handicap.findByLogic(mHandicaps, handicapTypeStr);
    		if (h != null)
    			handicapType = h.getId();
    		
    		boolean useHandicap = isUsingHandicapScoring(roundGroup);
    		
			// The native group must be initialized before any player round or hole is added.
			// finalizeRoundGroup closes it only after every round has been written.
			initializeRoundGroup(roundGroupUID, scoringSystemTypeStr, startDateTS, endDateTS,
					frontCourseId, backCourseId, holeCount, facilityName,
					city, state, country, useHandicap, handicapType);
			
			if (roundsArray != null)
			{
				for (int i = 0; i < roundsArray.length(); i++)
				{
					JSONObject round = roundsArray.getJSONObject(i);

					String roundUID = JSONUtility.getJSONString(round, "UniqueID");
					int sortOrder = JSONUtility.getJSONInt(round, "SortOrder");
					double handicapBefore = JSONUtility.getJSONDouble(round, "HandicapBefore");
					double handicapAfter = JSONUtility.getJSONDouble(round, "HandicapAfter");
					
					//add round
					JSONObject inDetail = JSONUtility.getJSONObject(round, "InDetail");
					JSONObject outDetail = JSONUtility.getJSONObject(round, "OutDetail");
					String backTeeName = JSONUtility.getJSONString(inDetail, "TeeName");
					String frontTeeName = JSONUtility.getJSONString(outDetail, "TeeName");
					
					// The round with SortOrder 0 is treated as the user's own round when a new
					// Player is created.
					Player p = loadPlayer(round, useHandicap, sortOrder == 0 ? true : false);
					
					Round.addPlayerRound(roundUID, p.getId(), frontTeeName, backTeeName, sortOrder, holeCount, handicapBefore, handicapAfter);
					JSONArray holesArray = JSONUtility.getJSONArray(round, "RoundHoles");
					if (holesArray != null)
					{
						for (int j = 0; j < holesArray.length(); j++)
						{
							JSONObject hole = holesArray.getJSONObject(j);
							int holeNumber = JSONUtility.getJSONInt(hole, "HoleNumber");
							
							//assign backCourseGUID or frontCourseGUID depending on what section we're in
							boolean hasBackCourse = false;
							if (backCourseId != null && backCourseId.length() > 0)
					        	hasBackCourse = true;
							// Holes beyond HoleCount are dropped. Example: in an 18-hole group
							// with a back course, hole 12 goes to the back course, hole 4 goes to
							// the front, and a hole numbered 19 is ignored. Without a back course,
							// every kept hole uses the front course ID.
							if (holeNumber <= holeCount)
							{							
								if (holeNumber > 9 && hasBackCourse)
									loadRoundHole(hole, backCourseId);
								else
									loadRoundHole(hole, frontCourseId);
							}
						}
					}

					JSONArray resourcesArray = JSONUtility.getJSONArray(round, "RoundResources");
					if (resourcesArray != null)
					{
						for (int k = 0; k < resourcesArray.length(); k++)
						{
							JSONObject resource = resourcesArray.getJSONObject(k);
							// Every resource is tied to the front course ID, whatever its hole
							// number.
							loadRoundResource(resource, roundUID, frontCourseId);
						}
					}
				}
			}
			// The group is finalized with a zero ESC score and handicap off. Posting the
			// completion Runnable afterwards is what moves the loader to the next group.
			finalizeRoundGroup(roundGroupUID, 0, false);

			Runnable onRoundLoaded = createOnRoundLoaded(roundGroupUID);

			mHandler.postDelayed(onRoundLoaded, 0);
		}catch (JSONException e)
		{
			listener.onError(Core.string(R.string.GolfshotServerEncounteredProblem));
			return null;
		}	
		return roundGroupUID;
	}
	
	/**
	 * Reuses a stored historical player matched by email or name and gender when that player is
	 * valid. Otherwise it builds, saves and returns a new historical Player.
	 */
	Player loadPlayer(JSONObject round, boolean useHandicap, boolean isUser)
	{	
		String golferFirstName = JSONUtility.getJSONString(round, "GolferFirstName", null);
		String golferLastName = JSONUtility.getJSONString(round, "GolferLastName", null);
		String golferEmail = JSONUtility.getJSONString(round, "GolferEmailAddress", null);
		String golferGender = JSONUtility.getJSONString(round, "GolferGender");
		String golferNickname = JSONUtility.getJSONString(round, "GolferNickname", null);
		double handicapBefore = JSONUtility.getJSONDouble(round, "HandicapBefore", -100.0);
		int golferGenderType = Gender.getByName(golferGender);
		// A missing HandicapBefore defaults to -100, which falls outside the accepted range.
		// Examples: 5.4 counts as a handicap, while 12.0 and -100 do not.
		boolean hasHandicap = handicapBefore <= 10 && handicapBefore > -65 ? true : false;
		
		Player p = Player.findHistoricalByEmailOrNameAndGender(golferEmail, golferFirstName, golferLastName, golferNickname, golferGenderType);

		if (p == null || !p.isValid())
		{
			p = new Player();
			p.setId(Core.createUuid());
			p.setIsUser(isUser);
			p.setFirstName(golferFirstName);
			p.setLastName(golferLastName);
			p.setNickname(golferNickname);
			p.setEmail(golferEmail);
			p.setGender(Gender.getByName(golferGender));
		    p.setHistorical(true);
		    if (hasHandicap)
		    	p.setHandicap(handicapBefore);
		    // Handicap scoring is only enabled when the gender is set and a handicap is known.
		    if (p.isGenderSet() && hasHandicap)
		    	p.setUseHandicap(true);
		    p.save();
		}
		return p;
	}
	
	/**
	 * Stores one round resource as a RoundPicInfo row.
	 */
	private boolean loadRoundResource(JSONObject resource, String roundId, String frontCourseId)
	{
		String uniqueId = JSONUtility.getJSONString(resource, "UniqueID");
    	int holeNumber = JSONUtility.getJSONInt(resource, "HoleNumber");
    	String resourceType = JSONUtility.getJSONString(resource, "ResourceType");
    	String notes = JSONUtility.getJSONString(resource, "Notes");
    	double lat = JSONUtility.getJSONDouble(resource, "Lat");
    	double lon = JSONUtility.getJSONDouble(resource, "Lon");
    	
    	// The local file path is built from IMGS_PATH and the resource UniqueID. Only resources
    	// whose type contains "image" receive it; others keep no local path.
    	String fPath = Constants.IMGS_PATH + uniqueId + ".jpg";
    	RoundPicInfo picInfo = new RoundPicInfo();
    	picInfo.setRoundId(roundId);
    	picInfo.setPictureUid(uniqueId);
    	picInfo.setResourceType(resourceType);
    	picInfo.setHoleNumber(holeNumber);
    	if (resourceType.contains("image"))
    		picInfo.setLocalFPath(fPath);
    	picInfo.setNotes(notes);
    	// Coordinates are narrowed from double to float for storage.
    	picInfo.setLat((float) lat);
    	picInfo.setLon((float) lon);
    	picInfo.setFrontCourseId(frontCourseId);
    	picInfo.insertPicInfo();
		return false;
	}
	
	private boolean loadShot(JSONObject shot, String roundHoleUID)
	{
		String shotClub = JSONUtility.getJSONString(shot, "Club");
		String direction = JSONUtility.getJSONString(shot, "Direction");
		int yardage = JSONUtility.getJSONInt(shot, "Yardage");
		double startLat = JSONUtility.getJSONDouble(shot, "StartLat");
		double startLon = JSONUtility.getJSONDouble(shot, "StartLon");
		double endLat = JSONUtility.getJSONDouble(shot, "EndLat");
		double endLon = JSONUtility.getJSONDouble(shot, "EndLon");
		
		int teeClub = 0;
		// An unmatched club name leaves teeClub at 0.
		Club club = Club.getByName(mClubs, shotClub);
		if (club != null)
			teeClub = club.getId();
		
		// The server abbreviation "Rgt" is rewritten so that the translated name matches a cached
		// TeeShotResult.
		if (direction != null && direction.equalsIgnoreCase("Rgt"))
			direction = "Right";
		
		TeeShotResult result = TeeShotResult.getByName(mTeeShotResults, Core.T(direction));
		// An unmatched direction falls back to the "Hit" result. That lookup uses the overload
		// without the cached list.
		if (result == null)
			result = TeeShotResult.getByName(Core.T("Hit"));
		int teeShotResult = result.getId();
		
		// roundHoleUID is the ID returned by nativeLoadRoundHole, so the hole must be loaded
		// before its shots.
		boolean success = nativeLoadShot(roundHoleUID, teeClub, teeShotResult, yardage, startLat, startLon, endLat, endLon);
		return success;
	}
	
	private boolean loadRoundHole(JSONObject hole, String courseId)
	{
		String fairwayHit = JSONUtility.getJSONString(hole, "FairwayHit");
		int handicap = JSONUtility.getJSONInt(hole, "Handicap");
		int holeNumber = JSONUtility.getJSONInt(hole, "HoleNumber");
		long loggedOnTS = JSONUtility.timestampFromJSONDateString(JSONUtility.getJSONString(hole, "LoggedOnDateTime"));
		int holePar = JSONUtility.getJSONInt(hole, "Par");
		int penalties = JSONUtility.getJSONInt(hole, "Penalties");
		int putts = JSONUtility.getJSONInt(hole, "Putts");
		int sandShots = JSONUtility.getJSONInt(hole, "SandShots");
		int holeScore = JSONUtility.getJSONInt(hole, "Score");
		String teeClub = JSONUtility.getJSONString(hole, "TeeClub");
		int holeYardage = JSONUtility.getJSONInt(hole, "Yardage");
		boolean pickedUp = JSONUtility.getJSONBoolean(hole, "PickedUpBall");
		
		L.e("result: " + fairwayHit);
		
		if (fairwayHit != null && fairwayHit.equalsIgnoreCase("Rgt"))
			fairwayHit = "Right";
		
		// Unlike loadShot there is no fallback here. An unmatched FairwayHit sends
		// hasTeeShotResult false and a result ID of 0.
		TeeShotResult result = TeeShotResult.getByName(mTeeShotResults, Core.T(fairwayHit));
		boolean hasTeeShotResult = false;
		int teeShotResult = 0;
		if (result != null)
		{
			L.e("result = " + result.getName());
			hasTeeShotResult = true;
			teeShotResult = result.getId();
		}
		
		int teeClubResult = 0;
		Club clubResult = Club.getByName(mClubs, teeClub);
		if (clubResult != null)
			teeClubResult = clubResult.getId();
		
		// HoleNumber is converted to a zero-based index (hole 1 becomes 0). The returned ID
		// attaches this hole's shots.
		String roundHoleId = nativeLoadRoundHole(holeNumber - 1, courseId, holePar, handicap, holeYardage, holeScore, putts, sandShots,
				                                 penalties,	hasTeeShotResult, teeShotResult, teeClubResult, pickedUp, loggedOnTS);
		
		JSONArray shotsArray = JSONUtility.getJSONArray(hole, "Shots");
		
		if (shotsArray != null)
		{	
			for (int k = 0; k < shotsArray.length(); k++)
			{
				JSONObject shot;
				// Each shot has its own try, so a malformed entry skips only that shot and the
				// rest still load.
				try 
				{
					shot = shotsArray.getJSONObject(k);
	    			loadShot(shot, roundHoleId);
				} catch (JSONException e) {
				}
			}
		}
		return false;
	}
	
	/**
	 * Returns true once any round has non-empty HandicapBefore, HandicapAfter and CourseHandicap
	 * values. A later round cannot reset it. A JSONException yields false.
	 */
	private boolean isUsingHandicapScoring(JSONObject roundGroup)
	{
		boolean result = false;
		try {
		JSONArray roundsArray = JSONUtility.getJSONArray(roundGroup, "Rounds");
		
    	for (int i = 0; i < roundsArray.length(); i++)
    	{
    		JSONObject round = roundsArray.getJSONObject(i);
    		String handicapBefore = JSONUtility.getJSONString(round, "HandicapBefore");
    		String handicapAfter = JSONUtility.getJSONString(round, "HandicapAfter");
    		String courseHandicap = JSONUtility.getJSONString(round, "CourseHandicap");
    		
    		if (handicapBefore.length() > 0 && handicapAfter.length() > 0 && courseHandicap.length() > 0)
    			result = true;
    	}
		}catch (JSONException e)
		{
			result = false;
		}
		return result;
	}
	
	private boolean isUsingCourseHandicap(JSONObject round,
			double rating, int slope, 
			int numHoles)
	{
		// A course handicap applies only when slope and rating are positive, HandicapBefore is
		// non-empty, and the round has 9 or 18 holes. For example, slope 113, rating 72.0 and 18
		// holes qualifies, but 27 holes does not.
		String handicap = JSONUtility.getJSONString(round, "HandicapBefore");
		
		if (slope > 0 && rating > 0 && handicap.length() > 0 &&
				(numHoles == 9 || numHoles == 18))
			return true;
		
		return false;
	}
	
	private boolean initializeRoundGroup(String uniqueID, String scoringSystemName,
			long startDateTS, long endDateTS,
			String frontCourseId, String backCourseId, 
			int holeCount, String facilityName,
			String city, String state, String country, 
			boolean useHandicap, int handicapType)
	{
		// The long timestamps are widened to the double parameters of the native call.
		return nativeInitializeRoundGroup(uniqueID, scoringSystemName, startDateTS, endDateTS, frontCourseId, backCourseId, holeCount,
				facilityName, city, state, country, useHandicap, handicapType);
	}

	private boolean finalizeRoundGroup(String uniqueID, int hdcESCScore, boolean hdcOn)
	{
		return nativeFinalizeRoundGroup(uniqueID, hdcESCScore, hdcOn);
	}
	
	/**
	 * JNI entry points into the native core. Groups are built in this order: initialize, then each
	 * round hole, then that hole's shots, then finalize.
	 */
	private static native boolean nativeFinalizeRoundGroup(String uniqueID, int hdcESCScore, boolean hdcOn);
	
	private static native boolean nativeInitializeRoundGroup(String uniqueID, String scoringSystemName,
			double startDateTS, double endDateTS,
			String frontCourseId, String backCourseId, 
			int holeCount, String facilityName,
			String city, String state, String country,
			boolean useHandicap, int handicapType);
	
	private static native String nativeLoadRoundHole(int holeIndex, String courseId, int par, int handicap, int yardage, int score,
			int putts, int sandShots, int penalties, boolean hasTeeShotResult, int teeShotResult, int teeClub, boolean pickedUp,
			double loggedOnTS);
	
	private static native boolean nativeLoadShot(String roundHoleId, int teeClub, int teeShotResult,
			int yardage, double startLatitude, double startLongitude, double endLatitude, double endLongitude);
	
}
