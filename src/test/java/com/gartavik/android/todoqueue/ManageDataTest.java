package com.gartavik.android.todoqueue;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/**
 * The manage-data screen (export and wipe) and the restore of an exported database.
 */
@RunWith(AppTestRunner.class)
public class ManageDataTest {

	private final File backup = new File(Environment.getExternalStorageDirectory(), "todoqdata/todo_list.db");

	@Test
	public void exportCopiesTheDatabaseOnlyWhenStorageIsMounted() throws Exception {
		// A row is inserted so that the database file exists and holds data before it is copied.
		TestSupport.insert(ToDoColumns.contentUri, "title", "Keep");
		ManageData data = Robolectric.buildActivity(ManageData.class).setup().get();

		// With storage unmounted, export only shows a toast and writes no file.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		data.findViewById(R.id.export_button).performClick();
		TestSupport.settle();
		assertEquals("External storage is not available, unable to export data.", ShadowToast.getTextOfLatestToast());
		assertFalse(backup.exists());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		data.findViewById(R.id.export_button).performClick();
		TestSupport.settle();
		assertEquals("Export successful!", ShadowToast.getTextOfLatestToast());
		byte[] database = Files.readAllBytes(data.getDatabasePath("todo_list.db").toPath());
		assertTrue(database.length > 0);
		// The copy must match the live database byte for byte.
		assertArrayEquals(database, Files.readAllBytes(backup.toPath()));
	}

	@Test
	public void wipeWaitsForTheBoxThenEmptiesEveryTable() {
		Uri[] tables = { ToDoColumns.contentUri, AlarmsContract.CONTENT_URI, LocationsContract.CONTENT_URI };
		for (Uri table : tables) {
			// Each insert carries no values, so every row comes from the tables' defaults.
			TestSupport.insert(table);
		}
		ManageData data = Robolectric.buildActivity(ManageData.class).setup().get();
		// The button starts disabled and only the checkbox enables it.
		assertFalse(data.wipeButton.isEnabled());
		((CheckBox) data.findViewById(R.id.wipe_enable)).performClick();
		assertTrue(data.wipeButton.isEnabled());
		data.wipeButton.performClick();
		for (Uri table : tables) {
			assertEquals(table.toString(), 0, count(table));
		}
	}

	@Test
	public void missingDatabaseIsRestoredFromTheBackup() {
		backup.getParentFile().mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(backup, null);
		db.execSQL("CREATE TABLE todos (_id INTEGER PRIMARY KEY, title TEXT)");
		ContentValues row = new ContentValues();
		row.put("title", "Restored");
		db.insert("todos", null, row);
		db.setVersion(15);
		db.close();

		// The provider is created only after the backup exists, so its first query already returns
		// the restored row.
		Robolectric.setupContentProvider(ToDoQueueProvider.class, "com.example.provider.ToDoQueue");
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
				.query(ToDoColumns.contentUri, new String[] { "title" }, null, null, "_id");
		assertTrue(c.moveToFirst());
		assertEquals("Restored", c.getString(0));
		c.close();
	}

	private static int count(Uri table) {
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(table, null, null, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}
}
