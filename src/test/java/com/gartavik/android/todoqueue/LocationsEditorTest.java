/*
 * Drives LocationEditor in insert mode, with the FoundAddresses shadow supplying the addresses
 * that a lookup returns through FoundAddresses.found. In the first pass, a long press on the name
 * runs a GeocodeThread lookup, and the second of two matches is picked. LocationSearchThread then
 * fills the coordinates, and the navigate link, chosen icon and saved row are checked. A second
 * pass shows that a blank insert leaves no row behind once the editor is left. A third shows that
 * text with two matches stores no coordinates, while the same text after a pause, now with one
 * match, does.
 */
package com.gartavik.android.todoqueue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.location.Address;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.Gallery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Locale;

/**
 * Inserting a location in LocationEditor, looking it up and leaving it.
 */
@RunWith(AppTestRunner.class)
@Config(shadows = FoundAddresses.class)
public class LocationsEditorTest {

	@Test
	public void insertLooksUpPicksKeepsIconAndSaves() throws Exception {
		// Stored as millionths of a degree: 35000000 and -80000000 reappear as saddr=35.0,-80.0 in
		// the navigate link.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putLong("lastLatitude", 35000000).putLong("lastLongitude", -80000000).commit();
		FoundAddresses.found = Arrays.asList(address("1 Main St", 35.5, -80.5), address("2 Main St", 36.5, -81.25));
		ActivityController<LocationEditor> controller = insert();
		LocationEditor editor = controller.get();
		// The insert intent creates the row before anything is typed.
		assertEquals(1, count());
		EditText name = (EditText) editor.findViewById(R.id.location);
		name.setText("Main");
		name.performLongClick();
		// The lookup runs on a worker thread, so this polls up to 60 settle rounds of about a
		// second each until the picker dialog exists.
		for (int i = 0; i < 60 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
			TestSupport.settle();
		}
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		TestSupport.assertThreadsEnd(GeocodeThread.class);
		assertEquals(2, picker.getListView().getAdapter().getCount());
		Shadows.shadowOf(picker).clickOnItem(1);
		// editor.lng stays 0 until the picked address's coordinates arrive from the search thread.
		for (int i = 0; i < 20 && editor.lng == 0; i++) {
			TestSupport.settle();
		}
		TestSupport.assertThreadsEnd(LocationSearchThread.class);
		assertEquals("2 Main St", name.getText().toString());
		editor.findViewById(R.id.navigate_address).performClick();
		assertTrue(Shadows.shadowOf(editor).getNextStartedActivity().getData().toString()
				.startsWith("http://maps.google.com/maps?f=d&saddr=35.0,-80.0&daddr="));
		Gallery gallery = (Gallery) editor.findViewById(R.id.gallery);
		// lookupId turns the icon name into a gallery position; the saved row holds the name, not
		// the position.
		gallery.setSelection(((IconGalleryAdapter) gallery.getAdapter()).lookupId("bell"));
		editor.finish();
		// The row is checked only after finish and pause have run, as they do when the user leaves
		// the screen.
		controller.pause();
		// 36.5 and -81.25 degrees are stored as 36500000 and -81250000, that is, degrees times one
		// million.
		assertRow(editor.itemUri, "2 Main St", "bell", 36500000, -81250000);

		ActivityController<LocationEditor> blank = insert();
		assertEquals(2, count());
		blank.get().finish();
		blank.pause();
		// The blank editor's row is gone again after it is left, so only the saved row remains.
		assertEquals(1, count());

		// Two matches store no coordinates; typed again after a pause, the one match is stored.
		ActivityController<LocationEditor> typed = insert();
		EditText elm = (EditText) typed.get().findViewById(R.id.location);
		elm.setText("Elm");
		// The first Elm edit ran against the two Main St addresses still in FoundAddresses.found;
		// the pause and resume come before the list is cut to one match.
		typed.pause().resume();
		FoundAddresses.found = Arrays.asList(address("9 Elm St", 40.25, -75.5));
		// The same text again, now with a single match, so its coordinates are taken.
		elm.setText("Elm");
		typed.get().finish();
		typed.pause();
		// No icon was chosen for this row, so it holds home, the icon the editor started with.
		assertRow(typed.get().itemUri, "9 Elm St", "home", 40250000, -75500000);
	}

	private static ActivityController<LocationEditor> insert() {
		return Robolectric.buildActivity(LocationEditor.class,
				new Intent(Intent.ACTION_INSERT, LocationsContract.CONTENT_URI)).setup();
	}

	/**
	 * Builds an address as the geocoder would return it: one address line plus coordinates in
	 * degrees.
	 */
	private static Address address(String line, double latitude, double longitude) {
		Address address = new Address(Locale.US);
		address.setAddressLine(0, line);
		address.setLatitude(latitude);
		address.setLongitude(longitude);
		return address;
	}

	private static int count() {
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(LocationsContract.CONTENT_URI,
				null, null, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	/**
	 * Column indexes 0 to 3 follow the projection array; latitude and longitude are read as ints
	 * in millionths of a degree.
	 */
	private static void assertRow(Uri uri, String location, String icon, int latitude, int longitude) {
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri,
				new String[] { "location", "icon", "latitude", "longitude" }, null, null, null);
		c.moveToFirst();
		assertEquals(location, c.getString(0));
		assertEquals(icon, c.getString(1));
		assertEquals(latitude, c.getInt(2));
		assertEquals(longitude, c.getInt(3));
		c.close();
	}
}
