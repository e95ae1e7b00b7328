package com.dalnotia.golfshotlibrary.utility;

/**
 * Display names of golf courses.
 */
public class CourseUtility {

	/**
	 * One name for a facility and one of its courses: "Facility - Course", or the facility alone
	 * when the course name is empty or the facility name already starts with it (case
	 * insensitive), e.g. "Pine Hills" / "Pine Hills" gives "Pine Hills". The same pair always gives
	 * the same text, so the result can be looked up again.
	 */
	public static String fullCourseName(String facilityName, String courseName) {
		if (facilityName == null) {
			return courseName;
		}
		if (courseName == null || courseName.length() == 0
				|| facilityName.toLowerCase().startsWith(courseName.toLowerCase())) {
			return facilityName;
		}
		return facilityName + " - " + courseName;
	}

}
