/*
 * Holds one instance of each background service and starts or stops them together. A single
 * manager is created by the nested holder class on the first getInstance call. startAll calls
 * stopAll before starting each service, so calling it again restarts every service rather than
 * duplicating work.
 */
package com.dalnotia.golfshotlibrary.utility;

public class BackgroundServices {
	
	private BackgroundService_Rounds mRounds = new BackgroundService_Rounds();
	private BackgroundService_AccountSyncing mAcctSync = new BackgroundService_AccountSyncing();
	private BackgroundService_EventLog mEventLog = new BackgroundService_EventLog();
	private DalnotiaUploader_Picture mDalnotiaUploader = new DalnotiaUploader_Picture(null);

	private BackgroundServices() {}
	
	/**
	 * Get an instance of the background services manager.
	 * 
	 * @return The background services manager.
	 */
	public static BackgroundServices getInstance() {
		return BackgroundServicesHolder.INSTANCE;
	}
	
	public void startAll() {
		// Stopping first clears any steps still pending from an earlier start.
		stopAll();
		mRounds.startService();
		mEventLog.startService();
		mDalnotiaUploader.readyForUpload();
		
		mAcctSync.startService();
	}
	
	public void stopAll() {
		mRounds.stopService();
		mEventLog.stopService();
		mDalnotiaUploader.stopProcess();
		
		mAcctSync.stopService();
	}
	
	private static class BackgroundServicesHolder {

		private static final BackgroundServices INSTANCE = new BackgroundServices();

	}
	
}
