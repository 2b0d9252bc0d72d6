package com.gartavik.android.todoqueue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's provider through the ContentResolver: its three tables, their defaults, unknown
 * URIs, and the location-alarm check that LocationService asks it for.
 */
@RunWith(AppTestRunner.class)
public class ProviderTest {

	private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

	@Test
	public void insertQueryUpdateDeleteOnEveryTableWithDefaults() {
		// Each case: table, then column and default pairs; the first column is then updated.
		Object[][] cases = {
			{ ToDoColumns.contentUri, "location", "Home", "title", "<Untitled>", "todo", "", "priority", "1",
				"lifecycle", "N" },
			{ LocationsContract.CONTENT_URI, "icon", "web", "description", "", "latitude", "0" },
			{ AlarmsContract.CONTENT_URI, "time_alarmid", "0", "todo_id", "0", "location_alarmid", "0",
				"reminder_alarm_id", "0" } };
		// Each table must be empty when its case begins, since only the one inserted row is
		// expected to disappear.
		for (Object[] table : cases) {
			Uri uri = (Uri) table[0];
			Uri row = TestSupport.insert(uri);
			// Pairs begin at index 1: a column name, then the text read should return for it.
			for (int i = 1; i < table.length; i += 2) {
				assertEquals(uri + " " + table[i], table[i + 1], read(row, (String) table[i]));
			}
			ContentValues values = new ContentValues();
			values.put((String) table[1], "7");
			assertEquals(1, resolver.update(row, values, null, null));
			// Values come back as strings through getString, so the update is checked as "7".
			assertEquals("7", read(row, (String) table[1]));
			assertEquals(1, resolver.delete(row, null, null));
			Cursor left = resolver.query(uri, null, null, null, null);
			assertEquals(0, left.getCount());
			left.close();
		}
		// created is set on insert to a positive millisecond time.
		assertTrue(Long.parseLong(read(TestSupport.insert(ToDoColumns.contentUri), "created")) > 0);

		Uri unknown = Uri.parse("content://com.example.provider.ToDoQueue/nothing");
		try {
			resolver.query(unknown, null, null, null, null);
			fail("query on " + unknown);
		} catch (IllegalArgumentException expected) {
		}
		try {
			// Insert accepts only a table URI; a URI ending in a row id is rejected.
			TestSupport.insert(Uri.withAppendedPath(ToDoColumns.contentUri, "1"), "title", "x");
			fail("insert on a row uri");
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void timeBoundLocationAlarmCountsOnlyInsideItsWindow() {
		long now = System.currentTimeMillis();
		// The window opens 3600000 ms (one hour) from now and closes 7200000 ms (two hours) from
		// now, so for now it is not open.
		Uri task = TestSupport.insert(ToDoColumns.contentUri, "alarm", "TimeBoundLocation",
				"startdate", now + 3600000L, "enddate", now + 7200000L);
		ContentProviderClient client = resolver.acquireContentProviderClient(ToDoColumns.contentUri);
		// The local provider object is taken so that hasLocationAlarm can be called directly.
		ToDoQueueProvider provider = (ToDoQueueProvider) client.getLocalContentProvider();
		assertFalse(provider.hasLocationAlarm());

		ContentValues values = new ContentValues();
		// With the start one hour back and the end one hour ahead, now lies inside the window.
		values.put("startdate", now - 3600000L);
		resolver.update(task, values, null, null);
		assertTrue(provider.hasLocationAlarm());

		// values still holds the earlier start; the end moves to 1000 ms ago, which closes the
		// window.
		values.put("enddate", now - 1000L);
		resolver.update(task, values, null, null);
		assertFalse(provider.hasLocationAlarm());
		client.release();
	}

	private String read(Uri row, String column) {
		// An alarms row is read through its table: the single-row alarms query sorts by location.
		Cursor c = row.getPath().startsWith(AlarmsContract.CONTENT_URI.getPath()) ? resolver.query(
				AlarmsContract.CONTENT_URI, new String[] { column }, "_id = ?",
				new String[] { row.getLastPathSegment() }, null) : resolver.query(row, new String[] { column }, null,
				null, null);
		// The cursor is closed even when the moveToFirst assertion fails.
		try {
			assertTrue(c.moveToFirst());
			return c.getString(0);
		} finally {
			c.close();
		}
	}
}
