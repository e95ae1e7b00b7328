/*
 * Checks that timestampFromJSONDateString turns a .NET JSON date into whole Unix seconds, whatever
 * offset follows the milliseconds.
 */
package com.dalnotia.golfshotlibrary.utility;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class JSONUtilityTest {

	@Test
	public void dotNetDatesWithAnyOffsetGiveSeconds() {
		assertEquals(1300000000L, JSONUtility.timestampFromJSONDateString("/Date(1300000000000-0700)/"));
		assertEquals(1300000000L, JSONUtility.timestampFromJSONDateString("/Date(1300000000000+0100)/"));
		assertEquals(1300000000L, JSONUtility.timestampFromJSONDateString("/Date(1300000000000)/"));
		// A negative time must keep its sign: -86400000 ms with a "-0000" offset gives -86400, one
		// day before the epoch.
		assertEquals(-86400L, JSONUtility.timestampFromJSONDateString("/Date(-86400000-0000)/"));
	}
}
