/*
 * Makes the overlay's current location the selected point, optionally centers the map on it, and
 * saves its micro-degree coordinates to the default shared preferences.
 */
package com.gartavik.android.todoqueue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.maps.GeoPoint;

final class MyLocationSaver implements Runnable {
	
	private ToDoMap map;
	
	MyLocationSaver(ToDoMap toDoMap) {
		this.map = toDoMap;
	}
	
	public final void run() {
		map.selectedPoint = map.myLocationOverlay.getMyLocation();
		
		if (map.snapToLocation) map.mapController.animateTo(map.selectedPoint);
		
		GeoPoint geoPoint = map.selectedPoint;
		
		SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(map).edit();
		
		ed.putLong("lastLatitude", geoPoint.getLatitudeE6());
		ed.putLong("lastLongitude", geoPoint.getLongitudeE6());
		
		// commit writes the preferences synchronously on the calling thread.
		ed.commit();
	}

}
