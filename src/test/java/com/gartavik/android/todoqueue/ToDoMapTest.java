package com.gartavik.android.todoqueue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

/**
 * The map's markers, its taps and the first my-location fix.
 */
@RunWith(AppTestRunner.class)
public class ToDoMapTest {

	@Test
	public void markersOpenEditorTapAddsLocationAndFirstFixIsSaved() throws Exception {
		Uri shop = TestSupport.insert(LocationsContract.CONTENT_URI, "location", "Shop", "icon", "bell",
				"latitude", 1000, "longitude", 2000);
		TestSupport.insert(LocationsContract.CONTENT_URI, "location", "Nowhere", "icon", "home");

		ToDoMap map = Robolectric.buildActivity(ToDoMap.class).setup().visible().get();
		ShadowActivity shadow = Shadows.shadowOf(map);
		MapView mapView = (MapView) map.findViewById(R.id.mapview);
		// Nowhere keeps the default latitude of 0 and gets no marker, so the overlay holds one
		// item.
		assertEquals(1, ((TaskItemizedOverlay) mapView.getOverlays().get(1)).size());

		Point marker = mapView.getProjection().toPixels(new GeoPoint(1000, 2000), null);
		// The tap lands 5 pixels above the projected point of Shop.
		tap(mapView, marker.x, marker.y - 5);
		Intent edit = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_EDIT, edit.getAction());
		assertEquals(shop, edit.getData());
		// Tapping the marker also records that marker's icon resource on the map.
		assertEquals(Drawables.bell, map.iconResId);

		tap(mapView, 10, 20);
		assertNull(shadow.getNextStartedActivity());
		shadow.clickMenuItem(1);
		tap(mapView, 10, 20);
		LocationEditor editor = Robolectric.buildActivity(LocationEditor.class, shadow.getNextStartedActivity())
				.setup().get();
		// The expected coordinates come from projecting the same pixel back, so they match
		// whatever the map stored.
		GeoPoint tapped = mapView.getProjection().fromPixels(10, 20);
		Cursor row = map.getContentResolver().query(editor.itemUri, new String[] { "latitude", "longitude" },
				null, null, null);
		row.moveToFirst();
		assertEquals(tapped.getLatitudeE6(), row.getInt(0));
		assertEquals(tapped.getLongitudeE6(), row.getInt(1));
		row.close();

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		// 35.25 and -80.5 degrees should be stored as 35250000 and -80500000.
		fix.setLatitude(35.25);
		fix.setLongitude(-80.5);
		LocationManager locationManager = (LocationManager) map.getSystemService(Context.LOCATION_SERVICE);
		Shadows.shadowOf(locationManager).simulateLocation(fix);
		// Lets the fix be delivered and handled before the preferences are read.
		TestSupport.settle();
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(map);
		assertEquals(35250000, preferences.getLong("lastLatitude", 0));
		assertEquals(-80500000, preferences.getLong("lastLongitude", 0));
	}

	private static void tap(MapView mapView, int x, int y) {
		long now = SystemClock.uptimeMillis();
		mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
	}
}
