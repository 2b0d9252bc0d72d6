package com.gartavik.android.todoqueue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * The alert screen's Dismiss, Snooze and Complete, opened from the task's notifications.
 */
@RunWith(AppTestRunner.class)
public class ToDoQViewerTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	private final ShadowNotificationManager notifications = shadowOf((NotificationManager) app
			.getSystemService(Context.NOTIFICATION_SERVICE));

	/** Fires every alarm set for the task, then opens the viewer from the alarm notification. */
	private ToDoQViewer open(int id) throws Exception {
		for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			alarm.operation.send();
		}
		TestSupport.settle();
		// getSavedIntent is the intent the PendingIntent was built from, so the viewer starts as
		// the notification would start it.
		Intent intent = shadowOf(notifications.getNotification(id * 2).contentIntent).getSavedIntent();
		return Robolectric.buildActivity(ToDoQViewer.class, intent).setup().get();
	}

	private ScheduledAlarm alarmWithCode(int requestCode) {
		for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			// Returns the first alarm whose PendingIntent has that request code, or null; the time
			// alarm uses the task id and the snooze uses id + 2000.
			if (shadowOf(alarm.operation).getRequestCode() == requestCode) {
				return alarm;
			}
		}
		return null;
	}

	@Test
	public void dismissSnoozeAndComplete() throws Exception {
		long now = System.currentTimeMillis();
		Uri task = TestSupport.insert(ToDoColumns.contentUri, "title", "Water plants", "alarm", "Time",
				"startdate", now - 60000L, "enddate", now + 60000L, "reminderdate", now, "frequency", 1);
		int id = Integer.parseInt(task.getLastPathSegment());
		ToDoQList.setAlarms(app, task);

		// Dismiss on the time alarm clears that notification, keeps the reminder's, and closes.
		ToDoQViewer viewer = open(id);
		viewer.findViewById(R.id.dismiss_button).performClick();
		assertNull(notifications.getNotification(id * 2));
		assertTrue(notifications.getNotification(id * 2 + 1) != null);
		assertTrue(viewer.isFinishing());

		// Snooze offers nine lengths; 5 minutes sets one alarm that posts the snoozer notification.
		viewer = open(id);
		viewer.findViewById(R.id.snooze_button).performClick();
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// Item 1 is 5 minutes, so the snooze alarm must trigger 300000 ms after the click, with
		// one second allowed for the click itself.
		assertEquals(9, dialog.getItems().length);
		long before = System.currentTimeMillis();
		dialog.clickOnItem(1);
		assertTrue(viewer.isFinishing());
		// The time alarm, the reminder alarm and the new snooze alarm.
		assertEquals(3, alarms.getScheduledAlarms().size());
		ScheduledAlarm snooze = alarmWithCode(id + 2000);
		assertTrue(snooze.triggerAtTime >= before + 300000L && snooze.triggerAtTime <= before + 301000L);
		snooze.operation.send();
		TestSupport.settle();
		Notification snoozer = notifications.getNotification(id + 2000);
		assertEquals("Alarm:Water plants", shadowOf(snoozer).getContentTitle().toString());
		assertEquals(Notification.DEFAULT_VIBRATE, snoozer.defaults);

		// Complete moves the daily task a day on, sets its alarm again, clears its notifications.
		viewer = open(id);
		viewer.findViewById(R.id.complete_button).performClick();
		assertTrue(viewer.isFinishing());
		// Sending every alarm in open() also posted the snoozer notification again; Complete
		// clears it together with the others.
		assertEquals(0, notifications.size());
		Cursor c = app.getContentResolver().query(task, new String[] { "status", "enddate" }, null, null, null);
		c.moveToFirst();
		assertNull(c.getString(0));
		// The end moves one day, 86400000 ms, and the time alarm is set again at that new end
		// while the snooze alarm is gone.
		assertEquals(now + 60000L + 86400000L, c.getLong(1));
		c.close();
		assertNull(alarmWithCode(id + 2000));
		assertEquals(now + 60000L + 86400000L, alarmWithCode(id).triggerAtTime);
	}
}
