package com.gartavik.android.todoqueue;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;

/**
 * Shows the stored locations on a map; a tap on the map can add a new one.
 */
public class ToDoMap extends MapActivity {

	private static final int MENU_ADD_BY_TAP_ID = 1;
	private static final int MENU_MY_LOCATION_ID = 2;
	private static final int MENU_LOCATIONS_ID = 3;

	private static final String[] projection = new String[] {
		"_id", "location", "description", "icon", "latitude", "longitude" };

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
		setContentView(R.layout.todo_map);

		MapView mapView = (MapView) findViewById(R.id.mapview);
		mapController = mapView.getController();

		myLocationOverlay = new AccuracyLocationOverlay(this, mapView);
		myLocationOverlay.runOnFirstFix(new MyLocationSaver(this));

		TaskItemizedOverlay locationsOverlay = new TaskItemizedOverlay(this,
				getResources().getDrawable(R.drawable.todoicon));
		Cursor cursor = getContentResolver().query(LocationsContract.CONTENT_URI, projection, null, null, null);
		while (cursor.moveToNext()) {
			// As in LocationEditor, a coordinate of 0 counts as unset: such a location gets no marker.
			int latitude = cursor.getInt(4);
			int longitude = cursor.getInt(5);
			if (latitude != 0 && longitude != 0) {
				locationsOverlay.addItem(new ToDoMarkerItem(this, new GeoPoint(latitude, longitude),
						cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3)));
			}
		}
		cursor.close();

		// The last overlay gets the touches first, so the map tap sees every tap before the markers.
		mapView.getOverlays().add(myLocationOverlay);
		mapView.getOverlays().add(locationsOverlay);
		mapView.getOverlays().add(new MapTapOverlay(this));
	}

	@Override
	protected void onResume() {
		super.onResume();
		myLocationOverlay.enableMyLocation();
	}

	@Override
	protected void onPause() {
		super.onPause();
		myLocationOverlay.disableMyLocation();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_ADD_BY_TAP_ID, 0, R.string.map_add_by_tap)
				.setIcon(android.R.drawable.ic_menu_add);
		menu.add(0, MENU_MY_LOCATION_ID, 0, R.string.map_my_location)
				.setIcon(android.R.drawable.ic_menu_mylocation);
		menu.add(0, MENU_LOCATIONS_ID, 0, R.string.map_locations)
				.setIcon(android.R.drawable.ic_menu_myplaces);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_ADD_BY_TAP_ID:
			// MapTapOverlay opens the location insert for the next tap on the map.
			awaitingLocationPick = true;
			return true;
		case MENU_MY_LOCATION_ID:
			snapToLocation = true;
			GeoPoint myLocation = myLocationOverlay.getMyLocation();
			if (myLocation != null) {
				mapController.animateTo(myLocation);
			}
			return true;
		case MENU_LOCATIONS_ID:
			startActivity(new Intent(this, LocationsList.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
}
