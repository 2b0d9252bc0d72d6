/*
 * Map overlay that holds task markers; tapping one shows its title and opens the location editor
 * for it. Items are kept in a list, and populate is called after each addition so the base overlay
 * rebuilds its items through createItem and size.
 */
package com.gartavik.android.todoqueue;

import android.content.ContentUris;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.widget.Toast;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

public final class TaskItemizedOverlay extends ItemizedOverlay {
	
	private ArrayList<OverlayItem> items = new ArrayList<OverlayItem>();
	private ToDoMap map;

	public TaskItemizedOverlay(ToDoMap toDoMap, Drawable defaultMarker) {
		super(boundCenterBottom(defaultMarker));
		map = toDoMap;
	}
	
	public final void addItem(OverlayItem item) {
		items.add(item);
		populate();
	}
	
	protected final OverlayItem createItem(int i) {
		OverlayItem item = items.get(i);
		// Rebinds each item's marker so its bottom center sits on the point, the same as the
		// default marker.
		item.setMarker(boundCenterBottom(item.getMarker(0)));
		return item;
	}
	
	public final int size() {
		return items.size();
	}
	
	protected final boolean onTap(int i) {
		
		ToDoMarkerItem item = (ToDoMarkerItem)items.get(i);
		
		map.locationName = item.getTitle();
		map.iconResId = item.markerResourceId;
		
		String title = item.getTitle();
		Toast.makeText(map, title, Toast.LENGTH_SHORT).show();
		
		// item.locationId is used as the row id of the location to edit.
		Uri uri = ContentUris.withAppendedId(LocationsContract.CONTENT_URI, item.locationId);
		Intent intent = new Intent(Intent.ACTION_EDIT, uri);
		map.startActivity(intent);
		
		return true;
	}
	
	public final boolean onTouchEvent(MotionEvent e, MapView mapView) {
		return super.onTouchEvent(e, mapView);
	}
	
}
