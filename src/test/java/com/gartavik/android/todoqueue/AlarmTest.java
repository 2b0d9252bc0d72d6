package com.gartavik.android.todoqueue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/**
 * A task's time alarm and reminder, set by ToDoQList.setAlarms, fire as notifications that
 * open the alert screen; a time alarm of a location kind hands over to LocationService.
 */
@RunWith(AppTestRunner.class)
public class AlarmTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Shadow of the real alarm service, so the tests can list alarms and send their PendingIntents
	 * without waiting.
	 */
	private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	private final NotificationManager notifications = (NotificationManager) app
			.getSystemService(Context.NOTIFICATION_SERVICE);

	/**
	 * Sends every scheduled alarm whose trigger time equals at exactly, then returns the
	 * notification posted under notifyId, or null if none was posted.
	 */
	private Notification fire(long at, int notifyId) throws Exception {
		for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			if (alarm.triggerAtTime == at) {
				alarm.operation.send();
			}
		}
		TestSupport.settle();
		return shadowOf(notifications).getNotification(notifyId);
	}

	@Test
	public void timeAlarmAndReminderOpenTheViewer() throws Exception {
		// The due time is an hour ahead and the reminder 30 minutes before it, so both are still
		// in the future and two alarms are scheduled.
		long due = System.currentTimeMillis() + 3600000L;
		long remind = due - 1800000L;
		Uri task = TestSupport.insert(ToDoColumns.contentUri, "title", "Pay rent", "enddate", due,
				"reminderdate", remind, "alarm", "Time", "notification", "R");
		int id = Integer.parseInt(task.getLastPathSegment());
		ToDoQList.setAlarms(app, task);
		assertEquals(2, alarms.getScheduledAlarms().size());

		// Notification ids come from the row id: row 5 gives 10 for the alarm and 11 for the
		// reminder.
		Notification reminder = fire(remind, id * 2 + 1);
		assertEquals("Reminder:Pay rent", shadowOf(reminder).getContentTitle().toString());
		Notification alarm = fire(due, id * 2);
		assertEquals("Alarm:Pay rent", shadowOf(alarm).getContentTitle().toString());
		assertTrue((alarm.flags & Notification.FLAG_INSISTENT) != 0);
		assertEquals(Notification.DEFAULT_ALL, alarm.defaults & Notification.DEFAULT_ALL);

		Intent open = shadowOf(alarm.contentIntent).getSavedIntent();
		assertEquals(ToDoQViewer.class.getName(), open.getComponent().getClassName());
		assertEquals(task, open.getData());
		// setup runs onCreate, so the viewer queries the task from the intent's data.
		ToDoQViewer viewer = Robolectric.buildActivity(ToDoQViewer.class, open).setup().get();
		assertEquals("Pay rent", ((TextView) viewer.findViewById(R.id.viewer_title)).getText().toString());

		// commit writes synchronously, so the next firing sees the new preference.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("openListOnNotification", true).commit();
		alarm = fire(due, id * 2);
		open = shadowOf(alarm.contentIntent).getSavedIntent();
		assertEquals(ToDoQList.class.getName(), open.getComponent().getClassName());
	}

	@Test
	public void timeAlarmOfLocationKindHandsOverToTheService() throws Exception {
		long due = System.currentTimeMillis() + 3600000L;
		Uri task = TestSupport.insert(ToDoColumns.contentUri, "title", "Post office", "enddate", due,
				"alarm", "TimeAndLocation", "location", "Town");
		ToDoQList.setAlarms(app, task);
		// Each getNextStartedService call takes the oldest remaining start, so the call after the
		// alarm fires sees the start it caused.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(LocationService.CMD_REQUEST_UPDATES_NOW, started.getIntExtra(LocationService.EXTRA_COMMAND, -1));

		alarms.getNextScheduledAlarm().operation.send();
		TestSupport.settle();
		assertEquals(0, shadowOf(notifications).getAllNotifications().size());
		started = shadowOf(app).getNextStartedService();
		assertEquals(LocationService.class.getName(), started.getComponent().getClassName());
		assertEquals(LocationService.CMD_REQUEST_UPDATES_NOW, started.getIntExtra(LocationService.EXTRA_COMMAND, -1));
	}
}
