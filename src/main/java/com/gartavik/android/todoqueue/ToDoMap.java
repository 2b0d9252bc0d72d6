package com.gartavik.android.todoqueue;

import android.os.Bundle;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MyLocationOverlay;

/**
 * Shows the stored locations on a map; a tap on the map can add a new one.
 */
public class ToDoMap extends MapActivity {

	MapController mapController;
	MyLocationOverlay myLocationOverlay;
	GeoPoint selectedPoint;
	GeoPoint tappedPoint;
	boolean snapToLocation;
	boolean awaitingLocationPick;
	String locationName;
	int iconResId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TraceStarter.startTracing(getApplicationContext());
		throw new UnsupportedOperationException("issue 6");
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
}
