/*
 * Records where the map was released and, when the map is waiting for a location pick, opens the
 * location inserter with that point.
 */
package com.gartavik.android.todoqueue;

import android.content.Intent;
import android.view.MotionEvent;

import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

final class MapTapOverlay extends Overlay {
	
	private ToDoMap map;

	MapTapOverlay(ToDoMap toDoMap) {
		super();
		this.map = toDoMap;
	}

	public final boolean onTouchEvent(MotionEvent e, MapView mapView) {
		if (e.getAction() == MotionEvent.ACTION_UP) {
			// Converts the release position from screen pixels to a map point.
			map.tappedPoint = mapView.getProjection().fromPixels((int)e.getX(), (int)e.getY());
			if (map.awaitingLocationPick) {
				// The pick happens once: the flag is cleared after launching, and returning true
				// consumes the event, while other touches return false.
				int[] location = new int[]{map.tappedPoint.getLatitudeE6(), map.tappedPoint.getLongitudeE6()};
				Intent intent = new Intent(Intent.ACTION_INSERT, LocationsContract.CONTENT_URI);
				intent.putExtra("com.gartavik.android.tododqueue.latLong", location);
				map.startActivity(intent);
				map.awaitingLocationPick = false;
				return true;
			}
		}
		return false;
	}



}
