/*
 * This Robolectric shadow for Geocoder ignores both the name and maxResults and returns the shared
 * static list. A test fills found once, and every Geocoder the app creates sees it.
 */
package com.gartavik.android.todoqueue;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * Answers every Geocoder's name lookup with the addresses a test puts in found. Robolectric's
 * ShadowGeocoder keeps results per instance, and the app makes its own Geocoder each time; at
 * SDK 35 it also does not answer the blocking getFromLocationName the app calls.
 */
@Implements(Geocoder.class)
public class FoundAddresses {
	/**
	 * The list is static, so it is shared across instances and across tests: a test that changes
	 * it affects later ones. The same list object is returned on each call.
	 */
	static List<Address> found = new ArrayList<Address>();

	@Implementation
	protected List<Address> getFromLocationName(String name, int maxResults) {
		return found;
	}
}
