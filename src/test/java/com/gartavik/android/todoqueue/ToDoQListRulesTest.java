package com.gartavik.android.todoqueue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The rules under the list's actions: the next dates of repeating tasks and which alarms
 * cancelAlarms cancels.
 */
@RunWith(AppTestRunner.class)
public class ToDoQListRulesTest {
	/** Friday 4 January 2030, 09:00. */
	private static final DateTime FRIDAY = new DateTime(2030, 1, 4, 9, 0);

	private static long nextStart(Object... repeat) {
		Application app = RuntimeEnvironment.getApplication();
		// copyOf pads the key/value list with four nulls, filled below with startdate and enddate,
		// so callers pass only the repeat columns.
		Object[] values = Arrays.copyOf(repeat, repeat.length + 4);
		values[repeat.length] = "startdate";
		values[repeat.length + 1] = FRIDAY.getMillis();
		values[repeat.length + 2] = "enddate";
		values[repeat.length + 3] = FRIDAY.plusHours(2).getMillis();
		Uri todo = TestSupport.insert(ToDoColumns.contentUri, values);
		ToDoQList.completeTask(app, todo);
		Cursor c = app.getContentResolver().query(todo, new String[] { "startdate", "enddate", "status" }, null, null,
				null);
		c.moveToFirst();
		long start = c.getLong(0);
		// Completing a repeating task keeps its length, 7200000 ms or two hours, and leaves status
		// null instead of marking it done.
		assertEquals(7200000L, c.getLong(1) - start);
		assertEquals(null, c.getString(2));
		c.close();
		return start;
	}

	@Test
	public void repeatingTasksMoveToTheirNextDate() {
		assertEquals(FRIDAY.plusDays(1).getMillis(), nextStart("frequency", 1));
		assertEquals(FRIDAY.plusWeeks(1).getMillis(), nextStart("frequency", 2, "interval", 1));
		// frequency 3 from Friday lands on Monday, 3 days on, and with interval 2 on Tuesday, 4
		// days on: the first and second weekdays after Friday.
		assertEquals(FRIDAY.plusDays(3).getMillis(), nextStart("frequency", 3));
		assertEquals(FRIDAY.plusDays(4).getMillis(), nextStart("frequency", 3, "interval", 2));
		assertEquals(FRIDAY.plusMonths(1).getMillis(), nextStart("frequency", 4));
		assertEquals(FRIDAY.plusYears(1).getMillis(), nextStart("frequency", 5));
		assertEquals(FRIDAY.plusDays(3).getMillis(), nextStart("frequency", 1, "interval", 3));
		// With based_on 1 the week counts from the completion time, so the result lies between a
		// week after before and a week after the check.
		long before = System.currentTimeMillis();
		long fromNow = nextStart("frequency", 2, "based_on", 1);
		assertTrue(fromNow >= new DateTime(before).plusWeeks(1).getMillis());
		assertTrue(fromNow <= new DateTime().plusWeeks(1).getMillis());
	}

	private static PendingIntent alarm(Context context, Uri todo, int requestCode) {
		// Request code and data Uri together set each PendingIntent apart; FLAG_UPDATE_CURRENT
		// reuses a matching one.
		PendingIntent operation = PendingIntent.getBroadcast(context, requestCode,
				new Intent(context, AlarmReceiver.class).setData(todo), PendingIntent.FLAG_UPDATE_CURRENT);
		((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP,
				System.currentTimeMillis() + 60000L, operation);
		return operation;
	}

	@Test
	public void cancelAlarmsCancelsOnlyThatTasksAlarms() {
		Application app = RuntimeEnvironment.getApplication();
		Uri five = Uri.withAppendedPath(ToDoColumns.contentUri, "5");
		Uri six = Uri.withAppendedPath(ToDoColumns.contentUri, "6");
		alarm(app, five, 5);
		alarm(app, five, 11);
		alarm(app, five, 2005);
		PendingIntent otherCode = alarm(app, five, 7);
		PendingIntent otherTask = alarm(app, six, 6);
		PendingIntent otherReminder = alarm(app, six, 13);

		// For task 5 the cancelled codes are 5, 11 and 2005, that is id, 2 × id + 1 and id + 2000.
		// Code 7 fits none of them, and task 6's codes 6 and 13 follow the same pattern under a
		// different Uri, so three alarms remain.
		ToDoQList.cancelAlarms(app, five, 5);
		List<PendingIntent> left = new ArrayList<PendingIntent>();
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(
				(AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
			left.add(alarm.operation);
		}
		assertEquals(3, left.size());
		assertTrue(left.containsAll(Arrays.asList(otherCode, otherTask, otherReminder)));
	}
}
