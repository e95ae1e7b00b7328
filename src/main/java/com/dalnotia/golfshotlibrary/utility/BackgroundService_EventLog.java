/*
 * Uploads the event log in batches on a timer: startService schedules the first send one minute
 * out, and each send reschedules the next. A send runs on the handler's thread only to read the
 * auth token, then moves to a new thread that posts the oldest events over SOAP and deletes them
 * once the server reports success. A generation counter, shared by start, stop and the worker,
 * lets a stop or restart cut off a chain that is mid-send.
 */
package com.dalnotia.golfshotlibrary.utility;

import java.util.List;

import android.os.Handler;

import com.dalnotia.golfshotlibrary.interop.Core;
import com.dalnotia.golfshotlibrary.models.EventLog;
import com.dalnotia.golfshotlibrary.webservices.LogEventsService;

/**
 * Sends the logged events to the server (SOAP LogEvents) once a minute after the start and then
 * every ten minutes; sent events are removed from the log.
 */
public class BackgroundService_EventLog {

	/**
	 * Events per request; a full batch means more may be waiting, so the next send follows in one
	 * second instead of ten minutes.
	 */
	private static final int BATCH = 100;

	private Handler mHandler = new Handler();

	/**
	 * Bumped by start and stop; a worker reschedules only if the value it captured is unchanged,
	 * so it cannot revive a stopped or replaced chain.
	 */
	private int mGeneration;

	public void startService() {
		mGeneration++;
		mHandler.removeCallbacks(send);
		mHandler.postDelayed(send, 60000L);
	}

	public void stopService() {
		mGeneration++;
		mHandler.removeCallbacks(send);
	}

	private Runnable send = new Runnable() {
		public void run() {
			final String authToken = Core.getAuthToken();
			// With no token nothing is read or sent, and the check is repeated in ten minutes.
			if (authToken == null || authToken.length() == 0) {
				mHandler.postDelayed(send, 600000L);
				return;
			}
			final int generation = mGeneration;
			new Thread(new Runnable() {
				public void run() {
					boolean more = false;
					try {
						List<EventLog> events = EventLog.findOldest(BATCH);
						if (events.size() > 0) {
							LogEventsService service = new LogEventsService();
							service.userAgent = Core.getUserAgent();
							service.deviceId = Core.getDeviceID();
							service.authToken = authToken;
							service.events = events;
							ServiceHelper helper = new ServiceHelper(WebGet.executeSoap(Constants.SERVICE_URL, service.generateMessage()).data, null);
							if (helper.isSuccess()) {
								EventLog.delete(events);
								// Events stay in the log when the call fails or throws, so they
								// are sent again on a later run.
								more = events.size() == BATCH;
							}
						}
					} catch (Exception e) {
						L.i("EventLog.send failed", e);
					}
					final long delay = more ? 1000L : 600000L;
					// Posted back to the handler so the generation check and reschedule happen on
					// the same thread as start and stop.
					mHandler.post(new Runnable() {
						public void run() {
							if (generation == mGeneration) {
								mHandler.postDelayed(send, delay);
							}
						}
					});
				}
			}).start();
		}
	};
}
