package com.gartavik.android.todoqueue;

import android.location.Address;
import android.os.Bundle;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PlacesApi {
	
	/**
	 * Returns null when the status is not 200, when the entity is missing, or when IO, JSON
	 * parsing or number conversion fails.
	 */
	public static Address fetchPlaceDetails(String reference) {
		try {
			DefaultHttpClient client = new DefaultHttpClient();
			HttpGet get = new HttpGet("https://maps.googleapis.com/maps/api/place/details/json?"
					+ "reference="+reference+"&sensor=true&key=YOUR_PLACES_API_KEY");
			HttpResponse response = client.execute(get);
			StatusLine statusLine = response.getStatusLine();
			if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					InputStream inputStream = entity.getContent();
					String content = ToDoQList.readStream(inputStream);
					JSONObject obj = new JSONObject(content);
					JSONObject place = obj.getJSONObject("result");
					Address addr = new Address(Locale.getDefault());
					addr.setFeatureName(place.getString("name"));
					addr.setAddressLine(0, place.getString("formatted_address"));
					JSONObject location = place.getJSONObject("geometry")
						.getJSONObject("location");
					// Coordinates are read as strings and parsed, so a non-numeric value raises
					// NumberFormatException, which is caught and logged.
					double lat = Double.parseDouble(location.getString("lat"));
					double lng = Double.parseDouble(location.getString("lng"));
					addr.setLatitude(lat);
					addr.setLongitude(lng);
					return addr;
				}
			}
		} catch (NumberFormatException e) {
			ErrorLogger.logException(e);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			ErrorLogger.logException(e);
		} catch (IOException e) {
			ErrorLogger.logException(e);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Never returns null: any error is logged and the list gathered so far is returned, which may
	 * be partial or empty.
	 */
	public static ArrayList<Address> searchPlaces(double lat, double lng, String text) {
		ArrayList<Address> list = new ArrayList<Address>();
		
		try {
			// The search text is URL-encoded as UTF-8 before it is appended as the name parameter;
			// lat and lng are appended as Java double strings.
			text = URLEncoder.encode(text, "utf-8");
			DefaultHttpClient client = new DefaultHttpClient();
			HttpGet get = new HttpGet("https://maps.googleapis.com/maps/api/place/search/json?"
					+ "location="+lat+","+lng+"&sensor=true&radius=10000&key=YOUR_PLACES_API_KEY"
					+ "&name=" + text);
			HttpResponse response = client.execute(get);
			StatusLine statusLine = response.getStatusLine();
			if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					InputStream inputStream = entity.getContent();
					String content = ToDoQList.readStream(inputStream);
					JSONObject obj = new JSONObject(content);
					JSONArray results = obj.getJSONArray("results");
					if (results.length() > 0) {
						for (int i = 0; i < results.length(); i++) {
							Address addr = new Address(Locale.getDefault());
							JSONObject place = results.getJSONObject(i);
							addr.setAddressLine(0, place.getString("name"));
							addr.setAddressLine(1, place.getString("vicinity"));
							JSONObject location = place.getJSONObject("geometry")
								.getJSONObject("location");
							double rlat = Double.parseDouble(location.getString("lat"));
							double rlng = Double.parseDouble(location.getString("lng"));
							addr.setLatitude(rlat);
							addr.setLongitude(rlng);
							Bundle bundle = new Bundle();
							// The reference kept in the extras bundle is the value that
							// fetchPlaceDetails takes as its argument.
							bundle.putString("reference", place.getString("reference"));
							addr.setExtras(bundle);
							list.add(addr);
						}
					}
				}
			}
		} catch (Exception e) {
			ErrorLogger.logException(e);
		}
		
		return list;
	}
}
