/*
 * Filters incoming location fixes and keeps the better one as the service's last location, then
 * checks every task with a location alarm against it. For each such task, the named place is
 * looked up in LocationDatabase. When the fix is close enough, a ten-minute proximity alert that
 * broadcasts to LocationAlarmReceiver is registered with LocationManager. alertTimes records when
 * each alert was added; it holds back re-adding and drives removal. The accepted position is saved
 * to preferences in microdegrees.
 */
package com.gartavik.android.todoqueue;

import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

final class LocationAlarmChecker implements LocationListener
{
	/**
	 * Ten minutes. This is both the lifetime of each proximity alert and the window in which a
	 * task's alert is not added again.
	 */
	private static final long PROXIMITY_ALARM_EXPIRATION_MILLIS = 600000L;
	private ArrayList<Location> pendingLocations = new ArrayList<Location>();
	private ArrayList<Location> recentLocations = new ArrayList<Location>();
	private LocationService service;
	private Context context;
	private int powerProfile = 2;
	private float defaultRange = 457.2f;
	/**
	 * Maps a task id to the time, in milliseconds, when its proximity alert was last added.
	 */
	HashMap<Integer,Long> alertTimes = new HashMap<Integer, Long>();
	private double matchedLatitude = 0;
	private double matchedLongitude = 0;
	private String matchedTitle;
	public LocationAlarmChecker(LocationService service, Context context, int powerProfile)
	{
		this.service = service;
		this.context = context;
		this.powerProfile = powerProfile;
	}
	
	/**
	 * Turns null into "" so that the equals calls below need no null check.
	 */
	private static String emptyIfNull(String str)
	{
		if(str == null)
			return "";
		return str;
	}
	
	private void checkLocation(Location location)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		float range = Float.parseFloat(prefs.getString("locationAlarmRange", "457.2"));
		//the distance check uses at least the location's accuracy; the proximity alert uses the configured range
		float checkRange = range;
		// Example: a range of 457.2 with an accuracy of 800 gives a checkRange of 800.
		if(range < location.getAccuracy())
			checkRange = location.getAccuracy();
		
		int currentProfile = Integer.parseInt(prefs.getString("powerProfile", "2"));
		if(currentProfile != powerProfile)
		{
			//the power profile changed since this listener was registered
			service.removeLocationUpdates();
			return;
		}
		LocationDatabase db = new LocationDatabase(context);
		Cursor cursor = null;
		try
		{
			long currentTimeMillis = System.currentTimeMillis();
			// The query keeps open tasks whose alarm ends in Location, whose lifecycle is not P
			// and whose id is positive. The loop then keeps only the three exact alarm types.
			cursor = context.getContentResolver().query(ToDoColumns.contentUri, new String[]{
					"_id",
					"title",
					"reminderdate",
					"startdate",
					"alarm",
					"location",
					"notification",
					"enddate"},
					"status is null and alarm like '%Location' and lifecycle <> 'P' and _id > 0", null, null);
			while (cursor.moveToNext()) {
				int taskId = cursor.getInt(0);
				String title = emptyIfNull(cursor.getString(1));
				long reminderTime = cursor.getLong(2);
				long startDate = cursor.getLong(3);
				String alarmType = emptyIfNull(cursor.getString(4));
				String locationName = emptyIfNull(cursor.getString(5));
				String notificationType = cursor.getString(6);
				long endDate = cursor.getLong(7);
				if(notificationType == null)
					notificationType = "V";
				if(alarmType == null || (!alarmType.equals("Location") && !alarmType.equals("TimeAndLocation") && !alarmType.equals("TimeBoundLocation")))
					continue;
				// A TimeBoundLocation task counts only between startDate and endDate. Outside that
				// window, any alert still recorded is removed and the task is skipped.
				if(alarmType.equals("TimeBoundLocation") && (startDate > currentTimeMillis || endDate < currentTimeMillis)) {
					if(alertTimes.containsKey(taskId)) {
						removeAlert(ContentUris.withAppendedId(ToDoColumns.contentUri, taskId),taskId);
						alertTimes.remove(taskId);
					}
					continue;
				}
				db.open();
				Cursor lCursor = db.findLocation(locationName);
				try {
					// Only a name that matches exactly one stored location is used; zero matches
					// or several matches skip the task.
					if(lCursor.getCount() == 1) {
						int iLatitude = lCursor.getInt(4);
						int iLongitude = lCursor.getInt(5);

						// Coordinates are stored as integer microdegrees, so 40712776 becomes
						// 40.712776.
						double latitude = iLatitude*1.0/1000000;
						double longitude = iLongitude*1.0/1000000;
						// Copying the current fix keeps its provider and time. Only the
						// coordinates are replaced before distanceTo measures metres.
						Location locationFound = new Location(location);
						locationFound.setLatitude(latitude);
						locationFound.setLongitude(longitude);
						float distanceMeters = location.distanceTo(locationFound);
						String mlocationName = lCursor.getString(1);
						Log.d("TodoQ", "checking: :"+distanceMeters+" for task id="+taskId+" for range="+checkRange);
						// Within range, an alert added less than ten minutes ago is left alone.
						// The continue still runs the finally block that closes lCursor.
						if(distanceMeters < checkRange) {							
							matchedTitle = mlocationName;
							matchedLatitude = latitude;
							matchedLongitude = longitude;
							if (alertTimes.containsKey(taskId) &&
									currentTimeMillis - alertTimes.get(taskId) <= PROXIMITY_ALARM_EXPIRATION_MILLIS)
								continue;
							Context appContext = context;
							Uri taskUri = ContentUris.withAppendedId(ToDoColumns.contentUri, taskId);
							Intent proximateIntent = new Intent(appContext, LocationAlarmReceiver.class);
							Log.d("TodoQ", "checking conditions for proximity alert for id="+taskId);
							// A stored coordinate of exactly 0 skips registering the alert, but
							// the task's time is still recorded below.
							if(alarmType != null && (alarmType.equals("Location") || alarmType.equals("TimeAndLocation") || alarmType.equals("TimeBoundLocation")) && iLatitude != 0 && iLongitude != 0) {
								Log.d("TodoQ", "start adding proximity alert for id="+
										taskId+" range="+range+" expires in="+(PROXIMITY_ALARM_EXPIRATION_MILLIS/1000)+"s");
								proximateIntent.setData(taskUri);
								proximateIntent.putExtra("com.example.todoqueue.todo.title", title);
								proximateIntent.putExtra("com.example.todoqueue.todo.id", taskId);
								proximateIntent.putExtra("com.example.todoqueue.todo.notification", notificationType);
								// The request code taskId+1000 together with the task URI
								// identifies this PendingIntent. removeAlert builds the same pair
								// so that the same alert is removed.
								PendingIntent sender = PendingIntent.getBroadcast(appContext, taskId+1000, proximateIntent, PendingIntent.FLAG_UPDATE_CURRENT);
								LocationManager locationManager = (LocationManager)appContext.getSystemService(Context.LOCATION_SERVICE);
								// The alert uses range rather than checkRange as its radius.
								locationManager.addProximityAlert(latitude, longitude, range, PROXIMITY_ALARM_EXPIRATION_MILLIS, sender);
								Log.d("TodoQ", "end adding proximity alert for id="+taskId);
							}
							alertTimes.put(taskId, currentTimeMillis);
							Log.d("TodoQ", "Set location alarm for task id="+taskId);
						} else {
							//clean up any alerts that are no longer necessary
							if (alertTimes.containsKey(taskId) &&
									currentTimeMillis - alertTimes.get(taskId) > PROXIMITY_ALARM_EXPIRATION_MILLIS) {
								// An out-of-range task loses its alert only after ten minutes have
								// passed since the alert was added.
								removeAlert(ContentUris.withAppendedId(ToDoColumns.contentUri, taskId),taskId);
								alertTimes.remove(taskId);
							}
						}
					}
				} catch(Exception ex) {
					ErrorLogger.logException(ex);
				} finally {
					if(lCursor != null)
						lCursor.close();
					lCursor = null;
				}
			}
		}
		catch(Exception ex)
		{
			ErrorLogger.logException(ex);
		}
		finally
		{
			db.close();
			if(cursor != null)
				cursor.close();
			cursor = null;
		}
		//store the last known location in microdegrees
		SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(context).edit();
		// Example: a latitude of 40.712776 is stored as 40712776; the cast truncates toward zero.
		e.putLong("lastLatitude", (long)(service.lastLocation.getLatitude()*1E6));
		e.putLong("lastLongitude", (long)(service.lastLocation.getLongitude()*1E6));
		e.commit();
	}
	/**
	 * The first fix is always accepted, and so is one more than a minute newer. A fix more than a
	 * minute older is dropped. Within a minute either way, a fix is accepted if it is more
	 * accurate, or newer and not less accurate, or newer from the same provider and at most 200
	 * metres worse.
	 */
	public void onLocationChanged(Location location) {
		boolean acceptLocation = false;
		boolean isFromSameProvider = false;
		boolean gotWorsePosition = false;
		if (service.lastLocation == null)
		{
			acceptLocation = true;
		}
		else
		{
			long timeDelta = location.getTime() - service.lastLocation.getTime();
			boolean isSignificantlyNewer = timeDelta > 60000L;
			//the new location is more than a minute older than the current one
			boolean isSignificantlyOlder = timeDelta < -60000L;
			boolean isNewer = timeDelta > 0;
			//if it's been more than one minute since the current location, use the new location
			if (isSignificantlyNewer) {
				acceptLocation = true;
			} else if(isSignificantlyOlder)
			{
				//ignore this location
			}
			else {
				// The cast truncates, so a fix 0.7 metres worse gives 0 and counts as neither
				// worse nor improved.
				int accuracyDelta = (int) (location.getAccuracy() - service.lastLocation.getAccuracy());
				gotWorsePosition = accuracyDelta > 0;
				boolean gotImprovedPosition = accuracyDelta < 0;
				boolean gotSignificantlyWorsePosition = accuracyDelta > 200;
				
				String newProvider = location.getProvider();
				String oldProvider = service.lastLocation.getProvider();
				// isFromSameProvider is true when both providers are equal, including when both are
				// null.
				if(newProvider == null)
					isFromSameProvider = oldProvider == null;
				else
					isFromSameProvider = newProvider.equals(oldProvider);
					
				// Example: a fix 30 seconds newer and 30 metres worse is accepted from the same
				// provider but rejected from a different one.
				acceptLocation = (gotImprovedPosition ||
						(isNewer && !gotWorsePosition) || (isNewer && !gotSignificantlyWorsePosition && isFromSameProvider));
			}
		}
		if (acceptLocation) {
			service.lastLocation = location;
			checkLocation(location);
		}
	}

	public void onProviderDisabled(String provider) {
	}

	public void onProviderEnabled(String provider) {
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
	
	public void checkNow()
	{
		if (service.lastLocation != null) {
			checkLocation(service.lastLocation);
			Log.d("TodoQ", "LocationService.checkNow() found location.");
		}
		else Log.d("TodoQ", "LocationService.checkNow() location was null.");
	}
	
	/**
	 * Rebuilds the PendingIntent that checkLocation registered, matching on the data URI and
	 * request code taskId+1000, and removes the alert tied to it.
	 */
	public void removeAlert(Uri data, int taskId)
	{
		LocationManager locationManager = (LocationManager)service.getBaseContext().getSystemService(Context.LOCATION_SERVICE);
		Context appContext = context;
		Intent proximateIntent = new Intent(appContext, LocationAlarmReceiver.class);
		proximateIntent.setData(data);
		PendingIntent sender = PendingIntent.getBroadcast(appContext, taskId+1000, proximateIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		locationManager.removeProximityAlert(sender);
	}
}
