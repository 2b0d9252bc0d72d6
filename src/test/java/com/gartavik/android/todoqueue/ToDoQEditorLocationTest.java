package com.gartavik.android.todoqueue;

import static com.gartavik.android.todoqueue.ToDoQEditorTest.fields;
import static com.gartavik.android.todoqueue.ToDoQEditorTest.open;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Color;
import android.location.Address;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;
import java.util.Locale;

/**
 * The editor's location helpers: stored locations, search, contact addresses, the locations list
 * and the copy of a task at a new location.
 */
@RunWith(AppTestRunner.class)
@Config(shadows = FoundAddresses.class)
public class ToDoQEditorLocationTest {

	private static String pickFromLatestDialog(ToDoQEditor e) {
		// The rows stand on the dialog's white list, so their text must be dark.
		ListView rows = ShadowAlertDialog.getLatestAlertDialog().getListView();
		assertEquals(Color.BLACK, ((TextView) rows.getAdapter().getView(0, null, rows)).getCurrentTextColor());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		return e.locationEdit.getText().toString();
	}

	@Test
	public void locationHelpersFillTheField() throws Exception {
		Robolectric.setupContentProvider(standins.ContactsProvider.class, "com.android.contacts");
		ToDoQEditor e = open(Intent.ACTION_INSERT, ToDoColumns.contentUri).get();

		// Nothing stored yet: the typed location is stored and dialog 10 says so; then it is listed.
		e.locationEdit.setText("Gym");
		// With text typed and nothing stored, the button stores the text instead of listing.
		e.findViewById(R.id.stored_locations).performClick();
		assertEquals(e.getString(R.string.location_stored),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals("Gym", fields(LocationsContract.CONTENT_URI, null, "location"));
		e.locationEdit.setText("");
		// With the field empty, the same button lists the stored locations.
		e.findViewById(R.id.stored_locations).performClick();
		assertEquals("Gym", pickFromLatestDialog(e));

		Address found = new Address(Locale.US);
		found.setAddressLine(0, "221B Baker St");
		found.setAddressLine(1, "London");
		FoundAddresses.found = Collections.singletonList(found);
		e.findViewById(R.id.search_location).performClick();
		TestSupport.settle();
		// The two address lines are joined with a space.
		assertEquals("221B Baker St London", pickFromLatestDialog(e));
		TestSupport.assertThreadsEnd(GeocodeThread2.class);

		Uri contact = TestSupport.insert(ContactsContract.Contacts.CONTENT_URI, "display_name", "Ann");
		// data1 holds the postal address and data2 its type; the newline becomes a space and
		// TYPE_WORK adds the Work prefix seen below.
		TestSupport.insert(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI, "contact_id",
				ContentUris.parseId(contact), "data1", "1 Main St\nSpringfield", "data2",
				ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK);
		e.findViewById(R.id.contact_button).performLongClick();
		ShadowActivity activity = shadowOf(e);
		// The long press starts a contact pick for a result; answering it with the contact's URI
		// makes that contact's addresses available.
		activity.receiveResult(activity.getNextStartedActivityForResult().intent, ToDoQEditor.RESULT_OK,
				new Intent().setData(contact));
		e.findViewById(R.id.contact_addresses).performClick();
		assertEquals("Work 1 Main St Springfield", pickFromLatestDialog(e));

		Uri office = TestSupport.insert(LocationsContract.CONTENT_URI, "location", "Office");
		activity.clickMenuItem(ToDoQEditor.MENU_PICK_LOCATION);
		Intent pick = activity.getNextStartedActivityForResult().intent;
		// Action and data are checked together: a pick on the locations table.
		assertEquals(Intent.ACTION_PICK + " " + LocationsContract.CONTENT_URI, pick.getAction() + " " + pick.getData());
		activity.receiveResult(pick, ToDoQEditor.RESULT_OK, new Intent().setData(office));
		// Lets the picked row's name be read and written into the field.
		TestSupport.settle();
		assertEquals("Office", e.locationEdit.getText().toString());

		// A long press on a location that is stored does nothing; on a new one it copies the task there.
		e.locationEdit.performLongClick();
		e.locationEdit.setText("Bakery");
		e.locationEdit.performLongClick();
		// fields returns both task rows: the original with Home, and the copy with Bakery.
		assertEquals("Home;Bakery", fields(ToDoColumns.contentUri, null, "location"));
	}
}
