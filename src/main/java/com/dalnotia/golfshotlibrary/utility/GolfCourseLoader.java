/*
 * Fetches course data for a list of course IDs from a SOAP web service and stores each returned
 * course locally. load builds the request from the user agent, auth token and device ID held by
 * Core, sends it through WebGet, and on success hands the raw response bytes to processUpdateData.
 * processUpdateData scans those bytes for each CourseData element and pulls out its UniqueID and
 * Base64 Data text. It builds a GolfCourse from the data, saves it with
 * GolfCourse.updateCourseData and reports the ID to the listener. The listener is kept in a field
 * so the asynchronous callback and the parser both reach it, and a later load call replaces it.
 */
package com.dalnotia.golfshotlibrary.utility;

import android.content.Context;

import com.dalnotia.golfshotlibrary.interop.Core;
import com.dalnotia.golfshotlibrary.models.GolfCourse;
import com.dalnotia.golfshotlibrary.webservices.FindCourseDataService;

import java.util.List;

import org.apache.http.Header;
import org.apache.http.StatusLine;

public class GolfCourseLoader {
	
	/**
	 * Callbacks for one load: onGolfCourseLoaded once per stored course and then
	 * onAllGolfCoursesLoaded after the whole response is parsed, or onError alone when the request
	 * fails.
	 */
	public interface GolfCourseLoaderListener
	{
	    public abstract void onAllGolfCoursesLoaded();
	    public abstract void onGolfCourseLoaded(String golfCourseUniqueID);
	    public abstract void onError(String errorMessage);
	}
	
	private Context ctx;
	private GolfCourseLoaderListener listener;

	public GolfCourseLoader(
		Context ctx
	) {
		this.ctx = ctx;
	}

	/**
	 * Returns as soon as the request is handed to WebGet; every result arrives later through the
	 * listener.
	 */
	public void load(List<String> golfCourseUIDs, GolfCourseLoaderListener listener) {
        this.listener = listener;
		FindCourseDataService service = new FindCourseDataService();
        service.userAgent = Core.getUserAgent();
        service.authToken = Core.getAuthToken();
        service.deviceId = Core.getDeviceID();
        // The service takes its ID list as a String[], so the List is copied into an array of the
        // same size.
        String strGolfCourseIDList[] = new String[golfCourseUIDs.size()];
        golfCourseUIDs.toArray(strGolfCourseIDList);
        service.golfCourseIDList = strGolfCourseIDList;
        String message = service.generateMessage();

        WebGet web = new WebGet(ctx);
        web.soap(Constants.SERVICE_URL, message, new WebGet.EventHandler() {
            @Override
            public void onComplete(byte[] data, StatusLine status,
                                   Header[] headers, Exception exception, Object userData) {
                // ServiceHelper judges success from the response bytes and any transport
                // exception; on failure only onError fires and no course is stored.
                ServiceHelper helper = new ServiceHelper(data, exception);
                if (helper.isSuccess()) {
                    L.i("FindCourseDataService success " + data.toString());
                    processUpdateData(data);
                    // Runs after processUpdateData returns, so every onGolfCourseLoaded call for
                    // this response comes before it.
                    GolfCourseLoader.this.listener.onAllGolfCoursesLoaded();
                } else {
                    L.i("FindCourseDataService failure! " + helper.getErrorMessage());
                    GolfCourseLoader.this.listener.onError(helper.getErrorMessage());
                }
            }
        });
    }

    private void processUpdateData(byte[] data) {
        // Copies the response into a buffer one byte longer that ends in 0, so each scanning loop
        // below can stop on that sentinel instead of checking the length; a 0 byte inside the
        // response also ends the scan at that point.
        byte[] buff = new byte[data.length + 1];
        System.arraycopy(data, 0, buff, 0, data.length);
        buff[data.length] = 0;

        L.i(new String(data));

        // Outer scan: steps one byte at a time until it meets the 12-byte tag <CourseData>, parses
        // that element, then resumes after its closing tag.
        int i = 0;
        while (buff[i] != 0)
        {
            if ((buff[i] == '<') &&
                    (buff[i + 1] == 'C') &&
                    (buff[i + 2] == 'o') &&
                    (buff[i + 3] == 'u') &&
                    (buff[i + 4] == 'r') &&
                    (buff[i + 5] == 's') &&
                    (buff[i + 6] == 'e') &&
                    (buff[i + 7] == 'D') &&
                    (buff[i + 8] == 'a') &&
                    (buff[i + 9] == 't') &&
                    (buff[i + 10] == 'a') &&
                    (buff[i + 11] == '>'))
            {
                i+=12;
                // Offsets into the buffer for this element's UniqueID and Data text; they are
                // declared fresh for each CourseData element, so a field missing from one element
                // cannot carry over from the previous one.
                int UniqueID_ptrStart = 0;
                int UniqueID_ptrEnd = 0;
                int Data_ptrStart = 0;
                int Data_ptrEnd = 0;
                while (buff[i] != 0)
                {
                    if (buff[i] == '<') {
                        // After a '<' the next byte picks the tag: U for UniqueID, D for Data, /
                        // for a closing tag. Any other byte, or a tag that does not fully match,
                        // leaves i on that byte and the final else branch steps past it.
                        i++; if (buff[i] == 'U') {
                        if ((buff[i + 1] == 'n') &&
                                (buff[i + 2] == 'i') &&
                                (buff[i + 3] == 'q') &&
                                (buff[i + 4] == 'u') &&
                                (buff[i + 5] == 'e') &&
                                (buff[i + 6] == 'I') &&
                                (buff[i + 7] == 'D') &&
                                (buff[i + 8] == '>'))
                        {
                            i+=9;
                            // The text runs from just after <UniqueID> to the next '<'. For
                            // <UniqueID>ab12</UniqueID> start points at 'a' and end at the '<' of
                            // the closing tag, a length of 4; i stops on that '<', so the closing
                            // tag is then read as a '/' tag that is not CourseData and skipped.
                            UniqueID_ptrStart = i;
                            UniqueID_ptrEnd = 0;
                            while (buff[i] != 0)
                            {
                                if (buff[i] == '<') {UniqueID_ptrEnd = i;break;}
                                i++;
                            }
                        }
                    } else if (buff[i] == 'D') {
                        if ((buff[i + 1] == 'a') &&
                                (buff[i + 2] == 't') &&
                                (buff[i + 3] == 'a') &&
                                (buff[i + 4] == '>'))
                        {
                            i+=5;
                            // Same rule as UniqueID: the Data text is every byte between <Data>
                            // and the next '<'.
                            Data_ptrStart = i;
                            Data_ptrEnd = 0;
                            while (buff[i] != 0)
                            {
                                if (buff[i] == '<') {Data_ptrEnd = i;break;}
                                i++;
                            }
                        }
                    } else if (buff[i] == '/') {
                        if ((buff[i + 1] == 'C') &&
                                (buff[i + 2] == 'o') &&
                                (buff[i + 3] == 'u') &&
                                (buff[i + 4] == 'r') &&
                                (buff[i + 5] == 's') &&
                                (buff[i + 6] == 'e') &&
                                (buff[i + 7] == 'D') &&
                                (buff[i + 8] == 'a') &&
                                (buff[i + 9] == 't') &&
                                (buff[i + 10] == 'a') &&
                                (buff[i + 11] == '>'))
                        {
                            i+=12;
                            // A course is stored only when both fields were found with non-empty
                            // text; otherwise the element is passed over and no callback fires for
                            // it.
                            if ((UniqueID_ptrStart != 0) && (UniqueID_ptrEnd > UniqueID_ptrStart) &&
                                    (Data_ptrStart != 0) && (Data_ptrEnd > Data_ptrStart))
                            {
                                // Offsets in buff equal those in data, since buff is a copy from
                                // index 0, so the strings are cut from data directly. The ID is
                                // upper-cased, so the listener receives it in upper case whatever
                                // case the server sent.
                                String strUniqueID = (new String(data, UniqueID_ptrStart, UniqueID_ptrEnd - UniqueID_ptrStart)).toUpperCase();
                                byte[] courseData = Base64.decode(new String(data, Data_ptrStart, Data_ptrEnd - Data_ptrStart));
                                // The decoded bytes are parsed into a GolfCourse only to read its
                                // summary fields; the same bytes are then stored whole next to
                                // those fields.
                                GolfCourse course = new GolfCourse(courseData, true);
                                double modified = course.getModified();
                                GolfCourse.updateCourseData(
                                        course.getCourseId(), course.getLat(), course.getLon(), course.getHoleCount(), course.getFacilityName(),
                                        course.getCourseName(), course.getCity(), course.getState(), course.getCountry(),
                                        modified, courseData);
                                listener.onGolfCourseLoaded(strUniqueID);
                                courseData = null;
                            }

                            // Leaves the inner loop with i just past </CourseData>, so the outer
                            // scan looks for the next course from there.
                            break;
                        }
                        }
                    } else {
                        i++;
                    }
                }
            } else {
                i++;
            }
        }

    }

}
