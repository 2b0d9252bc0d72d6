/*
 * Searches a venue service over HTTP near a coordinate and turns the XML reply into Address
 * objects. It builds a query URL, reads the response with a pull parser, and collects one Address
 * per venue element. Any failure is logged and returns whatever was collected so far, which may be
 * an empty list.
 */
package com.gartavik.android.todoqueue;

import android.location.Address;
import android.util.Log;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public final class VenueSearchClient {
	
	public static ArrayList<Address> searchVenues(double latitude,
			double longitude, String query) {
		
		ArrayList<Address> addresses = new ArrayList<Address>();
		
		try {
			
			// The l parameter is fixed at 20; a null query leaves out the q parameter, and any
			// other query is URL-encoded as UTF-8.
			URL url = new URL("http://api.foursquare.com/v1/venues?" +
					"l=" + 20 + 
					"&geolat=" + latitude +
					"&geolong=" + longitude +
					(query == null ? "" : "&q=" + URLEncoder.encode(query, "UTF-8")));
			
			Log.e("where4", "Url: " + url.toString());
			
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
				
			connection.setDoInput(true);
			connection.setDoOutput(false);
			connection.addRequestProperty("User-Agent", "TodoQ:2.0.0:"+String.valueOf(System.currentTimeMillis()));
			
			connection.connect();
			
			// Any status other than 200 skips parsing and returns the empty list.
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				factory.setNamespaceAware(false);
				XmlPullParser xml = factory.newPullParser();
				
				xml.setInput(new InputStreamReader(connection.getInputStream()));
				
				Locale locale = Locale.getDefault();
				
				// The pull loop runs until END_DOCUMENT; text keeps the last text or CDATA seen,
				// and each end tag copies it into the matching field.
				boolean loop = true;
				
				Address address = new Address(locale);
				String text = "";
				String name = "";
				String addr = "";
				String city = "";
				String state = "";
				String zip = "";
				double lat = -1.0;
				double lng = -1.0;
				
				while (loop) {
					switch (xml.next()) {
						case XmlPullParser.START_TAG:
							// A venue start tag resets every field, so values from one venue never
							// carry into the next; coordinates stay at -1.0 when a venue gives
							// none.
							if (xml.getName().equals("venue")) {
								address = new Address(locale);
								name = "";
								addr = "";
								state = "";
								city = "";
								text = "";
								lat = -1.0;
								lng = -1.0;
								zip = "";
							}
							break;
						case XmlPullParser.END_TAG:
							String endTag = xml.getName();
							if (endTag.equals("venue")) {
								address.setLatitude(lat);
								address.setLongitude(lng);
								address.setFeatureName(name);
								address.setAddressLine(0, addr);
								address.setPostalCode(zip);
								// The second address line joins city and state with a comma, for
								// example "Springfield, IL"; missing parts leave empty strings
								// such as ", ".
								address.setAddressLine(1, city+", "+state);
								addresses.add(address);
							} else if (endTag.equals("name")) {
								name = text;
							} else if (endTag.equals("address")) {
								addr = text;
							} else if (endTag.equals("city")) {
								city = text;
							} else if (endTag.equals("state")) {
								state = text;
							} else if (endTag.equals("zip")) {
								zip = text;
							} else if (endTag.equals("geolat")) {
								// A coordinate that is not a number makes parseDouble throw, and
								// the outer catch then returns the venues gathered so far.
								lat = Double.parseDouble(text);
							} else if (endTag.equals("geolong")) {
								lng = Double.parseDouble(text);
							} else if (endTag.equals("checkins")) {
								// Check-in counts are not used
							}
							break;
						case XmlPullParser.END_DOCUMENT:
							loop = false;
							break;
						case XmlPullParser.TEXT:
						case XmlPullParser.CDSECT:
							text = xml.getText();
							break;
						default:
							break;
					}
				}
			}
		} catch (Exception e) {
			Log.e("4sqrClient", "Failed to get");
		}
				
		return addresses;
	}
	
}
