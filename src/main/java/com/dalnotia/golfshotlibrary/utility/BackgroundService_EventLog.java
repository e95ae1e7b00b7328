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

	private static final int BATCH = 100;

	private Handler mHandler = new Handler();

	public void startService() {
		mHandler.removeCallbacks(send);
		mHandler.postDelayed(send, 60000L);
	}

	public void stopService() {
		mHandler.removeCallbacks(send);
	}

	private Runnable send = new Runnable() {
		public void run() {
			final String authToken = Core.getAuthToken();
			if (authToken == null || authToken.length() == 0) {
				mHandler.postDelayed(send, 600000L);
				return;
			}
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
								more = events.size() == BATCH;
							}
						}
					} catch (Exception e) {
						L.i("EventLog.send failed", e);
					}
					mHandler.postDelayed(send, more ? 1000L : 600000L);
				}
			}).start();
		}
	};
}
