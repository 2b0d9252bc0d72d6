package com.gartavik.android.todoqueue;

import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

final class GeocodeThread2 extends Thread
{
	private final String locationQuery;
	private ToDoQEditor editor;
	GeocodeThread2(ToDoQEditor toDoQEditor, String query)
	{
		super();
		editor = toDoQEditor;
		locationQuery = query;
	}

	public void run() {
		Looper.prepare();
		Geocoder geocoder = new Geocoder(editor);
		List<Address> addressList = null;
		// The list is cleared rather than replaced, so the same list object is kept.
		if(editor.foundAddresses == null)
			editor.foundAddresses = new ArrayList<Address>();
		else
			editor.foundAddresses.clear();
		// Results are gathered in this order: places search, venue search only while
		// useFoursquare, then up to 25 Geocoder matches.
		ArrayList<Address> placesAddressList = PlacesApi.searchPlaces(editor.lastLatitude, editor.lastLongitude,locationQuery);
		if(placesAddressList != null)
			editor.foundAddresses.addAll(placesAddressList);
		if(editor.useFoursquare)
		{
			ArrayList<Address> venuesAddressList = VenueSearchClient.searchVenues(editor.lastLatitude, editor.lastLongitude,locationQuery);
			if(venuesAddressList != null)
				editor.foundAddresses.addAll(venuesAddressList);
		}
		try {
			addressList = geocoder.getFromLocationName(locationQuery, 25);
		} catch (IOException e) {
			ErrorLogger.logException(e);
		}
		if(addressList != null)
			editor.foundAddresses.addAll(addressList);
		if(editor.foundAddresses != null && editor.foundAddresses.size() != 0)
		{
			editor.locationItems.clear();
			for (Address address : editor.foundAddresses) {
				HashMap<String,Object> lookupValue = new HashMap<String, Object>();
				StringBuilder rawAdr = new StringBuilder();
				for(int i = 0; i <= address.getMaxAddressLineIndex(); i++)
				{
					rawAdr.append(address.getAddressLine(i));
					if(i != address.getMaxAddressLineIndex())
						rawAdr.append(" ");
				}
				// When an address has no lines, the feature name is used instead.
				if(rawAdr.length() == 0)
					rawAdr.append(address.getFeatureName());
				lookupValue.put("location", rawAdr.toString());
				lookupValue.put("address", address);
				editor.locationItems.add(lookupValue);
			}
			// After locationRunnable is posted to the editor's handler, nothing is left for this
			// thread's looper: it is quit, so Looper.loop returns and the thread ends.
			editor.handler.post(editor.locationRunnable);
			Looper.myLooper().quit();
			Looper.loop();
	    }
		else
		{
			// The toast goes to the editor's handler, as this thread's looper never runs here.
			editor.handler.post(new NotFoundToastRunnable(editor));
		}
     }
}
