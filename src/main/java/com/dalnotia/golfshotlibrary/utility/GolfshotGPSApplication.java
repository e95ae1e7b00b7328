/*
 * Application object that owns location tracking, the display-language override, and start-up and
 * shut-down of shared services. onCreate applies any saved English-only setting, publishes the
 * instance through getSharedApplication, gets the LocationManager, registers a screen on/off
 * receiver, and initializes Core, WebGet, WebGetJSON and event logging. Fixes from the GPS and
 * network providers come into onLocationChanged, which keeps one best fix and passes it to each
 * registered listener. When the screen goes off, GPS is stopped after a delay and restarted when
 * the screen comes back on if it had been running.
 */
package com.dalnotia.golfshotlibrary.utility;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.dalnotia.golfshotlibrary.interop.Core;
import com.dalnotia.golfshotlibrary.models.EventLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GolfshotGPSApplication extends Application implements LocationListener {

    /**
     * Set in onCreate; null until the application has been created.
     */
    private static GolfshotGPSApplication sharedApplication;
    
    public static GolfshotGPSApplication getSharedApplication() {
    	return sharedApplication;
    }
	
    private LocationManager mLocationManager;
    public LocationManager getLocationManager() {
    	return mLocationManager;
    }
    
    private Handler mHandler = new Handler();
    /**
     * Set only by the delayed stop when updates were registered, and cleared when the screen comes
     * back on and GPS is restarted.
     */
    boolean restartGpsOnScreenOn;
    
    /**
     * Iterated directly in onLocationChanged, so listeners must not add or remove listeners from
     * inside that callback.
     */
    private List<LocationListener> locationListeners = new ArrayList<LocationListener>();
    
    public void addLocationListener(LocationListener listener) {
    	locationListeners.add(listener);
    }
    
    public void removeLocationListener(LocationListener listener) {
    	if (!locationListeners.remove(listener)) {
    		L.i("removeLocationListener failure " + listener.getClass().toString());
    	}
    }
    
    /**
     * _startGPSFlag records that a caller asked for GPS; _requestingGPSFlag records that updates
     * are registered with LocationManager. Together they make repeated startGPS or stopGPS calls
     * do nothing.
     */
    private boolean _startGPSFlag = false;
    private boolean _requestingGPSFlag = false;
    
    private void _startGPS() {
    	if (!_requestingGPSFlag) {
            // Each provider is requested in its own try, so a failure for one still lets the other
            // start; updates use no minimum time and a 1 metre minimum distance.
            try {
	            mLocationManager.requestLocationUpdates(
	            	LocationManager.GPS_PROVIDER,
	                0,
	                1.0f,
	                this);
            } catch (Exception e) { L.i("Unable to start Location Manager: GPS_PROVIDER"); }
    	    try {
                mLocationManager.requestLocationUpdates(
                    LocationManager.NETWORK_PROVIDER,
                    0,
                    1.0f,
                    this);
    	    } catch (Exception e) { L.i("Unable to start Location Manager: NETWORK_PROVIDER"); }
    		// Set even when both requests failed, so no new request is made until _stopGPS clears
    		// it.
    		_requestingGPSFlag = true;
    	}
    }

    public void startGPS() {
    	if (!_startGPSFlag) {
    		_startGPSFlag = true;
    		_startGPS();
    	}
    }
    
    private void _stopGPS() {
    	if (_requestingGPSFlag) {
    		mLocationManager.removeUpdates(this);
    		_requestingGPSFlag = false;
    	}
    }
    
    public void stopGPS() {
    	if (_startGPSFlag) {
            _startGPSFlag = false;
            _stopGPS();
    	}
    }
    
    /**
     * Returns the GPS provider's last known fix from LocationManager, not the fix chosen in
     * onLocationChanged; null before onCreate has run.
     */
    public Location getLocation() {
    	if (mLocationManager != null) {
            return mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
    	} else {
    		return null;
    	}
    }
    
    Location mBestCurrentLocation;
    
    public boolean isLocationProviderEnabled(String providerName) {
    	return mLocationManager.isProviderEnabled(providerName);
    }
    
    public void setAlwaysUseEnglish(boolean alwaysUseEnglish) {
    	SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
    	// Compares with the in-memory flag, not the stored preference, so nothing is written or
    	// changed when the value matches what this process already applied.
    	if (mAlwaysUseEnglish != alwaysUseEnglish) {
	    	settings.edit().putBoolean("alwaysUseEnglish", alwaysUseEnglish).commit();
	    	mAlwaysUseEnglish = alwaysUseEnglish;
	    	Configuration config = getBaseContext().getResources().getConfiguration();
	        if (alwaysUseEnglish) {
	            Locale.setDefault(new Locale("en"));
	        } else {
	        	// Switching back restores the locale captured when this object was constructed,
	        	// before any override.
	        	Locale.setDefault(systemLocale);
	        }
	        config.locale = Locale.getDefault();
	        getBaseContext().getResources().updateConfiguration(config, null);
    	}
    }
    
    public boolean getAlwaysUseEnglish() {
    	SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
    	return settings.getBoolean("alwaysUseEnglish", false);
    }
    
	boolean mAlwaysUseEnglish = false;
	/**
	 * Captured by the field initializer at construction, before onCreate can change the default
	 * locale.
	 */
	Locale systemLocale = Locale.getDefault();

    @Override
    public void onCreate() {
        super.onCreate();
        
        // mAlwaysUseEnglish starts false, so passing true here always takes the change branch and
        // reapplies the English locale on each start.
        if (getAlwaysUseEnglish())
        	setAlwaysUseEnglish(true);
        
        sharedApplication = this;
        
        mLocationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);

        IntentFilter screenStateFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        screenStateFilter.addAction(Intent.ACTION_SCREEN_OFF);
        BroadcastReceiver mReceiver = new ScreenReceiver();
        registerReceiver(mReceiver, screenStateFilter);
        
        //
        //	Initialize Interop
        //
        Context context = getApplicationContext();
        Core.initialize(context);
        WebGet.initializeFroyoSupport(context);
        WebGetJSON.initializeFroyoSupport(context);
        
        //
        //	Initialize Event Logging
        //
        EventLog.logAppStartEvent();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        EventLog.logAppEndEvent();
        stopGPS();
        Core.shutDown();
    }
    
    Runnable mStopGpsRunnable = new Runnable() {
		@Override
		public void run() {
			//
			//	Indicate that screen was turned off so that
			//	if screen later turns on we need to restart GPS
			//
			if (_requestingGPSFlag)
				restartGpsOnScreenOn = true;
			//
			//	Actually stop GPS
			//
			stopGPS();
		}
    	
    };

	@Override
	public void onLocationChanged(Location location) {
		EventLog.updateCoordinate(location);
		// The first fix, any GPS fix, and any fix replacing a network fix are kept at once; a
		// non-GPS fix replaces a GPS fix only when that fix is over 30 seconds old. For example, a
		// GPS fix from time 0 survives a network fix at 20 s and is replaced by one at 40 s.
		if (mBestCurrentLocation == null) {			
			mBestCurrentLocation = location;
		} else {
			if (LocationManager.GPS_PROVIDER.equals(location.getProvider())) {
				mBestCurrentLocation = location;
			} else if (LocationManager.NETWORK_PROVIDER.equals(mBestCurrentLocation.getProvider())) {
				mBestCurrentLocation = location;
			} else {
				long diff = System.currentTimeMillis() - mBestCurrentLocation.getTime();
				if (diff > 30000L) {
					mBestCurrentLocation = location;
				}
			}
		}
		// Listeners receive the kept fix, which may be an earlier one rather than the fix just
		// delivered.
		for (LocationListener listener : locationListeners) {
			listener.onLocationChanged(mBestCurrentLocation);
		}
	}

	@Override
	public void onProviderDisabled(String provider) {}

	@Override
	public void onProviderEnabled(String provider) {}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {}

	//
	//	Utility
	//
	
	class ScreenReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				// (30 * 4) * 1000 is 120000 ms, a two-minute grace period before GPS is stopped.
				mHandler.postDelayed(mStopGpsRunnable, (30 * 4) * 1000);
			} else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
				// Cancelling first means a screen that comes back on within the grace period keeps
				// GPS running with no restart.
				mHandler.removeCallbacks(mStopGpsRunnable);
				if (restartGpsOnScreenOn) {
					restartGpsOnScreenOn = false;
					startGPS();
				}
			}
		}
	    
	}
	
	//
	//	Screen Size
	//
	
	public boolean isXLarge() { return (getResources().getConfiguration().screenLayout &
            Configuration.SCREENLAYOUT_SIZE_MASK) ==
            Configuration.SCREENLAYOUT_SIZE_XLARGE;
	}
	
	/**
	 * Both size checks mask screenLayout with SCREENLAYOUT_SIZE_MASK and compare the size bits, so
	 * each is true only for its exact size class; an xlarge screen does not count as large.
	 */
	public boolean isLarge() { return (getResources().getConfiguration().screenLayout &
            Configuration.SCREENLAYOUT_SIZE_MASK) ==
            Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
	
}
