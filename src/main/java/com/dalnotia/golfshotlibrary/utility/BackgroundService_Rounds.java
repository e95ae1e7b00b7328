/*
 * Runs a chain of handler steps: nextSend and _send push each round that needs it to the server,
 * then nextDelete and _delete remove deleted rounds, then sync reloads rounds through RoundLoader.
 * Each stage repeats until its query returns no id, then posts the next stage. mRoundID carries
 * the chosen id from the picker step to the worker step. stopService sets mStopped, which each
 * AsyncTask checks before scheduling again, so a task that finishes after a stop does not restart
 * the chain.
 */
package com.dalnotia.golfshotlibrary.utility;

import android.os.AsyncTask;
import android.os.Handler;

import com.dalnotia.golfshotlibrary.models.Round;

/**   
 * @description This service posts and removes rounds on the server, then syncs rounds from it.
 * */

public class BackgroundService_Rounds
{
	private Handler mHandler = new Handler();	
	private String mRoundID = null;
	/**
	 * Volatile because it is read when each task finishes, which can be after a stop.
	 */
	private volatile boolean mStopped = false;
	
	public void startService() {
		L.i("Rounds.startService");
		mStopped = false;
		removeCallbacks();
		mHandler.postDelayed(nextSend, 100L); 
	}	
	
	public void stopService() {
		L.i("Rounds.stopService");
		mStopped = true;
		removeCallbacks();
	}	

	private void removeCallbacks() {
		mHandler.removeCallbacks(nextSend);
		mHandler.removeCallbacks(_send);
		mHandler.removeCallbacks(nextDelete);
		mHandler.removeCallbacks(_delete);
		mHandler.removeCallbacks(sync);
	}	
	
	private Runnable nextSend = new Runnable() {
		public void run() {			
			L.i("Rounds.nextSend");			
			boolean sending = false;
			try {
				// Kept in the field for _send, which reads it when it runs.
				mRoundID = Round.getRoundIdNeedsPushSync();
				if(mRoundID != null){
					sending = true;
					mHandler.postDelayed(_send, 100L);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// With no round left to send, the chain moves on to deletions.
			if (!sending) { 
				mHandler.postDelayed(nextDelete, 100L);
			}
		}
	};	
	
	private Runnable _send = new Runnable() {
		public void run() {
			L.i("Rounds.send('" + mRoundID + "')");
			AsyncTask<Object, Integer, Boolean> task = new AsyncTask<Object, Integer, Boolean>() {
				@Override
				protected Boolean doInBackground(Object... arg0) {	
					
					return Round.sendRoundToServer(mRoundID);
					
				};
				@Override
				protected void onPostExecute(Boolean result) { 
					
					// Unless stopped, control returns to nextSend either way: after 500 ms on success, after 60 s
					// on failure.
					if (mStopped) return;
					if(result){
						removeCallbacks(); 
						mHandler.postDelayed(nextSend, 500L);
					} else { 
						removeCallbacks(); 
						mHandler.postDelayed(nextSend, 60000L);
					}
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
					// Checked first so that a deletion finishing after stopService schedules
					// nothing more.
					if (mStopped) return;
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
				mRoundID = Round.getRoundIdNeedsDelete();
				if(mRoundID!=null){
					deleting = true;
					mHandler.postDelayed(_delete, 100L);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// With no deletions left, the pending steps are cleared and the final sync runs after
			// 500 ms.
			if(!deleting) {			
				removeCallbacks(); 
				mHandler.postDelayed(sync, 500L); 
			}
		}
	};	
	
	private Runnable sync = new Runnable() {
		public void run() {
			RoundLoader.RoundLoaderListener listener = new RoundLoader.RoundLoaderListener() {

				@Override
				public void onRoundListLoaded(int active, int deleted) {
					L.i("RoundListLoaded active: " + Integer.toString(active) + "  deleted: " + Integer.toString(deleted));
				}

				@Override
				public void onRoundLoaded(String uid) {
					L.i("Round Loaded " + uid);			
				}

				@Override
				public void onAllRoundsLoaded() {
					L.i("Round Syncing Complete");
				}

				@Override
				public void onError(String errorMessage) {
					L.i("RoundLoader error" + errorMessage);
				}
			};

			// Nothing reposts after the load, so the chain ends here until startService runs
			// again; the listener only logs.
			RoundLoader loader = new RoundLoader(null, listener);
			loader.load();
			}
	};
	
}
