/*
 * Creates a new course in native storage from a JSON group of rounds and returns its newly
 * generated id. The native add and save calls take no course id, so the order matters: the
 * constructor creates the course, each round's holes and then its teebox are added, and Save runs
 * once at the end. A back-nine course keeps only holes above 9, renumbered from 1, and takes its
 * tee name from InDetail instead of OutDetail.
 */
package com.dalnotia.golfshotlibrary.models;

import com.dalnotia.golfshotlibrary.interop.Core;
import com.dalnotia.golfshotlibrary.utility.JSONUtility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoricalGolfCourse {

    private String mCourseId;
    private static native void nativeCreateCourse(String courseId, String facilityName, String courseName, String city, String state, String country, int holeCount, String oldCourseId);
    private static native void nativeAddTeebox(String name, int slope);
    private static native void nativeAddHole(int holeNumber, int par, int handicap, int yardage);
    private static native void nativeSaveCourse();

    public String GetCourseId()
    {
        return mCourseId;
    }

    public static String CreateHistoricalGolfCourse(JSONObject roundGroup, String facilityName, String courseName, String city, String state, String country, int holeCount, boolean isBackNineCourse, final String oldCourseId)
    {
        // The id is returned whether or not the JSON was read in full; a JSONException skips Save.
        String uuid = Core.createUuid();
        HistoricalGolfCourse historicalGolfCourse = new HistoricalGolfCourse(uuid, facilityName, courseName, city, state, country, holeCount, oldCourseId);
        try {

            JSONArray rounds = JSONUtility.getJSONArray(roundGroup, "Rounds");
            for(int roundIndex = 0; roundIndex < rounds.length(); roundIndex++)
            {
                // Reset for each round, so a round without the matching detail adds no teebox.
                String teeboxName = null;
                JSONObject round = rounds.getJSONObject(roundIndex);
                JSONObject outDetail = JSONUtility.getJSONObject(round,"OutDetail");
                if (!isBackNineCourse && outDetail != null)
                {
                    teeboxName = JSONUtility.getJSONString(outDetail, "TeeName");
                }
                JSONObject inDetail = JSONUtility.getJSONObject(round,"InDetail");
                if (isBackNineCourse && inDetail != null)
                {
                    teeboxName = JSONUtility.getJSONString(inDetail, "TeeName");
                }

                JSONArray roundHoles = JSONUtility.getJSONArray(round, "RoundHoles");
                // Holes are added for every round, so a hole number that appears in several rounds
                // is passed to nativeAddHole once per round.
                for(int roundHoleIndex = 0; roundHoleIndex < roundHoles.length(); roundHoleIndex++)
                {
                    JSONObject roundHole = roundHoles.getJSONObject(roundHoleIndex);

                    int holeNumber = JSONUtility.getJSONInt(roundHole,"HoleNumber");
                    // For a back-nine course, holes 9 and below are skipped and hole 12 is stored
                    // as 3; otherwise every hole keeps its number.
                    if(!isBackNineCourse || (isBackNineCourse && holeNumber > 9)) {
                        int yardage = JSONUtility.getJSONInt(roundHole, "Yardage");
                        int par = JSONUtility.getJSONInt(roundHole, "Par");
                        int handicap = JSONUtility.getJSONInt(roundHole, "Handicap");

                        if (isBackNineCourse)
                            holeNumber = holeNumber - 9;

                        historicalGolfCourse.AddHole(holeNumber, par, handicap, yardage);
                    }
                }
                if (teeboxName != null)
                {
                    // Round history carries no slope, so the standard slope rating is used.
                    historicalGolfCourse.AddTeebox(teeboxName,113);
                }
            }
            historicalGolfCourse.Save();
        } catch (JSONException error)
        {
            error.printStackTrace();
        }
        return uuid;
    }

    public HistoricalGolfCourse(String courseId, String facilityName, String courseName, String city, String state, String country, int holeCount, String subCourseId)
    {
        mCourseId = courseId;
        // subCourseId goes into the oldCourseId slot of nativeCreateCourse.
        nativeCreateCourse(courseId, facilityName, courseName, city, state, country, holeCount, subCourseId);
    }

    private void AddTeebox(String name, int slope)
    {
        nativeAddTeebox(name, slope);
    }

    private void AddHole(int holeNumber, int par, int handicap, int yardage)
    {
        nativeAddHole(holeNumber, par, handicap, yardage);
    }

    private void Save()
    {
        nativeSaveCourse();
    }
}
