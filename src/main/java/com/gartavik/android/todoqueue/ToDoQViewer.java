/*
 * Shows one task in an alert screen opened from an alarm notification and wires its dismiss,
 * snooze and complete buttons. showTask queries the row named by the intent's data URI, fills the
 * views from the cursor and passes the intent's alarm flags to three click listeners. The cursor
 * and dataUri stay as shared state: syncCompletion reads columns 6 and 7 of the current row, and
 * syncTasks pushes dataUri. Because of this, both must run after a successful showTask and before
 * onDestroy closes the cursor. snooze, clearLocationAlarm, syncCompletion and syncTasks are
 * package-private so that other classes given this activity can call them.
 */
package com.gartavik.android.todoqueue;

import org.joda.time.DateTime;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

/**
 * The alert screen that the alarm notifications open (ACTION_VIEW on a task).
 */
public class ToDoQViewer extends Activity {

	/**
	 * Positioned on the task's row by showTask; it is replaced on each new intent and closed in
	 * onDestroy.
	 */
	Cursor cursor;
	Uri dataUri;
	int frequency;
	/**
	 * Passed to ViewerTask when a push is retried.
	 */
	String pendingAction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TraceStarter.startTracing(getApplicationContext());
		setContentView(R.layout.todo_viewer);
		showTask(getIntent());
	}

	/**
	 * singleTop: a notification tapped while the viewer is on top shows its own task.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Without this, a later getIntent would still return the intent that created the activity
		// rather than the tapped notification's.
		setIntent(intent);
		showTask(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (cursor != null) {
			cursor.close();
		}
	}

	private void showTask(Intent intent) {
		// Closes the previous task's cursor so that a second notification does not leak it.
		if (cursor != null) {
			cursor.close();
		}
		dataUri = intent.getData();
		cursor = getContentResolver().query(dataUri, new String[] { "_id", "title", "todo", "location",
				"enddate", "frequency", "task_id", "task_list_id" }, null, null, null);
		// The task may have been deleted since its notification was posted.
		if (!cursor.moveToFirst()) {
			// Returning here leaves the buttons without listeners, since the screen is closing.
			finish();
			return;
		}
		// An enddate of 0 or less means no due time and shows an empty field; otherwise it is
		// shown as month/day/year with 12-hour time.
		String title = cursor.getString(1);
		frequency = cursor.getInt(5);
		((TextView) findViewById(R.id.viewer_title)).setText(title);
		((TextView) findViewById(R.id.viewer_notes)).setText(cursor.getString(2));
		((TextView) findViewById(R.id.viewer_location)).setText(cursor.getString(3));
		((TextView) findViewById(R.id.viewer_due)).setText(cursor.getLong(4) > 0
				? new DateTime(cursor.getLong(4)).toString("MM/dd/yyyy hh:mm a") : "");

		// Each flag defaults to false when the notification intent lacks it.
		boolean locationAlarm = intent.getBooleanExtra("com.example.todoqueue.todo.locationAlarm", false);
		boolean timeAlarm = intent.getBooleanExtra("com.example.todoqueue.todo.timeAlarm", false);
		boolean reminder = intent.getBooleanExtra("com.example.todoqueue.todo.reminder", false);
		boolean snoozer = intent.getBooleanExtra("com.example.todoqueue.todo.snoozer", false);
		// A dismissed reminder keeps the task's location alarm (keepOpen).
		findViewById(R.id.dismiss_button).setOnClickListener(new AlertDismissClickListener(this,
				locationAlarm, timeAlarm, reminder, reminder, snoozer));
		// Gets the task URI and title as strings, matching the arguments snooze takes.
		findViewById(R.id.snooze_button).setOnClickListener(new AlertSnoozeClickListener(this,
				locationAlarm, timeAlarm, reminder, snoozer, dataUri.toString(), title));
		findViewById(R.id.complete_button).setOnClickListener(new AlertCompleteClickListener(this,
				title, dataUri.toString()));
	}

	/**
	 * Sets one alarm at alertTime that AlarmReceiver posts as a snoozer notification (notId+2000).
	 */
	void snooze(String taskUri, int notId, long alertTime, String title) {
		Intent intent = new Intent(this, AlarmReceiver.class);
		intent.setData(Uri.parse(taskUri));
		intent.putExtra("com.example.todoqueue.todo.title", title);
		intent.putExtra("com.example.todoqueue.todo.id", notId);
		intent.putExtra("com.example.todoqueue.todo.snoozer", true);
		// The offset keeps snooze alarms apart from other broadcasts (notId 7 uses request code
		// 2007). Snoozing the same notId again matches this PendingIntent, so its extras are
		// updated and set replaces the earlier alarm.
		PendingIntent sender = PendingIntent.getBroadcast(this, notId + 2000, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// alertTime is wall-clock milliseconds, and RTC_WAKEUP wakes the device to deliver it.
		alarmManager.set(AlarmManager.RTC_WAKEUP, alertTime, sender);
	}

	void clearLocationAlarm(int id) {
		Intent intent = new Intent(this, LocationService.class);
		intent.putExtra(LocationService.EXTRA_COMMAND, LocationService.CMD_CLEAR_ALARM);
		intent.putExtra("com.example.todoqueue.todo.id", id);
		startService(intent);
	}

	/**
	 * A task synced with Google Tasks (task_id and task_list_id set) is marked complete there too.
	 */
	void syncCompletion() {
		// Reads the current cursor row, so it needs the row showTask moved to and a cursor that is
		// still open.
		if (cursor.getString(6) != null && cursor.getString(7) != null) {
			new MarkCompleteThread(this).start();
		}
	}

	/**
	 * Runs pendingAction on Google Tasks: the completed row is pushed, so its task is marked
	 * completed. A refused token, when not already retried, is invalidated and a ViewerTask tries
	 * again with a new one.
	 */
	void syncTasks(boolean retried) {
		try {
			// A retried call never starts another ViewerTask, which bounds the retries.
			if (!ToDoQList.pushTask(this, dataUri) && !retried) {
				new ViewerTask(this, pendingAction).start();
			}
		} catch (Exception e) {
			// Any failure is only logged; the viewer stays open.
			ErrorLogger.logException(e);
		}
	}
}
