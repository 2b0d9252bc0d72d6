package com.gartavik.android.todoqueue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

	/**
	 * Opens, creates and upgrades the to-do database.
	 */
	public final class ToDoDatabaseHelper extends SQLiteOpenHelper {

		private Context context;

		ToDoDatabaseHelper(Context context) {
			// SQLiteOpenHelper compares 15 with the file's stored version on first open: a missing
			// or new file triggers onCreate, and a lower stored version triggers onUpgrade, which
			// also covers a restored backup from an older version.
			super(context, "todo_list.db", null, 15);
			// Restore the database from the external-storage backup if none exists yet
			File sqliteFile = context.getDatabasePath("todo_list.db");
			File dataDirectory = sqliteFile.getParentFile();
			// An existing database is never overwritten; the restore runs only before the first
			// creation.
			if (!sqliteFile.exists()) {
				File todoqDirectory = new File(Environment.getExternalStorageDirectory(), "todoqdata");
				if (todoqDirectory.exists()) {
					File backupFile = new File(todoqDirectory, sqliteFile.getName());
					if (backupFile.exists()) {
						try {
							// The databases directory may not exist before the first open, so it
							// and an empty target file are created before the copy.
							dataDirectory.mkdirs();
							sqliteFile.createNewFile();
							FileChannel source = new FileInputStream(backupFile).getChannel();
							FileChannel destination = new FileOutputStream(sqliteFile).getChannel();
							try {
								// Copies the whole backup in a single transferTo call from offset
								// 0; both channels are closed in finally even if the copy throws.
								source.transferTo(0, source.size(), destination);
							} finally {
								if (source != null) {
									source.close();
								}
								if (destination != null) {
									destination.close();
								}
							}
						} catch (IOException e) {
							// Any I/O failure is only logged, and construction continues as if
							// there were no backup.
							Log.e("ToDoQ", e.getMessage(), e);
						}
					}
				}
			}
			com.gartavik.android.todoqueue.TraceStarter.startTracing(context);
			this.context = context;
		}

		/**
		 * Creates table for To Do's.
		 */
		@Override
		public final void onCreate(SQLiteDatabase db) {
			// A fresh install skips onUpgrade entirely, so this column list must also contain
			// every column the upgrade steps add; a new column has to be added in both places.
			db.execSQL("CREATE TABLE todos (_id INTEGER PRIMARY KEY,"
					+ "title TEXT," + "todo TEXT," + "location TEXT,"
					+ "created INTEGER," + "modified INTEGER,"
					+ "startdate INTEGER," + "enddate INTEGER,"
					+ "status TEXT," + "priority TEXT," + "alarm TEXT,"
					+ "calendar_id INTEGER," + "event_id INTEGER,"
					+ "reminderdate INTEGER," + "category TEXT,"
					+ "subcategory INTEGER," + "contact_uri TEXT," + "end_day_julian TEXT,"
					+ "custom1 TEXT,"
					+ "todo_icon TEXT," + "notification TEXT,"
					+ "all_day INTEGER," + "duration TEXT,"
					+ "frequency INTEGER," + "ical TEXT,"
					+ "lifecycle TEXT,"
					+ "interval INTEGER,"
					+ "based_on INTEGER,"
					+ "custom_frequency INTEGER,"
					+ "completed INTEGER,"
					+ "task_id TEXT,"
					+ "task_list_id TEXT,"
					+ "parent TEXT,"
					+ "position TEXT" + ");");
			db.execSQL("CREATE TABLE locations (_id INTEGER PRIMARY KEY,"
					+ "location TEXT," + "description TEXT," + "icon TEXT,"
					+ "latitude INTEGER," + "longitude INTEGER" + ");");
			db.execSQL("CREATE TABLE alarms (_id INTEGER PRIMARY KEY,"
					+ "todo_id INTEGER," + "location_alarmid INTEGER,"
					+ "time_alarmid INTEGER," + "reminder_alarm_id INTEGER"
					+ ");");
			db.execSQL("CREATE INDEX alarmsTodoIdIndex ON alarms (todo_id);");
			db.execSQL("CREATE INDEX locationLocationIndex ON locations (location);");
			db.execSQL("CREATE INDEX todosLocationIndex ON todos (location);");
			db.execSQL("CREATE INDEX todosTitleIndex ON todos (title);");
			db.execSQL("CREATE INDEX todosTodoIndex ON todos (todo);");
			db.execSQL("CREATE INDEX todosStatusIndex ON todos (status);");
			db.execSQL("CREATE INDEX todosCategoryIndex ON todos (category);");
			db.execSQL("CREATE INDEX todosCustom1Index ON todos (custom1);");
			db.execSQL("CREATE INDEX todosFrequencyIndex ON todos (frequency);");
		}

		/**
		 * Upgrade from older versions to accommodate missing columns
		 */
		@Override
		public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w("DatabaseHelper", "Upgrading database from version "
					+ oldVersion + " to " + newVersion
					+ ", which will destroy all old todos");
			// Each block handles one version and then increments oldVersion, so the following
			// blocks run in turn; for example, oldVersion 10 runs the 10, 11, 12, 13 and 14 blocks
			// and ends with every column through position.
			if (oldVersion == 1) {
				db.execSQL("DROP TABLE IF EXISTS todos;");
				db.execSQL("DROP TABLE IF EXISTS alarms;");
				db.execSQL("CREATE TABLE todos (_id INTEGER PRIMARY KEY,"
						+ "title TEXT," + "todo TEXT," + "location TEXT,"
						+ "created INTEGER," + "modified INTEGER,"
						+ "startdate INTEGER," + "enddate INTEGER,"
						+ "status TEXT," + "priority TEXT," + "alarm TEXT,"
						+ "calendar_id INTEGER," + "event_id INTEGER,"
						+ "reminderdate INTEGER);");
				db.execSQL("CREATE TABLE alarms (_id INTEGER PRIMARY KEY,"
						+ "todo_id INTEGER," + "location_alarmid INTEGER,"
						+ "time_alarmid INTEGER,"
						+ "reminder_alarm_id INTEGER);");
				db.execSQL("CREATE INDEX alarmsTodoIdIndex ON alarms (todo_id);");
				db.execSQL("CREATE INDEX locationLocationIndex ON locations (location);");
				db.execSQL("CREATE INDEX todosLocationIndex ON todos (location);");
				db.execSQL("CREATE INDEX todosTitleIndex ON todos (title);");
				db.execSQL("CREATE INDEX todosTodoIndex ON todos (todo);");
				db.execSQL("CREATE INDEX todosStatusIndex ON todos (status);");
				oldVersion++;
			}
			if (oldVersion == 2) {
				db.execSQL("ALTER TABLE todos ADD COLUMN category TEXT;");
				db.execSQL("ALTER TABLE todos ADD COLUMN subcategory INTEGER;");
				db
						.execSQL("CREATE INDEX todosCategoryIndex ON todos (category);");
				oldVersion++;
			}
			if (oldVersion == 3) {
				db.execSQL("ALTER TABLE todos ADD COLUMN contact_uri TEXT;");
				oldVersion++;
			}
			if (oldVersion == 4) {
				db.execSQL("ALTER TABLE todos ADD COLUMN end_day_julian TEXT;");
				oldVersion++;
			}
			if (oldVersion == 5) {
				db.execSQL("ALTER TABLE todos ADD COLUMN custom1 TEXT;");
				db.execSQL("CREATE INDEX todosCustom1Index ON todos (custom1);");
				oldVersion++;
			}
			if (oldVersion == 6) {
				db.execSQL("ALTER TABLE todos ADD COLUMN todo_icon TEXT;");
				oldVersion++;
			}
			if (oldVersion == 7) {
				db.execSQL("ALTER TABLE todos ADD COLUMN notification TEXT;");
				oldVersion++;
			}
			if (oldVersion == 8) {
				db.execSQL("ALTER TABLE todos ADD COLUMN all_day INTEGER;");
				oldVersion++;
			}
			if (oldVersion == 9) {
				db.execSQL("ALTER TABLE todos ADD COLUMN duration TEXT;");
				oldVersion++;
			}
			if (oldVersion == 10) {
				db.execSQL("ALTER TABLE todos ADD COLUMN frequency INTEGER;");
				db.execSQL("ALTER TABLE todos ADD COLUMN ical TEXT;");
				db
						.execSQL("CREATE INDEX todosFrequencyIndex ON todos (frequency);");
				oldVersion++;
			}
			if (oldVersion == 11) {
				db.execSQL("ALTER TABLE todos ADD COLUMN lifecycle TEXT;");
				// Existing rows get a lifecycle derived from status: rows with no status become
				// 'N' and all others 'C'.
				db
						.execSQL("UPDATE todos SET lifecycle = 'N' WHERE STATUS is null;");
				db
						.execSQL("UPDATE todos SET lifecycle = 'C' WHERE STATUS is not null;");
				oldVersion++;
			}
			if (oldVersion == 12) {
				db.execSQL("ALTER TABLE todos ADD COLUMN interval INTEGER;");
				db.execSQL("ALTER TABLE todos ADD COLUMN based_on INTEGER;");
				db
						.execSQL("ALTER TABLE todos ADD COLUMN custom_frequency INTEGER;");
				// Back-fills existing rows so that interval, based_on and custom_frequency hold 1,
				// 0 and 0 instead of null.
				db.execSQL("UPDATE todos SET interval = 1;");
				db.execSQL("UPDATE todos SET based_on = 0;");
				db.execSQL("UPDATE todos SET custom_frequency = 0;");
				oldVersion++;
			}
			// Version 13 adds nothing; the block only advances the counter so the version-14 step
			// still runs.
			if (oldVersion == 13) {
				oldVersion++;
			}
			// This is the last step, so it does not increment oldVersion; a new schema version
			// needs its own block after this one and a higher number in the constructor.
			if (oldVersion == 14) {
				db.execSQL("ALTER TABLE todos ADD COLUMN completed INTEGER;");
				db.execSQL("ALTER TABLE todos ADD COLUMN task_id STRING;");
				db.execSQL("ALTER TABLE todos ADD COLUMN task_list_id STRING;");
				db.execSQL("ALTER TABLE todos ADD COLUMN parent STRING;");
				db.execSQL("ALTER TABLE todos ADD COLUMN position STRING;");
			}
		}
		
		@Override
		public final void onOpen(SQLiteDatabase db) {
			// Only defers to the base class; no extra setup happens on open.
			super.onOpen(db);
		}

	}
