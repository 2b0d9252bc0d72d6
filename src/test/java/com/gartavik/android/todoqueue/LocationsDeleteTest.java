/*
 * Exercises LocationEditor's delete button against the provider, using a location named Gym and a
 * task at Gym with a time alarm that is actually scheduled. The confirm dialog is answered with
 * No, then Yes, then Both on a second Gym row, and each time the test checks which rows survive
 * and how many alarms the shadow AlarmManager still holds. confirmDelete opens a fresh editor on
 * the row, clicks delete and the chosen button, then drains the main looper. exists then queries
 * the row URI to see whether it is still there.
 */
package com.gartavik.android.todoqueue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Deleting a location from LocationEditor with Yes, Both or No.
 */
@RunWith(AppTestRunner.class)
public class LocationsDeleteTest {

	@Test
	public void yesDeletesLocationBothAlsoItsTasksNoKeepsAll() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Uri gym = TestSupport.insert(LocationsContract.CONTENT_URI, "location", "Gym", "latitude", 1, "longitude", 2);
		// The task ends 86400000 ms (one day) after now, and setAlarms then schedules exactly one
		// alarm for it.
		Uri swim = TestSupport.insert(ToDoColumns.contentUri, "title", "Swim", "location", "Gym", "alarm", "Time",
				"enddate", System.currentTimeMillis() + 86400000L);
		ToDoQList.setAlarms(app, swim);
		ShadowAlarmManager alarms = Shadows.shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		assertEquals(1, alarms.getScheduledAlarms().size());

		// The negative button is No: the editor stays open and the location row is kept.
		LocationEditor editor = confirmDelete(gym, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(editor.isFinishing());
		assertTrue(exists(gym));

		// Yes removes only the location; the task and its scheduled alarm remain, so the count
		// stays at 1.
		confirmDelete(gym, DialogInterface.BUTTON_POSITIVE);
		assertFalse(exists(gym));
		assertTrue(exists(swim));
		assertEquals(1, alarms.getScheduledAlarms().size());

		// The first Gym row is gone, so a new one is inserted; the task still names Gym in its
		// location column, and Both deletes it with the location and cancels its alarm.
		Uri gym2 = TestSupport.insert(LocationsContract.CONTENT_URI, "location", "Gym", "latitude", 1, "longitude", 2);
		editor = confirmDelete(gym2, DialogInterface.BUTTON_NEUTRAL);
		assertTrue(editor.isFinishing());
		assertFalse(exists(gym2));
		assertFalse(exists(swim));
		assertEquals(0, alarms.getScheduledAlarms().size());
	}

	private static LocationEditor confirmDelete(Uri location, int button) {
		LocationEditor editor = Robolectric.buildActivity(LocationEditor.class,
				new Intent(Intent.ACTION_EDIT, location)).setup().get();
		editor.findViewById(R.id.delete_button).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// Runs whatever the dialog click posted to the main looper, so the caller's row checks see
		// the finished delete.
		Shadows.shadowOf(editor.getMainLooper()).idle();
		return editor;
	}

	private static boolean exists(Uri uri) {
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null);
		// On a deleted row the cursor is empty and moveToFirst returns false.
		boolean found = c.moveToFirst();
		c.close();
		return found;
	}
}
