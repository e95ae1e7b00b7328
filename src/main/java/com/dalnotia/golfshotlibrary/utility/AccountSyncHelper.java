package com.dalnotia.golfshotlibrary.utility;

import java.util.Date;

public class AccountSyncHelper {
	
	
	
	
	/**
	 *  Compare server and client DB Time. 
	 */
	
	public static boolean isServerModifiedTSNewer(String serverDBTime, double localDBTime) {
		
		// Stays false when serverDBTime is null, so a missing server time never counts as newer.
		boolean isNewer = false;   // Return this 
		
		if(serverDBTime != null){
			
			L.i("Server Modified Time:-" + serverDBTime);
			
			// Get server DB time.
			
			Date tempServerDBTime = DateUtility.dotNetDate(serverDBTime);					
			
			L.i("Server Modified Time:-" + tempServerDBTime.toGMTString());
			
			// Get local DB time.
			
			Date tempLocalDBTime = new Date(((long)(localDBTime * 1000)));   // Since local DB time is seconds.
			
			L.i("Local Modified Time:-" + tempLocalDBTime.toGMTString());
			
			// Strictly after, so equal timestamps are not treated as newer.
			if(tempServerDBTime.after(tempLocalDBTime)){
				isNewer = true;
			}
		
		}		
		
		return isNewer;
	}
	


}
