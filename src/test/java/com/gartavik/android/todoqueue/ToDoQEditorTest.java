package com.gartavik.android.todoqueue;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Drives the task editor as the app starts it (ACTION_INSERT on the todos, ACTION_EDIT on a row)
 * and reads what it saved.
 */
@RunWith(AppTestRunner.class)
public class ToDoQEditorTest {

	/**
	 * 10:00 on 10 May 2030 in the default time zone; Joda months start at 1, while the date picker
	 * below takes May as 4.
	 */
	private static final long START = new DateTime(2030, 5, 10, 10, 0).getMillis();

	static ActivityController<ToDoQEditor> open(String action, Uri uri) {
		// setup() runs the editor through create, start and resume, so it has already acted on the
		// intent when the controller comes back.
		return Robolectric.buildActivity(ToDoQEditor.class, new Intent(action, uri)).setup();
	}

	static Uri rowOf(ActivityController<ToDoQEditor> c) {
		// The editor reports its row as the action string of its result intent; the insert tests
		// read it straight after opening, so for ACTION_INSERT the row exists before anything is
		// saved.
		return Uri.parse(shadowOf(c.get()).getResultIntent().getAction());
	}

	static void close(ActivityController<ToDoQEditor> c, int button) {
		c.get().findViewById(button).performClick();
		// Pause, stop and destroy run after the click so anything the editor does in those steps
		// has happened before the provider is read.
		c.pause().stop().destroy();
	}

	/** The columns of each matching row, "|" between columns and ";" between rows. */
	static String fields(Uri uri, String where, String... columns) {
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, columns, where, null, null);
		StringBuilder sb = new StringBuilder();
		while (c.moveToNext()) {
			for (int i = 0; i < columns.length; i++) {
				// The first column of every row but the first gets ";" and later columns "|": two
				// rows of title and location give "Buy milk|Store;Sell milk|Market". A null column
				// shows as "null", since StringBuilder.append writes that for a null String.
				sb.append(i > 0 ? "|" : c.isFirst() ? "" : ";").append(c.getString(i));
			}
		}
		c.close();
		return sb.toString();
	}

	private static void setTitle(ToDoQEditor e, String title) throws Exception {
		// The title has its own dialog: the click shows it, the latest dialog is that one, and its
		// OK button stores the text.
		e.findViewById(R.id.title_button).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.title_edit)).setText(title);
		d.findViewById(R.id.title_ok).performClick();
		TestSupport.settle();
	}

	private static Spinner spinner(ToDoQEditor e, int id) {
		return (Spinner) e.findViewById(id);
	}

	private static void pick(ToDoQEditor e, int button, int a, int b, int c) {
		// a, b and c are year, month and day for a date button, or hour and minute for a time
		// button, where c is ignored. The month is zero-based as DatePicker expects, so 4 is May.
		// Both picker dialogs are AlertDialogs, so the positive button confirms either.
		e.findViewById(button).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		if (d instanceof DatePickerDialog) {
			((DatePickerDialog) d).updateDate(a, b, c);
		} else {
			((TimePickerDialog) d).updateTime(a, b);
		}
		((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void newTaskSavesEveryFieldAndItsAlarmsCancelKeepsRows() throws Exception {
		ActivityController<ToDoQEditor> c = open(Intent.ACTION_INSERT, ToDoColumns.contentUri);
		ToDoQEditor e = c.get();
		Uri uri = rowOf(c);
		setTitle(e, "Buy milk");
		assertEquals("Buy milk", ((Button) e.findViewById(R.id.title_button)).getText().toString());
		((EditText) e.findViewById(R.id.notes)).setText("Two litres");
		e.locationEdit.setText("Store");
		// Start 10 May 2030 10:00 and end 11 May 17:30, the START and end values asserted below.
		pick(e, R.id.start_date, 2030, 4, 10);
		pick(e, R.id.start_time, 10, 0, 0);
		pick(e, R.id.end_date, 2030, 4, 11);
		pick(e, R.id.end_time, 17, 30, 0);
		e.findViewById(R.id.rank_button).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((Spinner) d.findViewById(R.id.category_spinner)).setSelection(0);
		((Spinner) d.findViewById(R.id.number_spinner)).setSelection(2);
		TestSupport.settle();
		d.findViewById(R.id.category_apply).performClick();
		// Category position 0 and number position 2 show as "A3", stored below as category A and
		// subcategory 3.
		assertEquals("A3", e.rankButton.getText().toString());
		// Alarm position 1 stores "Time"; reminder position 3 puts the reminder 15 minutes before
		// the start, 09:45 here.
		spinner(e, R.id.alarm_spinner).setSelection(1);
		spinner(e, R.id.reminder_spinner).setSelection(3);
		close(c, R.id.save_button);

		long end = new DateTime(2030, 5, 11, 17, 30).getMillis();
		// START minus 900000 ms, which is 15 minutes.
		long reminder = START - 15 * 60000L;
		assertEquals("Buy milk|Two litres|Store|" + START + "|" + end + "|" + DateTimeUtils.toJulianDayNumber(end)
				+ "|A|3|Time|" + reminder + "|0", fields(uri, null, "title", "todo", "location", "startdate",
				"enddate", "end_day_julian", "category", "subcategory", "alarm", "reminderdate", "all_day"));
		// One alarm at the reminder and one at the end; sorting keeps the check independent of the
		// order the shadow holds them in.
		AlarmManager am = (AlarmManager) e.getSystemService(Context.ALARM_SERVICE);
		List<Long> times = new ArrayList<Long>();
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
			times.add(alarm.getTriggerAtMs());
		}
		Collections.sort(times);
		assertEquals("[" + reminder + ", " + end + "]", times.toString());

		// A cancelled new editor leaves no row behind: a leftover row would add ";null" to the
		// result.
		close(open(Intent.ACTION_INSERT, ToDoColumns.contentUri), R.id.cancel_button);
		assertEquals("Buy milk", fields(ToDoColumns.contentUri, null, "title"));

		c = open(Intent.ACTION_EDIT, uri);
		setTitle(c.get(), "Sell milk");
		c.get().locationEdit.setText("Market");
		close(c, R.id.cancel_button);
		// Cancelling the edit keeps the saved Buy milk and Store rather than Sell milk and Market.
		assertEquals("Buy milk|Store", fields(ToDoColumns.contentUri, null, "title", "location"));
	}

	@Test
	public void repeatSpinnerAndCustomRepeatDialog() throws Exception {
		ActivityController<ToDoQEditor> c = open(Intent.ACTION_INSERT, ToDoColumns.contentUri);
		Uri uri = rowOf(c);
		c.get().repeatSpinner.setSelection(4);
		TestSupport.settle();
		close(c, R.id.save_button);
		assertEquals("4|1|0|0", fields(uri, null, "frequency", "interval", "based_on", "custom_frequency"));

		c = open(Intent.ACTION_EDIT, uri);
		ToDoQEditor e = c.get();
		e.repeatSpinner.setSelection(6);
		TestSupport.settle();
		Dialog d = ShadowDialog.getLatestDialog();
		// An empty interval counts as 1; the checked box alone makes the repeat custom.
		((EditText) d.findViewById(R.id.repeat_interval)).setText("");
		((CheckBox) d.findViewById(R.id.repeat_based_on)).setChecked(true);
		d.findViewById(R.id.repeat_ok).performClick();
		assertEquals("Every 1 Month(s)", e.repeatButton.getText().toString());

		// The repeat button reopens the same dialog object, so d still refers to it. Unit position
		// 1 is weeks, saved as frequency 2, interval 3, based_on 1 and custom_frequency 1, and
		// once the repeat is custom the spinner is hidden.
		e.repeatButton.performClick();
		((EditText) d.findViewById(R.id.repeat_interval)).setText("3");
		((Spinner) d.findViewById(R.id.repeat_unit)).setSelection(1);
		d.findViewById(R.id.repeat_ok).performClick();
		assertEquals("Every 3 Week(s)", e.repeatButton.getText().toString());
		assertEquals(View.GONE, e.repeatSpinner.getVisibility());
		close(c, R.id.save_button);
		assertEquals("2|3|1|1", fields(uri, null, "frequency", "interval", "based_on", "custom_frequency"));
	}

	@Test
	public void reminderTextFollowsSpinnerAndSeekBarWhichWinsOnceMoved() throws Exception {
		Uri uri = TestSupport.insert(ToDoColumns.contentUri, "title", "Call", "startdate", START, "enddate",
				START + 3600000L);
		ActivityController<ToDoQEditor> c = open(Intent.ACTION_EDIT, uri);
		ToDoQEditor e = c.get();
		spinner(e, R.id.reminder_spinner).setSelection(3);
		TestSupport.settle();
		assertEquals("Remind me at 05/10/2030 09:45 AM", e.reminderText.getText().toString());
		spinner(e, R.id.reminder_spinner).setSelection(0);
		TestSupport.settle();
		assertEquals("Remind me", e.reminderText.getText().toString());
		((SeekBar) e.findViewById(R.id.reminder_seekbar)).setProgress(90);
		assertEquals("Remind me at 05/10/2030 08:30 AM", e.reminderText.getText().toString());
		spinner(e, R.id.reminder_spinner).setSelection(3);
		close(c, R.id.save_button);
		assertEquals(String.valueOf(START - 90 * 60000L), fields(uri, null, "reminderdate"));
	}

	@Test
	public void allDayHidesTheTimeButtonsAndIsStored() {
		ActivityController<ToDoQEditor> c = open(Intent.ACTION_INSERT, ToDoColumns.contentUri);
		ToDoQEditor e = c.get();
		Uri uri = rowOf(c);
		e.findViewById(R.id.all_day).performClick();
		assertEquals(View.GONE, e.findViewById(R.id.start_time).getVisibility());
		assertEquals(View.GONE, e.findViewById(R.id.end_time).getVisibility());
		close(c, R.id.save_button);
		assertEquals("1", fields(uri, null, "all_day"));
	}

	@Test
	public void calendarTaskKeepsItsReminderAsTheEventsAlert() throws Exception {
		Robolectric.setupContentProvider(standins.CalendarProvider.class, "com.android.calendar");
		Uri uri = TestSupport.insert(ToDoColumns.contentUri, "title", "Meeting", "startdate", START, "enddate",
				START + 3600000L, "calendar_id", 1, "event_id", 7);
		Uri alerts = Uri.parse("content://com.android.calendar/calendar_alerts");
		ActivityController<ToDoQEditor> c = open(Intent.ACTION_EDIT, uri);
		spinner(c.get(), R.id.reminder_spinner).setSelection(3);
		close(c, R.id.save_button);
		assertEquals("7|" + START + "|" + (START - 15 * 60000L) + "|15",
				fields(alerts, null, "event_id", "begin", "alarmTime", "minutes"));

		c = open(Intent.ACTION_EDIT, uri);
		spinner(c.get(), R.id.reminder_spinner).setSelection(0);
		close(c, R.id.save_button);
		assertEquals("", fields(alerts, null, "event_id"));
	}
}
