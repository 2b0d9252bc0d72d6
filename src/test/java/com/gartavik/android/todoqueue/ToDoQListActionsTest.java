package com.gartavik.android.todoqueue;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The task list's actions, driven through its check boxes, menus and dialogs.
 */
@RunWith(AppTestRunner.class)
public class ToDoQListActionsTest {
	/**
	 * One day in milliseconds, 24 × 60 × 60 × 1000.
	 */
	private static final long DAY = 86400000L;
	/**
	 * Read once per test instance, so every time in a test is offset from the same moment.
	 */
	private final long now = System.currentTimeMillis();

	private static ToDoQList start() throws Exception {
		// visible() attaches the activity's window so the list lays its rows out as child views,
		// which position() walks.
		ToDoQList list = Robolectric.buildActivity(ToDoQList.class).setup().visible().get();
		TestSupport.settle();
		return list;
	}

	/** Lets the row animations run to their end. */
	private static void animate() throws Exception {
		// One second of main-looper time runs, so delayed work the animations posted is done
		// before the list is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		TestSupport.settle();
	}

	private static int position(ToDoQList list, String title) {
		ListView lv = list.getListView();
		for (int i = 0; i < lv.getChildCount(); i++) {
			// endsWith allows text before the title in the row's text1. The child index is
			// returned, and contextItem also uses it as the adapter position.
			if (((TextView) lv.getChildAt(i).findViewById(android.R.id.text1)).getText().toString().endsWith(title)) {
				return i;
			}
		}
		throw new AssertionError(title + " not listed");
	}

	private static void contextItem(ToDoQList list, int id, String title) {
		int i = position(list, title);
		ListView lv = list.getListView();
		// The info carries the row's view, position and adapter id, which is how
		// onContextItemSelected learns which task the item is for; the anonymous RoboMenuItem
		// hands it back from getMenuInfo.
		final ContextMenu.ContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(lv.getChildAt(i), i,
				lv.getAdapter().getItemId(i));
		list.onContextItemSelected(new RoboMenuItem(id) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return info;
			}
		});
	}

	private static void press(int button) {
		// Answers whichever AlertDialog was shown last.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
	}

	/** The values of the task titled title. */
	private static String[] row(ToDoQList list, String title, String... columns) {
		// Finds the _id of the first task with that title and reads through its row Uri; a title
		// with no row fails at getString, so the task must exist.
		Cursor c = list.getContentResolver().query(ToDoColumns.contentUri, new String[] { "_id" }, "title = ?",
				new String[] { title }, null);
		c.moveToFirst();
		Uri uri = Uri.withAppendedPath(ToDoColumns.contentUri, c.getString(0));
		c.close();
		return row(uri, columns);
	}

	/** The row's values, or null when it is gone. */
	private static String[] row(Uri uri, String... columns) {
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, columns, null, null, null);
		String[] values = null;
		// Only the first row is read; an empty cursor leaves values null.
		if (c.moveToFirst()) {
			values = new String[columns.length];
			for (int i = 0; i < columns.length; i++) {
				values[i] = c.getString(i);
			}
		}
		c.close();
		return values;
	}

	private static int count(Uri uri, String where, String arg) {
		// A null projection asks for every column; only the row count is used.
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, where,
				new String[] { arg }, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	private static ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
	}

	@Test
	public void checkBoxCompletesRepeatsDeletesOrCancels() throws Exception {
		// Tomorrow at the current time of day with the milliseconds cleared.
		long start = new DateTime(now + DAY).withMillisOfSecond(0).getMillis();
		Uri once = TestSupport.insert(ToDoColumns.contentUri, "title", "Once", "enddate", start, "alarm", "Time");
		// Only Once has its alarms set here, so once it is completed no alarm is left.
		ToDoQList.setAlarms(RuntimeEnvironment.getApplication(), once);
		Uri weekly = TestSupport.insert(ToDoColumns.contentUri, "title", "Weekly", "frequency", 2, "interval", 2,
				"based_on", 0, "startdate", start, "enddate", start + 3600000L, "reminderdate", start - 3600000L,
				"alarm", "Time");
		Uri gone = TestSupport.insert(ToDoColumns.contentUri, "title", "Gone");
		Uri kept = TestSupport.insert(ToDoColumns.contentUri, "title", "Kept");
		ToDoQList list = start();
		ListView lv = list.getListView();

		lv.getChildAt(position(list, "Once")).findViewById(R.id.check1).performClick();
		press(DialogInterface.BUTTON_POSITIVE);
		animate();
		assertArrayEquals(new String[] { "Completed", "C" }, row(once, "status", "lifecycle"));
		// Four rows less the completed one, since completed tasks stay unlisted until
		// show_completed is pressed.
		assertEquals(3, lv.getAdapter().getCount());
		assertEquals(0, alarms().getScheduledAlarms().size());

		lv.getChildAt(position(list, "Weekly")).findViewById(R.id.check1).performClick();
		press(DialogInterface.BUTTON_POSITIVE);
		animate();
		// frequency 2 with interval 2 moves start, end and reminder two weeks on, each keeping its
		// one-hour offset, and status stays null.
		long next = new DateTime(start).plusWeeks(2).getMillis();
		assertArrayEquals(new String[] { null, "" + next, "" + (next + 3600000L), "" + (next - 3600000L) },
				row(weekly, "status", "startdate", "enddate", "reminderdate"));
		// Completing Weekly sets its two alarms: the reminder at next minus an hour first, then
		// the end at next plus an hour.
		assertEquals(2, alarms().getScheduledAlarms().size());
		assertEquals(next - 3600000L, alarms().getScheduledAlarms().get(0).triggerAtTime);
		assertEquals(next + 3600000L, alarms().getScheduledAlarms().get(1).triggerAtTime);

		lv.getChildAt(position(list, "Gone")).findViewById(R.id.check1).performClick();
		press(DialogInterface.BUTTON_NEUTRAL);
		TestSupport.settle();
		// BUTTON_NEUTRAL deletes the row, so row() returns null.
		assertNull(row(gone, "_id"));

		CheckBox box = (CheckBox) lv.getChildAt(position(list, "Kept")).findViewById(R.id.check1);
		box.performClick();
		press(DialogInterface.BUTTON_NEGATIVE);
		TestSupport.settle();
		// BUTTON_NEGATIVE unchecks the box and stores nothing; the list keeps Weekly and Kept.
		assertFalse(box.isChecked());
		assertNull(row(kept, "status")[0]);
		assertEquals(2, lv.getAdapter().getCount());

		// With completed tasks shown, clicking Once's box reopens it without a dialog: status null
		// and lifecycle N.
		list.findViewById(R.id.show_completed).performClick();
		TestSupport.settle();
		lv.getChildAt(position(list, "Once")).findViewById(R.id.check1).performClick();
		assertArrayEquals(new String[] { null, "N" }, row(once, "status", "lifecycle"));
	}

	@Test
	public void contextMenuDeletesTaskAlarmsAndLocations() throws Exception {
		// The task has a location, a Time alarm, an end tomorrow and a reminder half a day away;
		// setAlarms gives it one AlarmsContract row and two scheduled alarms.
		Uri task = TestSupport.insert(ToDoColumns.contentUri, "title", "Gym visit", "location", "Gym", "alarm", "Time",
				"enddate", now + DAY, "reminderdate", now + DAY / 2);
		Uri other = TestSupport.insert(ToDoColumns.contentUri, "title", "Other", "location", "Home");
		TestSupport.insert(LocationsContract.CONTENT_URI, "location", "Gym");
		TestSupport.insert(LocationsContract.CONTENT_URI, "location", "Home");
		ToDoQList.setAlarms(RuntimeEnvironment.getApplication(), task);
		String id = task.getLastPathSegment();
		ToDoQList list = start();

		contextItem(list, ToDoQList.CONTEXT_DELETE_LOCATIONS, "Gym visit");
		// Declining the delete keeps the task, its alarm row and both scheduled alarms.
		press(DialogInterface.BUTTON_NEGATIVE);
		animate();
		assertNotNull(row(task, "_id"));
		assertEquals(1, count(AlarmsContract.CONTENT_URI, "todo_id = ?", id));
		assertEquals(2, alarms().getScheduledAlarms().size());

		contextItem(list, ToDoQList.CONTEXT_DELETE_LOCATIONS, "Gym visit");
		// Confirming removes the task, its alarm row, both scheduled alarms and the Gym location
		// row, but not the Home location used by another task.
		press(DialogInterface.BUTTON_POSITIVE);
		animate();
		assertNull(row(task, "_id"));
		assertEquals(0, count(AlarmsContract.CONTENT_URI, "todo_id = ?", id));
		assertEquals(0, alarms().getScheduledAlarms().size());
		assertEquals(0, count(LocationsContract.CONTENT_URI, "location = ?", "Gym"));
		assertEquals(1, count(LocationsContract.CONTENT_URI, "location = ?", "Home"));
		assertEquals("Deleted 1 locations.", ShadowToast.getTextOfLatestToast());

		// Plain delete removes the task but leaves its Home location row.
		contextItem(list, ToDoQList.CONTEXT_DELETE, "Other");
		press(DialogInterface.BUTTON_POSITIVE);
		animate();
		assertNull(row(other, "_id"));
		assertEquals(1, count(LocationsContract.CONTENT_URI, "location = ?", "Home"));
	}

	@Test
	public void categoryDialogSavesAndClears() throws Exception {
		Uri task = TestSupport.insert(ToDoColumns.contentUri, "title", "Sort me");
		ToDoQList list = start();

		// Category position 2 is C and number position 2 is subcategory 3; Clear stores an empty
		// category and subcategory 0.
		contextItem(list, ToDoQList.CONTEXT_CATEGORY, "Sort me");
		Dialog dialog = ShadowDialog.getLatestDialog();
		((Spinner) dialog.findViewById(R.id.category_spinner)).setSelection(2);
		((Spinner) dialog.findViewById(R.id.number_spinner)).setSelection(2);
		TestSupport.settle();
		dialog.findViewById(R.id.category_save).performClick();
		assertArrayEquals(new String[] { "C", "3" }, row(task, "category", "subcategory"));

		contextItem(list, ToDoQList.CONTEXT_CATEGORY, "Sort me");
		ShadowDialog.getLatestDialog().findViewById(R.id.category_clear).performClick();
		assertArrayEquals(new String[] { "", "0" }, row(task, "category", "subcategory"));
	}

	@Test
	public void sendMailsOrTextsAndRemembers() throws Exception {
		TestSupport.insert(ToDoColumns.contentUri, "title", "Call Bob", "todo", "About the car", "location", "Work");
		ToDoQList list = start();

		// The first send goes by mail: ACTION_SEND with the address in EXTRA_EMAIL, the title as
		// subject and the notes in the text.
		contextItem(list, ToDoQList.CONTEXT_SEND, "Call Bob");
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText address = (EditText) dialog.findViewById(R.id.send_address);
		address.setText("bob@example.com");
		dialog.findViewById(R.id.send_ok).performClick();
		Intent mail = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("bob@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("Call Bob", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("About the car"));

		// The same dialog object comes back on each open, so address and sms still refer to it,
		// and the last address is filled in again.
		contextItem(list, ToDoQList.CONTEXT_SEND, "Call Bob");
		assertEquals("bob@example.com", address.getText().toString());
		CheckBox sms = (CheckBox) dialog.findViewById(R.id.send_sms);
		// Checking SMS changes the prompt and the input type to phone; OK then starts
		// ACTION_SENDTO to smsto: with the title in sms_body.
		sms.performClick();
		assertEquals("Enter phone number to send SMS",
				((TextView) dialog.findViewById(R.id.send_prompt)).getText().toString());
		assertEquals(android.text.InputType.TYPE_CLASS_PHONE, address.getInputType());
		address.setText("5551234");
		dialog.findViewById(R.id.send_ok).performClick();
		Intent text = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, text.getAction());
		assertEquals("smsto:5551234", text.getDataString());
		assertTrue(text.getStringExtra("sms_body").contains("Call Bob"));

		// The box is still checked from the SMS send, so the number is shown; unchecking it brings
		// back the mail address and the email input type, so each mode keeps its own last address.
		contextItem(list, ToDoQList.CONTEXT_SEND, "Call Bob");
		assertEquals("5551234", address.getText().toString());
		sms.performClick();
		assertEquals("bob@example.com", address.getText().toString());
		assertEquals(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
				address.getInputType());
	}
	@Test
	public void calendarImportsUpcomingOrAllEventsOnce() throws Exception {
		Robolectric.setupContentProvider(standins.CalendarProvider.class, "com.android.calendar");
		Uri calendars = Uri.parse("content://com.android.calendar/calendars");
		Uri events = Uri.parse("content://com.android.calendar/events");
		// Work holds a future timed event and a past all-day one; Home holds one future event.
		String work = TestSupport.insert(calendars, "calendar_displayName", "Work").getLastPathSegment();
		String home = TestSupport.insert(calendars, "calendar_displayName", "Home").getLastPathSegment();
		TestSupport.insert(events, "calendar_id", work, "title", "Review", "description", "Q3 plans", "eventLocation",
				"Office", "dtstart", now + DAY, "dtend", now + DAY + 3600000L, "allDay", 0);
		TestSupport.insert(events, "calendar_id", work, "title", "Old review", "dtstart", now - 2 * DAY, "dtend",
				now - 2 * DAY, "allDay", 1);
		TestSupport.insert(events, "calendar_id", home, "title", "Dentist", "dtstart", now + DAY, "dtend", now + DAY,
				"allDay", 0);
		ToDoQList list = start();

		shadowOf(list).clickMenuItem(ToDoQList.MENU_IMPORT_CALENDAR);
		Dialog dialog = ShadowDialog.getLatestDialog();
		Spinner spinner = (Spinner) dialog.findViewById(R.id.calendarSpinner);
		assertEquals("Home", spinner.getItemAtPosition(0));
		spinner.setSelection(1);
		dialog.findViewById(R.id.calendar_ok).performClick();
		assertEquals("Imported 1 events.", ShadowToast.getTextOfLatestToast());
		assertArrayEquals(new String[] { "Q3 plans", "Office", work, "0" },
				row(list, "Review", "todo", "location", "calendar_id", "all_day"));

		// Importing again with past entries adds only Old review: Review is not imported twice and
		// Dentist is in the other calendar. The spinner and check box are those of the same dialog
		// object.
		shadowOf(list).clickMenuItem(ToDoQList.MENU_IMPORT_CALENDAR);
		spinner.setSelection(1);
		((CheckBox) dialog.findViewById(R.id.past_entries)).setChecked(true);
		dialog.findViewById(R.id.calendar_ok).performClick();
		assertEquals("Imported 1 events.", ShadowToast.getTextOfLatestToast());
		TestSupport.settle();
		// The title is the app name followed by a count in brackets, two here for the two imported
		// tasks.
		assertEquals(list.getString(R.string.app_name) + " (2)", list.getTitle().toString());
		assertEquals(1, count(ToDoColumns.contentUri, "title = ?", "Review"));
		assertEquals(1, count(ToDoColumns.contentUri, "title = ?", "Old review"));
		assertEquals(0, count(ToDoColumns.contentUri, "title = ?", "Dentist"));

		// Refresh reads the calendar id stored under which_calendar, here Home, so Dentist is
		// added and the list shows all three tasks.
		PreferenceManager.getDefaultSharedPreferences(list).edit().putString("which_calendar", home).commit();
		shadowOf(list).clickMenuItem(ToDoQList.MENU_REFRESH_CALENDAR);
		TestSupport.settle();
		assertEquals(1, count(ToDoColumns.contentUri, "title = ?", "Dentist"));
		assertEquals(3, list.getListView().getAdapter().getCount());
	}

	@Test
	public void whereButtonListsThatLocationsTasks() throws Exception {
		TestSupport.insert(ToDoColumns.contentUri, "title", "Buy milk", "location", "Store");
		TestSupport.insert(ToDoColumns.contentUri, "title", "Pay rent", "location", "Home");
		ToDoQList list = start();

		list.findViewById(R.id.where_button).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.where_text)).setText("Store");
		// The where dialog narrows the list to tasks at the typed location; position() throws if
		// Buy milk is not among the rows shown.
		dialog.findViewById(R.id.where_ok).performClick();
		TestSupport.settle();
		assertEquals(1, list.getListView().getAdapter().getCount());
		position(list, "Buy milk");
	}

	@Test
	public void menuAndButtonsOpenTheOtherScreens() throws Exception {
		ToDoQList list = start();
		shadowOf(list).clickMenuItem(ToDoQList.MENU_ADD_TASK);
		Intent insert = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_INSERT, insert.getAction());
		assertEquals(ToDoColumns.contentUri, insert.getData());
		// items and screens are parallel arrays: each menu item must start the activity class at
		// the same index.
		int[] items = { ToDoQList.MENU_LOCATIONS, ToDoQList.MENU_MAP, ToDoQList.MENU_MANAGE_DATA,
				ToDoQList.MENU_SETTINGS, ToDoQList.MENU_HELP };
		Class<?>[] screens = { LocationsList.class, ToDoMap.class, ManageData.class, EditPreference.class,
				HelpAboutActivity.class };
		for (int i = 0; i < items.length; i++) {
			shadowOf(list).clickMenuItem(items[i]);
			assertEquals(screens[i].getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		}
		list.findViewById(R.id.map_button).performClick();
		assertEquals(ToDoMap.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		list.findViewById(R.id.settings_button).performClick();
		assertEquals(EditPreference.class.getName(),
				shadowOf(list).getNextStartedActivity().getComponent().getClassName());
	}
}
