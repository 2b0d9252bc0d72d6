/*
 * Looks up addresses matching a text query on a worker thread and hands the results to a location
 * editor. It fills the editor's shared address list from a places search and then the platform
 * geocoder, turns each address into a display map in the editor's item list, and posts either the
 * editor's refresh runnable or a not-found toast runnable to the editor's handler.
 */
package com.gartavik.android.todoqueue;

import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

final class GeocodeThread extends Thread {
	
	private LocationEditor editor;
	private final String query;
	
	GeocodeThread(LocationEditor locationEditor, String locationStr) {
		this.editor = locationEditor;
		this.query = locationStr;
	}
	
	public final void run() {
		// This worker thread's looper is quit once the results are handed on, so the thread ends.
		Looper.prepare();
		Geocoder geocoder = new Geocoder(editor);
		// Reuses the editor's list when one exists, so each search replaces earlier results
		// instead of adding to them.
		if (editor.addresses == null) {
			editor.addresses = new ArrayList<Address>();
		} else {
			editor.addresses.clear();
		}
		
		// Places results come first, then up to 25 geocoder matches; either source failing just
		// contributes nothing.
		ArrayList<Address> placesResults = PlacesApi.searchPlaces(editor.lastLat, editor.lastLng, query);
		
		if (placesResults != null) {
			editor.addresses.addAll(placesResults);
		}
		
		List<Address> geocodeResults = null;
		try {
			geocodeResults = geocoder.getFromLocationName(query, 25);
		} catch (IOException e) {
			Log.e("ToDoQ", e.getMessage(), e);
		}
		
		if (geocodeResults != null) {
			editor.addresses.addAll(geocodeResults);
		}
		
		if (editor.addresses != null && editor.addresses.size() != 0) {
			
			editor.locationItems.clear();
			
			StringBuilder addressStrBuilder;
			HashMap<String, Object> item;
			
			
			for (Address adr : editor.addresses) {
				item = new HashMap<String, Object>();
				addressStrBuilder = new StringBuilder();
				// Joins all address lines with single spaces; an address with no lines falls back
				// to its feature name. For example, lines "1 Main St" and "Springfield" give "1
				// Main St Springfield".
				for (int i = 0; i <= adr.getMaxAddressLineIndex(); i++) {
					addressStrBuilder.append(adr.getAddressLine(i));
					if (i != adr.getMaxAddressLineIndex()) {
						addressStrBuilder.append(" ");
					}
				}
				if (addressStrBuilder.length() == 0) {
					addressStrBuilder.append(adr.getFeatureName());
				}
				// Each item holds the display text under "location" and the Address object itself
				// under "address".
				item.put("location", addressStrBuilder.toString()); //$NON-NLS-1$
				item.put("address", adr);
				editor.locationItems.add(item);
			}
			editor.handler.post(editor.refreshRunnable);
			
			Looper.myLooper().quit();
			Looper.loop();
		} else {
			editor.handler.post(new NotFoundToastRunnable(editor));
		}
	}
	

}
