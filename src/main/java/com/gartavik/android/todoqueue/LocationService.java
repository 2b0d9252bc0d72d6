package com.gartavik.android.todoqueue;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentProviderClient;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

public class LocationService extends Service {
	/**
	 * This is the value used when the extra is missing. It matches no command, so it falls to the
	 * unknown branch.
	 */
	private static int NO_COMMAND = -1;
	public static int CMD_START = 0;
	public static int CMD_REQUEST_UPDATES = 1;
	public static int CMD_STOP_UPDATES = 2;
	public static int CMD_REQUEST_UPDATES_NOW = 3;
	public static int CMD_CLEAR_ALARM = 4;

	public static String EXTRA_COMMAND = "COMMAND";
	
	private LocationAlarmChecker locationListener;

	/**
	 * Set once scheduleAlarm has run, so the request commands schedule the alarm only the first
	 * time in this service instance.
	 */
	private boolean updatesActive = false;

	/**
	 * 1000 * 60 * 12 = 720000 ms, i.e. 12 minutes between alarm checks.
	 */
	private long updateInterval = 1000 * 60 * 12;

	private int powerLevel = 2;

	private long minTime = 1000 * 60 * 60;

	Location lastLocation = null;

	/**
	 * The PendingIntent has a fixed request code and no data, so every call yields a matching one.
	 * AlarmManager then replaces the previous repeating alarm rather than adding another; the
	 * first one fires 30 s after the call.
	 */
	private void scheduleAlarm() {
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		Intent alarmIntent = new Intent(LocationService.this, CheckLocationReceiver.class);
		PendingIntent sender = PendingIntent.getBroadcast(this, 314159, 
				alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (1000 * 30)
				, updateInterval, sender);
		Log.d("TodoQ", "set repeating alarm for " + (int) (updateInterval / (1000 * 60)) + " minutes");

		updatesActive = true;
	}

	private void requestLocationUpdates() {
		
		// A non-null listener means updates are already registered, so repeated calls do nothing
		// until removeLocationUpdates clears it.
		if (locationListener == null) {
		
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
			String powerSetting = settings.getString("powerProfile", "2");
			int profile = Integer.parseInt(powerSetting);
			int accuracy;
			int minDistance = 1609;
			minTime = 1000 * 60 * 60; // 60 minutes
			// Profiles 1 to 5 shorten the minimum time and distance. For example, profile 3 asks
			// for updates at most every 5 minutes (300000 ms) or 500 m with coarse accuracy, while
			// any other number keeps 60 minutes and 1609 m.
			if (profile == 1) {
				minTime = 1000 * 60 * 10;
				accuracy = Criteria.ACCURACY_COARSE;
				minDistance = 805;
			} else if (profile == 2) {
				minTime = 1000 * 60 * 7;
				accuracy = Criteria.ACCURACY_COARSE;
				minDistance = 805;
			} else if (profile == 3) {
				minTime = 1000 * 60 * 5;
				accuracy = Criteria.ACCURACY_COARSE;
				minDistance = 500;
			} else if (profile == 4) {
				minTime = 1000 * 60 * 2;
				accuracy = Criteria.ACCURACY_FINE;
				minDistance = 100;
			} else if (profile == 5) {
				minTime = 1000 * 60;
				accuracy = Criteria.ACCURACY_FINE;
				minDistance = 100;
			}  else {
				accuracy = Criteria.ACCURACY_COARSE;
			}
			String powerSettings[] = new String[] {"ultralow","low","medium","high","ultrahigh"};
			// For the log label, profile 3 indexes powerSettings[2], "medium"; out-of-range
			// profiles log the raw preference string instead.
			Log.d("TodoQ","Todo Q using power profile "
					+ (profile >= 1 && profile <= 5 ? powerSettings[profile - 1] : powerSetting));
			// get the location manager
			LocationManager locationManager = (LocationManager) 
			getBaseContext().getSystemService(Context.LOCATION_SERVICE);
			Criteria criteria = new Criteria();
			criteria.setAccuracy(accuracy);

			// Only enabled providers are considered. With none, no listener is created, so the
			// next request tries again.
			String provider = locationManager.getBestProvider(criteria, true);
			if (provider != null) {
				Log.d("TodoQ", "Using Provider " + provider);
				locationListener = new LocationAlarmChecker(this, this, profile);
				locationManager.requestLocationUpdates(provider, minTime, 
						minDistance, locationListener);
			} else {
				Log.d("TodoQ", "No provider!!!!");
			}

			
		}
		
	}

	public final void removeLocationUpdates() {
		LocationManager locationManager = (LocationManager) 
		getBaseContext().getSystemService(Context.LOCATION_SERVICE);

		if (locationListener != null) {
			locationManager.removeUpdates(this.locationListener);

			for (int id : locationListener.alertTimes.keySet()) {
				locationListener.removeAlert(
						ContentUris.withAppendedId(ToDoColumns.contentUri, id), id);
			}

			locationListener.alertTimes.clear();
			locationListener = null;
			Log.d("TodoQ", "LocationService:removed updates");
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// We don't provide binding, so return null
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		Log.d("TodoQ", "LocationService:onCreate");
	}
	
	/**
	 * Scheduling after removal keeps the periodic alarm firing once the service itself is gone.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		removeLocationUpdates();
		scheduleAlarm();
		Log.d("TodoQ", "LocationService:onDestroy");
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		Log.d("TodoQ", "LocationService:onLowMemory");
	}

	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
		Log.d("TodoQ", "LocationService:onRebind");
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		Log.d("TodoQ", "LocationService:onStart");
	}

	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// With START_STICKY, the system may restart the service with a null intent, which is
		// ignored here.
		if (intent != null) {
			// extract command and do appropriate thing
			int command = intent.getIntExtra(EXTRA_COMMAND, NO_COMMAND);
			
			if (LocationService.CMD_START == command) { 
				Log.d("TodoQ", "LocationService:START");
				scheduleAlarm();
			} else if (LocationService.CMD_REQUEST_UPDATES ==  command) {
				// set the repeat if not already set
				Log.d("TodoQ", "LocationService:REQUEST_UPDATES");						
				if (!updatesActive) {
					scheduleAlarm();
				}
				// getLocalContentProvider returns the provider only when it runs in this process.
				// The client is released as soon as the alarm check is done.
				ContentProviderClient client = this.getContentResolver().acquireContentProviderClient(ToDoColumns.contentUri);
				ToDoQueueProvider provider = (ToDoQueueProvider) client.getLocalContentProvider();		
				boolean hasAlarm = provider.hasLocationAlarm();
				client.release();

				if (hasAlarm) {
					// request updates
					requestLocationUpdates();
				}
				
			} else if (LocationService.CMD_REQUEST_UPDATES_NOW ==  command) {
				// set the repeat if not already set
				Log.d("TodoQ", "LocationService:REQUEST_UPDATES_NOW and listener=" + locationListener);						
				// Unlike REQUEST_UPDATES, an existing listener is asked to check right away rather
				// than being left to its own schedule.
				if (!updatesActive) {
					scheduleAlarm();
				}
					
				ContentProviderClient client = this.getContentResolver().acquireContentProviderClient(ToDoColumns.contentUri);
				ToDoQueueProvider provider = (ToDoQueueProvider) client.getLocalContentProvider();		
				boolean hasAlarm = provider.hasLocationAlarm();
				client.release();

				if (hasAlarm) {
					if(locationListener != null) {
						locationListener.checkNow();					
					} else {
						requestLocationUpdates();
					}		
				}
				
			} else if (LocationService.CMD_STOP_UPDATES ==  command) {
				Log.d("TodoQ", "LocationService:stopLocationUpdates");
				removeLocationUpdates();
			} else if (LocationService.CMD_CLEAR_ALARM ==  command) {
				int cancelledID = intent.getIntExtra("com.example.todoqueue.todo.id", -1);
				if(locationListener != null) {
					locationListener.removeAlert(ContentUris.withAppendedId(ToDoColumns.contentUri, cancelledID), cancelledID);					
				}
				Log.d("TodoQ", "LocationService:clear alarm for ID");						
				removeLocationUpdates();
			} else {
				Log.d("TodoQ", "Unknown command");		
			}
		}
		// ask the system to restart the service if it gets killed
		return START_STICKY;
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

}
