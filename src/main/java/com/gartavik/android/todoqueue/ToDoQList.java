package com.gartavik.android.todoqueue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.api.services.tasks.model.Task;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.DateTimeUtils;
import org.joda.time.DateTimeZone;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

/**
 * The task list, started by the launcher. Without intent data it lists ToDoColumns.contentUri.
 */
public class ToDoQList extends ListActivity implements CompoundButton.OnCheckedChangeListener {

	/**
	 * TodoCursorAdapter reads these columns by index: 0 _id, 4 category, 5 subcategory,
	 * 6 contact_uri, 7 enddate, 9 all_day, 10 todo_icon, 11 status and 14 alarm.
	 */
	public static final String[] PROJECTION = new String[] {
		"_id", "title", "todo", "location", "category", "subcategory", "contact_uri", "enddate",
		"startdate", "all_day", "todo_icon", "status", "priority", "frequency", "alarm", "task_id",
		"task_list_id" };

	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog and onPrepareDialog; each must
	 * stay distinct.
	 */
	static final int DIALOG_COMPLETE = 1;
	static final int DIALOG_DELETE = 2;
	static final int DIALOG_DELETE_LOCATIONS = 3;
	static final int DIALOG_CATEGORY = 4;
	static final int DIALOG_SEND = 5;
	static final int DIALOG_CALENDAR = 6;
	static final int DIALOG_NEW_LIST = 7;
	static final int DIALOG_ACCOUNTS = 8;
	static final int DIALOG_WHERE = 9;
	static final int DIALOG_GOOGLE_ITEMS = 10;
	static final int DIALOG_LIST_SYNC = 11;
	static final int DIALOG_STOP_SYNC = 12;

	/**
	 * Options menu ids as offsets from Menu.FIRST; onCreateOptionsMenu puts local items in group
	 * 0, Google items in group 1 and app items in group 2.
	 */
	static final int MENU_ADD_TASK = Menu.FIRST;
	static final int MENU_LOCATIONS = Menu.FIRST + 1;
	static final int MENU_MAP = Menu.FIRST + 2;
	static final int MENU_IMPORT_CALENDAR = Menu.FIRST + 3;
	static final int MENU_REFRESH_CALENDAR = Menu.FIRST + 4;
	static final int MENU_GOOGLE_SYNC = Menu.FIRST + 5;
	static final int MENU_GOOGLE_PULL = Menu.FIRST + 6;
	static final int MENU_GOOGLE_PUSH = Menu.FIRST + 7;
	static final int MENU_GOOGLE_RELOAD = Menu.FIRST + 8;
	static final int MENU_GOOGLE_NEW_LIST = Menu.FIRST + 9;
	static final int MENU_MANAGE_DATA = Menu.FIRST + 10;
	static final int MENU_SETTINGS = Menu.FIRST + 11;
	static final int MENU_HELP = Menu.FIRST + 12;

	/**
	 * Context menu ids start 20 above Menu.FIRST, so they never equal an options id, whose offsets
	 * run only from 0 to 12.
	 */
	static final int CONTEXT_EDIT = Menu.FIRST + 20;
	static final int CONTEXT_DELETE = Menu.FIRST + 21;
	static final int CONTEXT_DELETE_LOCATIONS = Menu.FIRST + 22;
	static final int CONTEXT_CATEGORY = Menu.FIRST + 23;
	static final int CONTEXT_SEND = Menu.FIRST + 24;
	static final int CONTEXT_GOOGLE_ITEMS = Menu.FIRST + 25;
	static final int CONTEXT_GOOGLE_PUSH = Menu.FIRST + 26;
	static final int CONTEXT_GOOGLE_REMOVE = Menu.FIRST + 27;
	static final int CONTEXT_GOOGLE_SYNC_LIST = Menu.FIRST + 28;
	static final int CONTEXT_GOOGLE_STOP_SYNC = Menu.FIRST + 29;

	/**
	 * Labels of the number spinner; position p stands for subcategory p+1, which is why
	 * onPrepareDialog selects subcategory - 1.
	 */
	static final String[] SUBCATEGORIES = { "1", "2", "3", "4", "5", "6", "7", "8", "9" };

	/**
	 * Google action name that dispatchAction and syncTasks branch on; runGoogleAction sets it
	 * before any account or token step, because dispatch may happen later from a callback.
	 */
	String action;
	/**
	 * Token for Google Tasks requests; while it is null, runGoogleAction shows the accounts dialog
	 * instead of dispatching, and syncTasks replaces it once when a request is refused.
	 */
	String authToken;
	/**
	 * Google list and task ids that the Complete, Uncomplete, Delete and Update actions target;
	 * the context menu and the check-box handler overwrite them with the current row's values.
	 */
	String authListId;
	String authTaskId;
	/**
	 * Read only by syncCompletion: frequency 0 sends Complete, any other value sends an Update
	 * that carries dueMillis as the new due date.
	 */
	long dueMillis;
	int completedFrequency;
	/**
	 * Calendar id from preference "which_calendar"; it is read again when Refresh calendar is
	 * chosen.
	 */
	String calendarId;
	/**
	 * Calendar row ids, parallel to the names in the calendar spinner and refilled each time that
	 * dialog is prepared.
	 */
	long[] calendarIds;
	String category;
	/**
	 * Category letters whose index equals the category spinner position.
	 */
	final String[] categoryKeys = { "A", "B", "C", "D", "E", "F" };
	int subcategory;
	CheckBox checkBox;
	/**
	 * One flag per itemsCursor row, in the same order; loadItems sets all of them to true.
	 */
	boolean[] checkedItems;
	/**
	 * Row whose check box changed last; the completion dialog's buttons act on it.
	 */
	Uri completeUri;
	int contextId;
	String contextLocation;
	String contextTaskId;
	String contextTaskListId;
	Uri deleteUri;
	/** The row the context menu was opened on; the delete animation plays on it. */
	View contextRow;
	/**
	 * Worker threads talk to the activity only through this handler: they post refreshRunnable and
	 * send empty message 0.
	 */
	final Handler handler = new ToDoQListHandler(this);
	TodoCursorAdapter listAdapter;
	/**
	 * Row count shown in the title by performRefresh.
	 */
	int listCount;
	/**
	 * Id of the local row that heads a new list; the INSERT branch of syncTasks appends it to the
	 * content URI.
	 */
	String newList;
	/**
	 * Task handed to ListItemUpdateThread for any action that dispatchAction does not name.
	 */
	Task pendingTask;
	ProgressDialog progressDialog;
	final Runnable refreshRunnable = new ToDoQListRefreshRunnable(this);
	Uri selectedUri;
	String sentAddress;
	String sentPhone;
	/**
	 * When false, the list query selects only rows whose status is null, so completed tasks are
	 * hidden.
	 */
	boolean showCompleted;
	/**
	 * Google tasks loaded by loadItems; the items dialog binds its check boxes to this cursor's
	 * "checked" column.
	 */
	JsonCursor itemsCursor;
	Cursor taskCursor;

	/**
	 * Reads the whole stream as a String.
	 */
	public static String readStream(InputStream in) throws IOException {
		// Copies 4096 bytes at a time until read returns -1, then decodes all bytes as UTF-8; the
		// stream is not closed here.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;) {
			out.write(buffer, 0, n);
		}
		return out.toString("UTF-8");
	}

	private static PendingIntent alarmSender(Context context, Uri todo, int requestCode) {
		Intent intent = new Intent(context, AlarmReceiver.class);
		intent.setData(todo);
		return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * Cancels the task's time alarm (request code id), reminder (id*2+1), snooze (id+2000) and
	 * proximity alert (id+1000, as LocationAlarmChecker adds it).
	 */
	static void cancelAlarms(Context context, Uri todo, int id) {
		// For id 7 the codes cancelled are 7, 15, 2007 and, for the proximity alert, 1008; extras
		// do not take part in matching, so bare intents are enough.
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(alarmSender(context, todo, id));
		alarmManager.cancel(alarmSender(context, todo, id * 2 + 1));
		alarmManager.cancel(alarmSender(context, todo, id + 2000));
		Intent proximateIntent = new Intent(context, LocationAlarmReceiver.class);
		proximateIntent.setData(ContentUris.withAppendedId(ToDoColumns.contentUri, id));
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		locationManager.removeProximityAlert(PendingIntent.getBroadcast(context, id + 1000, proximateIntent,
				PendingIntent.FLAG_UPDATE_CURRENT));
	}

	/**
	 * A task that does not repeat is marked Completed. A repeating one stays open and moves to its
	 * next start, counted from now when based_on is 1, else from its start; its end and reminder
	 * keep their distance to the start, and its alarms are set again.
	 */
	static void completeTask(Context context, Uri todo) {
		// When the row is missing, the method returns at once and sets no alarms; the finally
		// block still closes the cursor.
		Cursor c = context.getContentResolver().query(todo, new String[] { "frequency", "interval", "based_on",
				"startdate", "enddate", "reminderdate" }, null, null, null);
		try {
			if (!c.moveToFirst()) {
				return;
			}
			int frequency = c.getInt(0);
			// A stored interval of 0 counts as 1, so a repeating task always moves forward at
			// least one unit.
			int interval = c.getInt(1) == 0 ? 1 : c.getInt(1);
			long start = c.getLong(3);
			long end = c.getLong(4);
			long reminder = c.getLong(5);
			long now = System.currentTimeMillis();
			ContentValues values = new ContentValues();
			// A task that does not repeat returns from inside the try, which skips setAlarms at
			// the end; its old alarms are left as they were.
			if (frequency == 0) {
				values.put("status", "Completed");
				values.put("completed", now);
				values.put("lifecycle", "C");
				context.getContentResolver().update(todo, values, null, null);
				return;
			}
			// Repeats count from now when based_on is 1, else from the stored start; with weekly
			// frequency and interval 2, a start on a Monday at 09:00 moves to the Monday at 09:00
			// two weeks later.
			DateTime next = new DateTime(c.getInt(2) == 1 ? now : start);
			if (frequency == 1) {
				next = next.plusDays(interval);
			} else if (frequency == 2) {
				next = next.plusWeeks(interval);
			} else if (frequency == 3) {
				// Weekday repeats step one day at a time and skip days after FRIDAY; from a Friday
				// with interval 1 the loop passes Saturday and Sunday and stops on Monday, and
				// with interval 2 it stops on Tuesday.
				for (int i = 0; i < interval; i++) {
					do {
						next = next.plusDays(1);
					} while (next.getDayOfWeek() > DateTimeConstants.FRIDAY);
				}
			} else if (frequency == 4) {
				next = next.plusMonths(interval);
			} else {
				next = next.plusYears(interval);
			}
			// The end and reminder move by the same shift as the start, so their distance to the
			// start is kept; for example a 60-minute task keeps its end 60 minutes after the new
			// start.
			long shift = next.getMillis() - start;
			values.put("startdate", next.getMillis());
			// Only positive dates are shifted; 0 means the task has no end or reminder, so none is
			// invented.
			if (end > 0) {
				values.put("enddate", end + shift);
				// end_day_julian is kept in step with the shifted end, stored as the decimal text
				// of its Julian day number.
				values.put("end_day_julian", String.valueOf(DateTimeUtils.toJulianDayNumber(end + shift)));
			}
			if (reminder > 0) {
				values.put("reminderdate", reminder + shift);
			}
			context.getContentResolver().update(todo, values, null, null);
		} finally {
			c.close();
		}
		// Runs after the update so setAlarms reads the new dates from the provider.
		setAlarms(context, todo);
	}

	/**
	 * Sets the task's alarms from its alarm type: a Time kind at its end date, a reminder at its
	 * reminder date, and a location kind asks LocationService to watch the position. The request
	 * codes are kept in the alarms table.
	 */
	static void setAlarms(Context context, Uri todo) {
		Cursor c = context.getContentResolver().query(todo, new String[] { "_id", "title", "enddate",
				"reminderdate", "alarm", "notification", "location" }, null, null, null);
		try {
			if (!c.moveToFirst()) {
				return;
			}
			int id = c.getInt(0);
			String alarm = c.getString(4);
			// Alarm kinds are recognized by prefix and suffix: one starting with "Time" gets a
			// time alarm, one ending with "Location" gets location watching, and a value matching
			// both gets both.
			boolean locationKind = alarm != null && alarm.endsWith("Location");
			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			ContentValues alarms = new ContentValues();
			// Base intent holding the shared extras; each alarm sends its own copy, so the
			// reminder flag added to one copy never reaches the time alarm.
			Intent task = new Intent(context, AlarmReceiver.class).setData(todo)
					.putExtra("com.example.todoqueue.todo.title", c.getString(1))
					.putExtra("com.example.todoqueue.todo.id", id)
					.putExtra("com.example.todoqueue.todo.notification", c.getString(5));
			if (alarm != null && alarm.startsWith("Time")) {
				Intent intent = new Intent(task);
				if (locationKind) {
					intent.putExtra("com.example.todoqueue.todo.location", c.getString(6));
				}
				// The time alarm fires at enddate under request code id, the first code that
				// cancelAlarms cancels.
				alarmManager.set(AlarmManager.RTC_WAKEUP, c.getLong(2),
						PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT));
				alarms.put("time_alarmid", id);
			}
			// A reminder is set for any positive reminderdate, whatever the alarm kind, under the
			// odd code id*2+1 (15 for id 7), which cannot equal the id code of another task.
			if (c.getLong(3) > 0) {
				Intent intent = new Intent(task).putExtra("com.example.todoqueue.todo.reminder", true);
				alarmManager.set(AlarmManager.RTC_WAKEUP, c.getLong(3),
						PendingIntent.getBroadcast(context, id * 2 + 1, intent, PendingIntent.FLAG_UPDATE_CURRENT));
				alarms.put("reminder_alarm_id", id * 2 + 1);
			}
			if (locationKind) {
				// No alarm is set for a location kind here; LocationService is asked for updates,
				// and id+1000 is recorded as the proximity request code.
				context.startService(new Intent(context, LocationService.class).putExtra(
						LocationService.EXTRA_COMMAND, LocationService.CMD_REQUEST_UPDATES_NOW));
				alarms.put("location_alarmid", id + 1000);
			}
			context.getContentResolver().delete(AlarmsContract.CONTENT_URI, "todo_id = ?",
					new String[] { String.valueOf(id) });
			if (alarms.size() > 0) {
				alarms.put("todo_id", id);
				context.getContentResolver().insert(AlarmsContract.CONTENT_URI, alarms);
			}
		} finally {
			c.close();
		}
	}

	/**
	 * One request to Google Tasks at the preference "tasks_api_url". Returns the answer, an empty
	 * object when there is none, or null when the token is refused (401).
	 */
	static JSONObject googleTasks(Context context, String method, String path, JSONObject body, String token)
			throws IOException, JSONException {
		// The base URL comes from a preference with a built-in default, and path is appended to it
		// as is.
		String base = PreferenceManager.getDefaultSharedPreferences(context).getString("tasks_api_url",
				"https://www.googleapis.com/tasks/v1");
		HttpURLConnection connection = (HttpURLConnection) new URL(base + path).openConnection();
		try {
			connection.setRequestMethod(method);
			connection.setRequestProperty("Authorization", "Bearer " + token);
			// A body is written only when one is given; GET and DELETE calls pass null and send
			// nothing.
			if (body != null) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/json");
				OutputStream out = connection.getOutputStream();
				out.write(body.toString().getBytes("UTF-8"));
				out.close();
			}
			int code = connection.getResponseCode();
			// A 401 gives null instead of throwing; callers take null to mean the token was
			// refused, which starts their token replacement.
			if (code == HttpURLConnection.HTTP_UNAUTHORIZED) {
				return null;
			}
			// Any other code outside 200 to 299 throws; 404, for example, gives 404 / 100 = 4,
			// which is not 2.
			if (code / 100 != 2) {
				throw new IOException(method + " " + path + ": HTTP " + code);
			}
			String answer = readStream(connection.getInputStream());
			// A blank success body, as a DELETE returns, becomes an empty object, so any non-null
			// result means the request succeeded.
			return answer.trim().length() == 0 ? new JSONObject() : new JSONObject(answer);
		} finally {
			// The connection is released in finally, also when a status throws or the body fails
			// to parse.
			connection.disconnect();
		}
	}

	/**
	 * Sends the row as a Google task: POST a new one to its task_list_id (else the preference
	 * "which_task_list"), or PUT the one named by its task_id; the ids are stored back. Returns
	 * false when the token is refused.
	 */
	static boolean pushTask(Context context, Uri todo, String token) throws IOException, JSONException {
		Cursor c = context.getContentResolver().query(todo, new String[] { "title", "todo", "status", "enddate",
				"task_id", "task_list_id" }, null, null, null);
		JSONObject task = new JSONObject();
		String taskId;
		String listId;
		try {
			// A missing row returns true, meaning nothing to push, so it is never taken as a
			// refused token.
			if (!c.moveToFirst()) {
				return true;
			}
			task.put("title", c.getString(0));
			task.put("notes", c.getString(1));
			// Local status "Completed" maps to Google's "completed"; every other value, null
			// included, maps to "needsAction".
			task.put("status", "Completed".equals(c.getString(2)) ? "completed" : "needsAction");
			if (c.getLong(3) > 0) {
				task.put("due", rfc3339(c.getLong(3)));
			}
			taskId = c.getString(4);
			// The row's own list wins; the "which_task_list" preference is used only when
			// task_list_id is null.
			listId = c.isNull(5) ? PreferenceManager.getDefaultSharedPreferences(context).getString(
					"which_task_list", null) : c.getString(5);
		} finally {
			c.close();
		}
		JSONObject answer;
		// A row without task_id is created on Google with POST; a linked row is replaced with PUT,
		// and its id is put in the body as well.
		if (taskId == null) {
			answer = googleTasks(context, "POST", "/lists/" + listId + "/tasks", task, token);
		} else {
			task.put("id", taskId);
			answer = googleTasks(context, "PUT", "/lists/" + listId + "/tasks/" + taskId, task, token);
		}
		if (answer == null) {
			return false;
		}
		ContentValues values = new ContentValues();
		// Storing the returned id and the list makes later pushes of this row take the PUT branch.
		values.put("task_id", answer.getString("id"));
		values.put("task_list_id", listId);
		context.getContentResolver().update(todo, values, null, null);
		return true;
	}

	/**
	 * Pushes the task with a token of the chosen account; a refused token is invalidated and false
	 * returned.
	 */
	static boolean pushTask(Context context, Uri todo) throws Exception {
		AccountManager manager = AccountManager.get(context);
		// blockingGetAuthToken waits for the account service and must not run on the main thread;
		// the last argument asks for a notification when the user must sign in.
		String token = manager.blockingGetAuthToken(googleAccount(context), "Manage your tasks", true);
		if (pushTask(context, todo, token)) {
			return true;
		}
		// Invalidating the refused token makes the next token request fetch a fresh one rather
		// than the cached one.
		manager.invalidateAuthToken("com.google", token);
		return false;
	}

	/**
	 * A task's changed fields: reads the task and writes it back whole, since PUT replaces it.
	 */
	private JSONObject updateTask(String listId, String taskId, JSONObject changes) throws IOException,
			JSONException {
		// GET then PUT; a refusal at either step returns null, so callers see a refusal the same
		// way as with googleTasks.
		String path = "/lists/" + listId + "/tasks/" + taskId;
		JSONObject task = googleTasks(this, "GET", path, null, authToken);
		if (task == null) {
			return null;
		}
		// Each changed key overwrites the fetched field, and fields not in changes go back
		// unchanged, so the PUT does not clear them.
		for (Iterator<String> keys = changes.keys(); keys.hasNext();) {
			String key = keys.next();
			task.put(key, changes.get(key));
		}
		return googleTasks(this, "PUT", path, task, authToken);
	}

	/**
	 * An answer without "items", as an empty list gives, becomes an empty array so loops run zero
	 * times.
	 */
	private static JSONArray items(JSONObject answer) throws JSONException {
		return answer.has("items") ? answer.getJSONArray("items") : new JSONArray();
	}

	/**
	 * The preference is a comma-separated id list; with the default "" the split yields one empty
	 * string, which the length check drops.
	 */
	private ArrayList<String> syncedLists() {
		ArrayList<String> ids = new ArrayList<String>();
		for (String id : PreferenceManager.getDefaultSharedPreferences(this).getString("syncedLists", "").split(",")) {
			if (id.length() > 0) {
				ids.add(id);
			}
		}
		return ids;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// TraceStarter is called before anything else in setup.
		TraceStarter.startTracing(getApplicationContext());

		// Started as the MAIN activity there is no data, so list the todos provider.
		Intent intent = getIntent();
		// A launcher start carries no data, so the provider's base URI is filled in; later row
		// URIs are built from this intent data.
		if (intent.getData() == null) {
			intent.setData(ToDoColumns.contentUri);
		}
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		showCompleted = settings.getBoolean("showCompletedTasks", false);
		calendarId = settings.getString("which_calendar", null);

		setContentView(R.layout.todo_list);
		getListView().setOnCreateContextMenuListener(this);

		// managedQuery lets the activity handle the cursor's lifecycle; the selection hides
		// completed rows unless showCompleted is set.
		taskCursor = managedQuery(intent.getData(), PROJECTION, showCompleted ? null : "status is null",
				null, getSortOrder());
		// The "alarm" column is bound to three image views and "_id" to the check box, whose tag
		// onCheckedChanged reads as the row id.
		listAdapter = new TodoCursorAdapter(this, R.layout.todo_list_item, taskCursor,
				new String[] { "title", "todo", "location", "alarm", "alarm", "alarm", "_id" },
				new int[] { android.R.id.text1, android.R.id.text2, R.id.icon, R.id.imageView1,
						R.id.imageView2, R.id.imageView3, R.id.check1 });
		// In check mode, the adapter reports check-box changes to this activity's
		// onCheckedChanged.
		listAdapter.checkMode = true;
		listAdapter.checkListener = this;
		listAdapter.setFilterQueryProvider(new TaskFilterQueryProvider(this));
		setListAdapter(listAdapter);
		// Count taken once here; performRefresh updates it after each requery.
		listCount = taskCursor.getCount();

		((EditText) findViewById(R.id.search_box)).addTextChangedListener(new ToDoQListSearchWatcher(this));
		findViewById(R.id.search_clear).setOnClickListener(new SearchClearListener(this));
		ImageButton star = (ImageButton) findViewById(R.id.show_completed);
		star.setImageResource(showCompleted ? android.R.drawable.btn_star_big_on
				: android.R.drawable.btn_star_big_off);
		star.setOnClickListener(new ToggleCompletedTasksClickListener(this));
		findViewById(R.id.settings_button).setOnClickListener(new OpenPreferencesClickListener(this));
		findViewById(R.id.map_button).setOnClickListener(new RefreshListClickListener(this));
		// The where button opens DIALOG_WHERE, whose OK button hands the typed text to
		// locationEntered.
		findViewById(R.id.where_button).setOnClickListener(new ShowDialog9ClickListener(this));

		// LocationService is started with CMD_START each time the list is created, and a
		// ListRebuildThread is started after it.
		startService(new Intent(this, LocationService.class).putExtra(LocationService.EXTRA_COMMAND,
				LocationService.CMD_START));
		new ListRebuildThread(this).start();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Row URIs are the intent data plus the row id, the same way the context menu builds them.
		startActivity(new Intent(Intent.ACTION_EDIT, ContentUris.withAppendedId(getIntent().getData(), id)));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_ADD_TASK, 0, R.string.menu_add_task).setIcon(android.R.drawable.ic_menu_add);
		menu.add(0, MENU_LOCATIONS, 0, R.string.menu_locations).setIcon(android.R.drawable.ic_menu_myplaces);
		menu.add(0, MENU_MAP, 0, R.string.menu_map).setIcon(android.R.drawable.ic_menu_mapmode);
		menu.add(0, MENU_IMPORT_CALENDAR, 0, R.string.menu_import_calendar);
		menu.add(0, MENU_REFRESH_CALENDAR, 0, R.string.menu_refresh_calendar);
		menu.add(1, MENU_GOOGLE_SYNC, 0, R.string.menu_google_sync);
		menu.add(1, MENU_GOOGLE_PULL, 0, R.string.menu_google_pull);
		menu.add(1, MENU_GOOGLE_PUSH, 0, R.string.menu_google_push);
		menu.add(1, MENU_GOOGLE_RELOAD, 0, R.string.menu_google_reload);
		menu.add(1, MENU_GOOGLE_NEW_LIST, 0, R.string.menu_google_new_list);
		menu.add(2, MENU_MANAGE_DATA, 0, R.string.menu_manage_data);
		menu.add(2, MENU_SETTINGS, 0, R.string.menu_settings).setIcon(android.R.drawable.ic_menu_preferences);
		menu.add(2, MENU_HELP, 0, R.string.menu_help).setIcon(android.R.drawable.ic_menu_help);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Google items go through runGoogleAction with an action name, so they all share the token
		// step.
		switch (item.getItemId()) {
		case MENU_ADD_TASK:
			startActivity(new Intent(Intent.ACTION_INSERT, getIntent().getData()));
			return true;
		case MENU_LOCATIONS:
			startActivity(new Intent(this, LocationsList.class));
			return true;
		case MENU_MAP:
			openMap();
			return true;
		case MENU_IMPORT_CALENDAR:
			showDialog(DIALOG_CALENDAR);
			return true;
		case MENU_REFRESH_CALENDAR:
			// The calendar may have been chosen in the settings since the list started.
			calendarId = PreferenceManager.getDefaultSharedPreferences(this).getString("which_calendar", null);
			new ListRefreshThread2(this).start();
			return true;
		case MENU_GOOGLE_SYNC:
			runGoogleAction(Intent.ACTION_SYNC);
			return true;
		case MENU_GOOGLE_PULL:
			runGoogleAction("Pull");
			return true;
		case MENU_GOOGLE_PUSH:
			runGoogleAction("Push");
			return true;
		case MENU_GOOGLE_RELOAD:
			runGoogleAction("Reload");
			return true;
		case MENU_GOOGLE_NEW_LIST:
			showDialog(DIALOG_NEW_LIST);
			return true;
		case MENU_MANAGE_DATA:
			startActivity(new Intent(this, ManageData.class));
			return true;
		case MENU_SETTINGS:
			startActivity(new Intent(this, EditPreference.class));
			return true;
		case MENU_HELP:
			startActivity(new Intent(this, HelpAboutActivity.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info;
		try {
			// Menus for views that are not adapter rows give no AdapterContextMenuInfo; no menu is
			// built for them.
			info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		} catch (ClassCastException e) {
			return;
		}
		// The adapter item is the list cursor moved to that row, so column 1 of PROJECTION, the
		// title, becomes the header.
		Cursor cursor = (Cursor) getListAdapter().getItem(info.position);
		if (cursor == null) {
			return;
		}
		menu.setHeaderTitle(cursor.getString(1));
		menu.add(0, CONTEXT_EDIT, 0, R.string.menu_edit);
		menu.add(0, CONTEXT_DELETE, 0, R.string.menu_delete);
		menu.add(0, CONTEXT_DELETE_LOCATIONS, 0, R.string.menu_delete_with_locations);
		menu.add(0, CONTEXT_CATEGORY, 0, R.string.category_label);
		menu.add(0, CONTEXT_SEND, 0, R.string.menu_send);
		menu.add(1, CONTEXT_GOOGLE_ITEMS, 0, R.string.menu_google_items);
		menu.add(1, CONTEXT_GOOGLE_PUSH, 0, R.string.menu_google_push_task);
		menu.add(1, CONTEXT_GOOGLE_REMOVE, 0, R.string.menu_google_remove);
		menu.add(1, CONTEXT_GOOGLE_SYNC_LIST, 0, R.string.menu_google_sync_list);
		menu.add(1, CONTEXT_GOOGLE_STOP_SYNC, 0, R.string.menu_google_stop_sync);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info;
		try {
			info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		} catch (ClassCastException e) {
			return false;
		}
		// All row fields are stored before the switch, so dialogs shown later and Google actions
		// run later act on this row.
		selectedUri = ContentUris.withAppendedId(getIntent().getData(), info.id);
		contextId = (int) info.id;
		contextRow = info.targetView;
		Cursor c = getContentResolver().query(selectedUri, new String[] { "location", "category", "subcategory",
				"task_list_id", "task_id", "title", "todo", "status", "enddate" }, null, null, null);
		try {
			// Returns false when the row is gone, for example when it was deleted after the menu
			// opened.
			if (!c.moveToFirst()) {
				return false;
			}
			contextLocation = c.getString(0);
			category = c.getString(1);
			subcategory = c.getInt(2);
			// Chained assignments make the Google target ids this row's ones, replacing any left
			// from an earlier action.
			contextTaskListId = authListId = c.getString(3);
			contextTaskId = authTaskId = c.getString(4);
			switch (item.getItemId()) {
			case CONTEXT_EDIT:
				startActivity(new Intent(Intent.ACTION_EDIT, selectedUri));
				return true;
			case CONTEXT_DELETE:
				deleteUri = selectedUri;
				showDialog(DIALOG_DELETE);
				return true;
			case CONTEXT_DELETE_LOCATIONS:
				deleteUri = selectedUri;
				showDialog(DIALOG_DELETE_LOCATIONS);
				return true;
			case CONTEXT_CATEGORY:
				showDialog(DIALOG_CATEGORY);
				return true;
			case CONTEXT_SEND:
				showDialog(DIALOG_SEND);
				return true;
			case CONTEXT_GOOGLE_ITEMS:
				runGoogleAction("Load");
				return true;
			case CONTEXT_GOOGLE_PUSH:
				// Any non-null local status is sent as "completed"; due is set only for a positive
				// enddate, and "Update" falls to the default branch of dispatchAction.
				pendingTask = new Task();
				pendingTask.setId(authTaskId);
				pendingTask.setTitle(c.getString(5));
				pendingTask.setNotes(c.getString(6));
				pendingTask.setStatus(c.getString(7) == null ? "needsAction" : "completed");
				pendingTask.setDue(c.getLong(8) > 0 ? rfc3339(c.getLong(8)) : null);
				runGoogleAction("Update");
				return true;
			case CONTEXT_GOOGLE_REMOVE:
				runGoogleAction(Intent.ACTION_DELETE);
				return true;
			case CONTEXT_GOOGLE_SYNC_LIST:
				showDialog(DIALOG_LIST_SYNC);
				return true;
			case CONTEXT_GOOGLE_STOP_SYNC:
				showDialog(DIALOG_STOP_SYNC);
				return true;
			}
		} finally {
			c.close();
		}
		// Ids not handled by the switch go to the superclass after the cursor is closed.
		return super.onContextItemSelected(item);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// The activity builds each dialog once per id and reuses it; values that must be current
		// each time are set in onPrepareDialog.
		Dialog dialog;
		switch (id) {
		case DIALOG_COMPLETE:
			// Not cancelable, so the user must choose; Cancel goes to CheckBoxResetListener
			// instead of leaving the box checked.
			dialog = new AlertDialog.Builder(this).setMessage("Complete this task?").setCancelable(false)
					.setPositiveButton("Complete", new CompleteTaskClickListener(this))
					.setNeutralButton("Delete", new DeleteConfirmListener(this))
					.setNegativeButton("Cancel", new CheckBoxResetListener(this)).create();
			break;
		case DIALOG_DELETE:
			dialog = new AlertDialog.Builder(this).setMessage("Delete this task?").setCancelable(false)
					.setPositiveButton("Yes", new DeleteTaskClickListener(this, false))
					.setNegativeButton("No", new ListCancelListener(this)).create();
			break;
		case DIALOG_DELETE_LOCATIONS:
			dialog = new AlertDialog.Builder(this)
					.setMessage("Delete this task and the stored locations of its name?").setCancelable(false)
					.setPositiveButton("Yes", new DeleteTaskClickListener(this, true))
					.setNegativeButton("No", new ListCancelNegativeListener(this)).create();
			break;
		case DIALOG_CATEGORY:
			dialog = new Dialog(this);
			dialog.setContentView(R.layout.category_dialog);
			dialog.setTitle(R.string.category_label);
			Spinner categorySpinner = (Spinner) dialog.findViewById(R.id.category_spinner);
			// The category spinner shows the adapter's own letter labels and colors, in
			// categoryKeys order.
			categorySpinner.setAdapter(new IconSpinnerAdapter(this, listAdapter.letterLabels, listAdapter.letterColors));
			categorySpinner.setOnItemSelectedListener(new ToDoQListSpinnerListener(this));
			ArrayAdapter<String> numbers = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
					SUBCATEGORIES);
			numbers.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			Spinner numberSpinner = (Spinner) dialog.findViewById(R.id.number_spinner);
			numberSpinner.setAdapter(numbers);
			numberSpinner.setOnItemSelectedListener(new ToDoQListItemSelectListener(this));
			dialog.findViewById(R.id.category_save).setOnClickListener(new SaveCategoryListener(this, dialog));
			dialog.findViewById(R.id.category_clear).setOnClickListener(new ClearCategoryListener(this, dialog));
			dialog.findViewById(R.id.category_cancel).setOnClickListener(
					new DismissListDialogClickListener(this, dialog));
			break;
		case DIALOG_SEND:
			dialog = new Dialog(this);
			dialog.setContentView(R.layout.send_dialog);
			dialog.setTitle(R.string.menu_send);
			EditText address = (EditText) dialog.findViewById(R.id.send_address);
			CheckBox sms = (CheckBox) dialog.findViewById(R.id.send_sms);
			sms.setOnCheckedChangeListener(new SendToCheckedListener(this,
					(TextView) dialog.findViewById(R.id.send_prompt), address));
			dialog.findViewById(R.id.send_ok).setOnClickListener(new SaveDialogClickListener(this, address, sms, dialog));
			dialog.findViewById(R.id.send_cancel).setOnClickListener(new DismissListDialogClickListener2(this, dialog));
			break;
		case DIALOG_CALENDAR:
			dialog = new Dialog(this);
			dialog.setContentView(R.layout.calendar_dialog);
			dialog.setTitle(R.string.menu_import_calendar);
			dialog.findViewById(R.id.calendar_ok).setOnClickListener(new CalendarConfirmListener(this, dialog));
			dialog.findViewById(R.id.calendar_cancel).setOnClickListener(new DialogDismissListener(this, dialog));
			break;
		case DIALOG_NEW_LIST:
			dialog = new Dialog(this);
			dialog.setContentView(R.layout.new_list_dialog);
			dialog.setTitle(R.string.menu_google_new_list);
			dialog.findViewById(R.id.list_create).setOnClickListener(new CreateListClickListener(this,
					(EditText) dialog.findViewById(R.id.list_title), dialog));
			break;
		case DIALOG_ACCOUNTS:
			// The same accounts array feeds the names and the listener, so the chosen position
			// maps back to the right account.
			Account[] accounts = AccountManager.get(this).getAccountsByType("com.google");
			dialog = new AlertDialog.Builder(this).setTitle(R.string.google_account)
					.setItems(accountNames(accounts), new AccountPickListener(this, accounts)).create();
			break;
		case DIALOG_WHERE:
			dialog = new Dialog(this);
			dialog.setContentView(R.layout.where_dialog);
			dialog.setTitle(R.string.where);
			dialog.findViewById(R.id.where_ok).setOnClickListener(new ConfirmInputClickListener(this,
					(EditText) dialog.findViewById(R.id.where_text), dialog));
			break;
		case DIALOG_GOOGLE_ITEMS:
			// Check states come from the "checked" column of itemsCursor and titles from "title".
			dialog = new AlertDialog.Builder(this).setTitle(R.string.menu_google_items)
					.setMultiChoiceItems(itemsCursor, "checked", "title", new MultiChoiceListener(this))
					.setPositiveButton("Copy", new SelectedCountListener(this))
					.setNeutralButton("Select all", new SelectAllDialogListener(this))
					.setNegativeButton("None", new NoneAcceptedDialogListener(this)).create();
			break;
		case DIALOG_LIST_SYNC:
			dialog = new AlertDialog.Builder(this).setMessage("Sync this list with Google?")
					.setPositiveButton("Yes", new ListSyncOnListener(this))
					.setNegativeButton("No", new ListSyncOffNegativeListener(this)).create();
			break;
		case DIALOG_STOP_SYNC:
			dialog = new AlertDialog.Builder(this).setMessage("Stop syncing this list with Google?")
					.setPositiveButton("Yes", new ListSyncOffListener(this))
					.setNegativeButton("No", null).create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case DIALOG_CATEGORY:
			// The spinners show the task's category and number, and Save writes what they show.
			int index = Math.max(Arrays.asList(categoryKeys).indexOf(category), 0);
			category = categoryKeys[index];
			subcategory = Math.max(subcategory, 1);
			((Spinner) dialog.findViewById(R.id.category_spinner)).setSelection(index);
			((Spinner) dialog.findViewById(R.id.number_spinner)).setSelection(subcategory - 1);
			break;
		case DIALOG_SEND:
			// Prefills the last phone number when SMS is checked, else the last address, and shows
			// blank when none was sent.
			String last = ((CheckBox) dialog.findViewById(R.id.send_sms)).isChecked() ? sentPhone : sentAddress;
			((EditText) dialog.findViewById(R.id.send_address)).setText(last == null ? "" : last);
			break;
		case DIALOG_CALENDAR:
			// Calendars are listed by name ascending; ids go into calendarIds at the same index as
			// their names, so a spinner position finds its id.
			Cursor c = getContentResolver().query(Uri.parse(CalendarAlerts.getCalendarAuthority() + "/calendars"),
					new String[] { "_id", CalendarAlerts.getCalendarNameKey() }, null, null,
					CalendarAlerts.getCalendarNameKey() + " ASC");
			String[] names = new String[c.getCount()];
			calendarIds = new long[c.getCount()];
			// i advances with each successful moveToNext, which fills both arrays from index 0 to
			// count - 1.
			for (int i = 0; c.moveToNext(); i++) {
				calendarIds[i] = c.getLong(0);
				names[i] = c.getString(1);
			}
			c.close();
			ArrayAdapter<String> calendars = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
					names);
			calendars.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			((Spinner) dialog.findViewById(R.id.calendarSpinner)).setAdapter(calendars);
			break;
		default:
			super.onPrepareDialog(id, dialog);
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		checkBox = (CheckBox) buttonView;
		// The box's tag holds the row id as a Long, set by the adapter.
		completeUri = ContentUris.withAppendedId(getIntent().getData(), (Long) buttonView.getTag());
		// Checking does not change the row yet; the DIALOG_COMPLETE buttons decide.
		if (isChecked) {
			showDialog(DIALOG_COMPLETE);
			return;
		}
		// Unchecking a completed task (listed when showCompleted) opens it again.
		ContentValues values = new ContentValues();
		values.putNull("status");
		values.putNull("completed");
		values.put("lifecycle", "N");
		getContentResolver().update(completeUri, values, null, null);
		Cursor c = getContentResolver().query(completeUri, new String[] { "task_list_id", "task_id" }, null, null,
				null);
		// Only tasks linked to Google, with a non-null task_id, send Uncomplete; local-only tasks
		// are just reopened.
		if (c.moveToFirst() && c.getString(1) != null) {
			authListId = c.getString(0);
			authTaskId = c.getString(1);
			runGoogleAction("Uncomplete");
		}
		c.close();
		refreshList();
	}

	void completeTask(Uri todo) {
		completeTask(this, todo);
	}

	/**
	 * Deletes the task, its rows in the alarms table and its alarms.
	 */
	void deleteTask(Uri todo) {
		// The id is parsed before the row is deleted so the alarms can still be found; a last path
		// segment that is not a number throws NumberFormatException.
		int id = Integer.parseInt(todo.getLastPathSegment());
		getContentResolver().delete(todo, null, null);
		deleteAlarms(id);
		refreshList();
	}

	/**
	 * Deletes the alarms-table rows of task id and cancels its alarms.
	 */
	void deleteAlarms(int id) {
		// Removes the bookkeeping rows first, then cancels every alarm kind using the same codes
		// setAlarms and the proximity alert used.
		getContentResolver().delete(AlarmsContract.CONTENT_URI, "todo_id = ?", new String[] { String.valueOf(id) });
		cancelAlarms(this, ContentUris.withAppendedId(ToDoColumns.contentUri, id), id);
	}

	/**
	 * After a completion, tells Google of a synced task: one that does not repeat (completedFrequency
	 * 0) is completed there; a repeating one gets its new due date.
	 */
	void syncCompletion() {
		// Tasks without both Google ids have nothing to update there.
		if (authListId == null || authTaskId == null) {
			return;
		}
		if (completedFrequency == 0) {
			runGoogleAction("Complete");
		} else {
			pendingTask = new Task();
			pendingTask.setId(authTaskId);
			pendingTask.setDue(rfc3339(dueMillis));
			runGoogleAction("Update");
		}
	}

	/**
	 * Joda's toString gives an ISO 8601 time in UTC with milliseconds and a Z offset, the form
	 * sent as "due".
	 */
	private static String rfc3339(long millis) {
		return new DateTime(millis, DateTimeZone.UTC).toString();
	}

	void refreshList() {
		// Callers, worker threads included, post the runnable instead of requerying directly, so
		// performRefresh runs wherever handler delivers.
		handler.post(refreshRunnable);
	}

	void performRefresh() {
		// Requery happens only while the cursor is open; the title is still rebuilt from the last
		// known count, for example "name (12)".
		if (taskCursor != null && !taskCursor.isClosed()) {
			taskCursor.requery();
			listCount = taskCursor.getCount();
		}
		setTitle(getString(R.string.app_name) + " (" + listCount + ")");
	}

	String getSortOrder() {
		// A null sort order leaves ordering to the provider.
		return PreferenceManager.getDefaultSharedPreferences(this).getString("sortOrder", null);
	}

	/**
	 * Recomputes end_day_julian, the Julian day of enddate, for every task that has an enddate.
	 */
	void rebuildList() {
		// Every row with a non-null enddate is updated one by one, 0 included, so the cost grows
		// with the number of dated tasks.
		Cursor c = getContentResolver().query(ToDoColumns.contentUri, new String[] { "_id", "enddate" },
				"enddate is not null", null, null);
		try {
			while (c.moveToNext()) {
				ContentValues values = new ContentValues();
				values.put("end_day_julian", String.valueOf(DateTimeUtils.toJulianDayNumber(c.getLong(1))));
				getContentResolver().update(ContentUris.withAppendedId(ToDoColumns.contentUri, c.getLong(0)),
						values, null, null);
			}
		} finally {
			c.close();
		}
	}

	/**
	 * Puts the typed location in the search box, so the list shows that location's tasks.
	 */
	void locationEntered(String text) {
		((EditText) findViewById(R.id.search_box)).setText(text);
	}

	void openMap() {
		startActivity(new Intent(this, ToDoMap.class));
	}

	void startLocationUpdates() {
		startService(new Intent(this, LocationService.class).putExtra(LocationService.EXTRA_COMMAND,
				LocationService.CMD_REQUEST_UPDATES_NOW));
	}

	void stopLocationUpdates() {
		startService(new Intent(this, LocationService.class).putExtra(LocationService.EXTRA_COMMAND,
				LocationService.CMD_STOP_UPDATES));
	}

	/**
	 * The selected task as {title, text}: the text holds its title, notes, location and due date,
	 * one a line.
	 */
	private String[] selectedTask() {
		// A missing row gives two empty strings, so the send methods still build an intent.
		Cursor c = getContentResolver().query(selectedUri, new String[] { "title", "todo", "location", "enddate" },
				null, null, null);
		try {
			if (!c.moveToFirst()) {
				return new String[] { "", "" };
			}
			StringBuilder text = new StringBuilder(c.getString(0));
			// Columns 1 and 2, notes and location, are added only when non-empty, each on its own
			// line.
			for (int i = 1; i < 3; i++) {
				if (c.getString(i) != null && c.getString(i).length() > 0) {
					text.append('\n').append(c.getString(i));
				}
			}
			if (c.getLong(3) > 0) {
				// Due is formatted in the default time zone with a 12-hour clock and AM/PM.
				text.append("\nDue: ").append(new DateTime(c.getLong(3)).toString("MM/dd/yyyy hh:mm a"));
			}
			return new String[] { c.getString(0), text.toString() };
		} finally {
			c.close();
		}
	}

	void sendEmail(String address) {
		String[] task = selectedTask();
		Intent intent = new Intent(Intent.ACTION_SEND);
		// The type message/rfc822 limits the chooser to apps that handle email.
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { address });
		intent.putExtra(Intent.EXTRA_SUBJECT, task[0]);
		intent.putExtra(Intent.EXTRA_TEXT, task[1]);
		startActivity(intent);
	}

	void sendSMS(String phone) {
		// The smsto: URI carries the number and "sms_body" the text from selectedTask.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone));
		intent.putExtra("sms_body", selectedTask()[1]);
		startActivity(intent);
	}

	/**
	 * Makes a task of each event of the calendar (all, or those starting from now on) that was
	 * not imported before, and toasts the count.
	 */
	void importCalendar(String calendarId, boolean includePast) {
		// args must match the placeholders: one for all events, two when only events starting from
		// now on are wanted.
		String[] args = includePast ? new String[] { calendarId }
				: new String[] { calendarId, String.valueOf(System.currentTimeMillis()) };
		Cursor events = getContentResolver().query(Uri.parse(CalendarAlerts.getCalendarAuthority() + "/events"),
				new String[] { "_id", "title", "description", "eventLocation", "dtstart", "dtend", "allDay" },
				includePast ? "calendar_id = ?" : "calendar_id = ? AND dtstart >= ?", args, null);
		int count = 0;
		while (events.moveToNext()) {
			// One query per event checks event_id, so events imported earlier, even in another
			// run, are skipped.
			Cursor existing = getContentResolver().query(ToDoColumns.contentUri, new String[] { "_id" },
					"event_id = ?", new String[] { events.getString(0) }, null);
			boolean imported = existing.getCount() > 0;
			existing.close();
			if (imported) {
				continue;
			}
			ContentValues values = new ContentValues();
			values.put("title", events.getString(1));
			values.put("todo", events.getString(2));
			values.put("location", events.getString(3));
			values.put("startdate", events.getLong(4));
			values.put("enddate", events.getLong(5));
			values.put("all_day", events.getInt(6));
			values.put("calendar_id", calendarId);
			// event_id is stored so the duplicate check above finds this event on a later import.
			values.put("event_id", events.getLong(0));
			getContentResolver().insert(ToDoColumns.contentUri, values);
			count++;
		}
		events.close();
		Toast.makeText(this, "Imported " + count + " events.", Toast.LENGTH_LONG).show();
		refreshList();
	}

	/**
	 * Runs a Google action: without a token the accounts dialog asks for one first.
	 */
	void runGoogleAction(String googleAction) {
		action = googleAction;
		// Without a token the account choice comes first, and the stored action is dispatched once
		// a token arrives.
		if (authToken == null) {
			showDialog(DIALOG_ACCOUNTS);
		} else {
			dispatchAction();
		}
	}

	/**
	 * The account's sign-in prompt came back (request code 0): ask for the token again.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 0 with RESULT_OK asks again, using the account saved in preferences.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			requestAuthToken(googleAccount(this));
		}
	}

	/**
	 * The accounts' names, in the order of the accounts, for a dialog that lists them.
	 */
	static String[] accountNames(Account[] accounts) {
		String[] names = new String[accounts.length];
		for (int i = 0; i < accounts.length; i++) {
			names[i] = accounts[i].name;
		}
		return names;
	}

	/**
	 * The Google account chosen last (preference "googleAccount").
	 */
	static Account googleAccount(Context context) {
		// The name is null until an account has been chosen and saved by requestAuthToken.
		return new Account(PreferenceManager.getDefaultSharedPreferences(context).getString("googleAccount", null),
				"com.google");
	}

	/**
	 * Keeps the account's name and asks for its token; AccountAuthCallback then dispatches the action.
	 */
	void requestAuthToken(Account account) {
		// commit writes at once, so googleAccount reads this name during the token request that
		// follows.
		PreferenceManager.getDefaultSharedPreferences(this).edit().putString("googleAccount", account.name).commit();
		// With notifyAuthFailure false, the callback receives the result, or a sign-in prompt to
		// start, instead of a notification.
		AccountManager.get(this).getAuthToken(account, "Manage your tasks", false, new AccountAuthCallback(this), null);
	}

	void dispatchAction() {
		Thread worker;
		// Named actions map to their worker threads; "Update" and any unknown name fall to the
		// final ListItemUpdateThread with pendingTask.
		if (Intent.ACTION_SYNC.equals(action)) {
			worker = new SyncListThread(this);
		} else if (Intent.ACTION_INSERT.equals(action)) {
			worker = new InsertActionListThread(this);
		} else if (Intent.ACTION_DELETE.equals(action)) {
			worker = new DeleteListThread(this);
		} else if ("Complete".equals(action)) {
			worker = new CompleteListThread(this);
		} else if ("Uncomplete".equals(action)) {
			worker = new UncompleteListThread(this);
		} else if ("Reload".equals(action)) {
			worker = new ListReloadThread(this);
		} else if ("Pull".equals(action)) {
			worker = new ListRefreshThread(this);
		} else if ("Push".equals(action)) {
			worker = new ListUpdateThread(this);
		} else if ("Load".equals(action)) {
			worker = new LoadItemsThread(this);
		} else {
			worker = new ListItemUpdateThread(this, pendingTask);
		}
		// The indeterminate progress dialog is shown before the thread starts, so the worker's
		// message 0 always finds it open.
		progressDialog = ProgressDialog.show(this, getString(R.string.app_name), getString(R.string.google_working),
				true);
		worker.start();
	}

	/**
	 * Runs action on Google Tasks. A refused token, when not already retried, is replaced once and
	 * the action runs again on an AuthRetryTask.
	 */
	void syncTasks(boolean retried) {
		try {
			// Starts as an empty object, so actions without a branch here, and Sync, never count
			// as refused.
			JSONObject answer = new JSONObject();
			String taskPath = "/lists/" + authListId + "/tasks/" + authTaskId;
			if (Intent.ACTION_SYNC.equals(action)) {
				// Local linked tasks are pushed before pulling, so local edits reach Google before
				// pulled values overwrite local rows.
				updateSyncedAPIItems();
				refreshSyncedItems();
			} else if (Intent.ACTION_INSERT.equals(action)) {
				// Creates a Google list named by pendingTask's title; on success the local head
				// row newList gets the list id, and that list is marked synced.
				answer = googleTasks(this, "POST", "/users/@me/lists", new JSONObject().put("title", pendingTask.getTitle()),
						authToken);
				if (answer != null) {
					ContentValues values = new ContentValues();
					values.put("task_list_id", answer.getString("id"));
					getContentResolver().update(Uri.withAppendedPath(ToDoColumns.contentUri, newList), values, null, null);
					contextTaskListId = answer.getString("id");
					setListSync(true);
				}
			} else if (Intent.ACTION_DELETE.equals(action)) {
				// On success every local row with this task_id is unlinked, so later pushes would
				// create a new Google task.
				answer = googleTasks(this, "DELETE", taskPath, null, authToken);
				if (answer != null) {
					ContentValues values = new ContentValues();
					values.putNull("task_id");
					getContentResolver().update(ToDoColumns.contentUri, values, "task_id = ?",
							new String[] { authTaskId });
				}
			} else if ("Complete".equals(action) || "Uncomplete".equals(action)) {
				answer = updateTask(authListId, authTaskId, new JSONObject().put("status",
						"Complete".equals(action) ? "completed" : "needsAction"));
			}
			// A refused token is replaced once: it is invalidated, a new one is fetched while
			// blocking, and AuthRetryTask runs with it; the retried flag stops a second
			// replacement.
			if (answer == null && !retried) {
				AccountManager manager = AccountManager.get(this);
				manager.invalidateAuthToken("com.google", authToken);
				authToken = manager.blockingGetAuthToken(googleAccount(this), "Manage your tasks", true);
				new AuthRetryTask(this, authToken).start();
			}
		} catch (Exception e) {
			// Failures are only logged; the refresh and message 0 still follow, so the progress
			// state is still reported.
			ErrorLogger.logException(e);
		}
		handler.post(refreshRunnable);
		handler.sendEmptyMessage(0);
	}

	void importGoogle() {
		runGoogleAction(Intent.ACTION_INSERT);
	}

	/**
	 * Inserts the local task that heads a new list and returns its id.
	 */
	String createList(String name, long created) {
		ContentValues values = new ContentValues();
		values.put("title", name);
		values.put("created", created);
		// The new row's id is the last path segment of the URI the provider returns; the caller
		// keeps it as newList.
		return getContentResolver().insert(ToDoColumns.contentUri, values).getLastPathSegment();
	}

	/**
	 * Loads the list's tasks (only the children of taskId when given) into itemsCursor, all
	 * checked, and shows them in the Google items dialog.
	 */
	void loadItems(String listId, String taskId) {
		try {
			// Keying by Google id means a task listed twice appears once in the dialog.
			JSONObject answer = googleTasks(this, "GET", "/lists/" + listId + "/tasks", null, authToken);
			if (answer != null) {
				JSONArray items = items(answer);
				JSONObject json = new JSONObject();
				for (int i = 0; i < items.length(); i++) {
					JSONObject task = items.getJSONObject(i);
					// optString gives "" for a task without parent, so when taskId is given only
					// its direct children are kept.
					if (taskId == null || taskId.equals(task.optString("parent"))) {
						json.put(task.getString("id"), task);
					}
				}
				itemsCursor = new JsonCursor(json, new String[] { "_id", "title", "checked", "notes" });
				// The flags are sized from the kept tasks, one per itemsCursor row.
				checkedItems = new boolean[json.length()];
				Arrays.fill(checkedItems, true);
				// The dialog is shown through handler, not directly from this worker thread.
				handler.post(new ShowGoogleItemsRunnable(this));
			}
		} catch (Exception e) {
			ErrorLogger.logException(e);
		}
		handler.sendEmptyMessage(0);
	}

	void selectAll(boolean checked) throws JSONException {
		// moveToPosition returns false past the last row, which ends the loop; each row's
		// "checked" value and its flag change together.
		for (int i = 0; itemsCursor.moveToPosition(i); i++) {
			itemsCursor.currentRow.put("checked", checked ? 1 : 0);
			checkedItems[i] = checked;
		}
	}

	/**
	 * Puts the checked titles (with their notes when asked), one a line, on the clipboard.
	 */
	void copySelectedToClipboard(boolean withNotes) throws JSONException {
		ArrayList<String> lines = new ArrayList<String>();
		for (int i = 0; itemsCursor.moveToPosition(i); i++) {
			// Only rows whose "checked" is 1 are copied; notes are added after ": " when asked for
			// and non-empty.
			if (itemsCursor.getInt(itemsCursor.getColumnIndex("checked")) == 1) {
				String notes = itemsCursor.getString(itemsCursor.getColumnIndex("notes"));
				lines.add(itemsCursor.getString(itemsCursor.getColumnIndex("title"))
						+ (withNotes && notes.length() > 0 ? ": " + notes : ""));
			}
		}
		((ClipboardManager) getSystemService(CLIPBOARD_SERVICE)).setText(TextUtils.join("\n", lines));
	}

	/**
	 * Adds contextTaskListId to, or removes it from, the synced lists (preference "syncedLists").
	 */
	void setListSync(boolean on) {
		ArrayList<String> ids = syncedLists();
		// Removing first keeps an id from appearing twice; with "a,b", turning b on gives [a] then
		// [a,b], and turning it off gives "a".
		ids.remove(contextTaskListId);
		if (on) {
			ids.add(contextTaskListId);
		}
		PreferenceManager.getDefaultSharedPreferences(this).edit().putString("syncedLists", TextUtils.join(",", ids))
				.commit();
	}

	/**
	 * Saves the Google task lists as preference "taskLists", a JSON array of {id, title}.
	 */
	void updateLists() {
		try {
			// Only id and title are kept; a missing title is saved as "".
			JSONObject answer = googleTasks(this, "GET", "/users/@me/lists", null, authToken);
			if (answer != null) {
				JSONArray items = items(answer);
				JSONArray lists = new JSONArray();
				for (int i = 0; i < items.length(); i++) {
					lists.put(new JSONObject().put("id", items.getJSONObject(i).getString("id")).put("title",
							items.getJSONObject(i).optString("title")));
				}
				PreferenceManager.getDefaultSharedPreferences(this).edit().putString("taskLists", lists.toString())
						.commit();
			}
		} catch (Exception e) {
			ErrorLogger.logException(e);
		}
		handler.sendEmptyMessage(0);
	}

	/**
	 * Pulls the tasks of every synced list: rows linked by task_id are updated, new tasks inserted.
	 */
	void refreshSyncedItems() {
		// Each list has its own try, so a failure on one list still lets the others refresh; a
		// refused token gives an empty array for that list.
		for (String listId : syncedLists()) {
			try {
				JSONObject answer = googleTasks(this, "GET", "/lists/" + listId + "/tasks", null, authToken);
				JSONArray items = answer == null ? new JSONArray() : items(answer);
				for (int i = 0; i < items.length(); i++) {
					JSONObject task = items.getJSONObject(i);
					ContentValues values = new ContentValues();
					values.put("title", task.optString("title"));
					values.put("todo", task.optString("notes"));
					// Any status other than "completed" writes null, which reopens a local row
					// completed earlier.
					values.put("status", "completed".equals(task.optString("status")) ? "Completed" : null);
					if (task.has("due")) {
						// Joda parses Google's RFC 3339 time; the Julian day is recomputed to
						// match the new enddate.
						long due = new DateTime(task.getString("due")).getMillis();
						values.put("enddate", due);
						values.put("end_day_julian", String.valueOf(DateTimeUtils.toJulianDayNumber(due)));
					}
					// Rows already linked by task_id are updated; when none match, a new row is
					// inserted with the Google and list ids, so the next pull updates it.
					if (getContentResolver().update(ToDoColumns.contentUri, values, "task_id = ?",
							new String[] { task.getString("id") }) == 0) {
						values.put("task_id", task.getString("id"));
						values.put("task_list_id", listId);
						getContentResolver().insert(ToDoColumns.contentUri, values);
					}
				}
			} catch (Exception e) {
				ErrorLogger.logException(e);
			}
		}
		// The list refresh is posted before message 0.
		handler.post(refreshRunnable);
		handler.sendEmptyMessage(0);
	}

	/**
	 * Pushes every local task of the synced lists that is linked to a Google task.
	 */
	void updateSyncedAPIItems() {
		for (String listId : syncedLists()) {
			// Only rows already linked to a Google task are selected, so pushTask always takes its
			// PUT branch here.
			Cursor c = getContentResolver().query(ToDoColumns.contentUri, new String[] { "_id" },
					"task_list_id = ? AND task_id IS NOT NULL", new String[] { listId }, null);
			try {
				while (c.moveToNext()) {
					pushTask(this, ContentUris.withAppendedId(ToDoColumns.contentUri, c.getLong(0)), authToken);
				}
			} catch (Exception e) {
				ErrorLogger.logException(e);
			} finally {
				c.close();
			}
		}
		handler.sendEmptyMessage(0);
	}

	/**
	 * Writes the task's set fields to its Google task (list authListId).
	 */
	void updateSyncedAPIItem(Task task) {
		try {
			// putOpt skips null values, so fields the Task leaves unset stay as they are on Google
			// after updateTask merges.
			updateTask(authListId, task.getId(), new JSONObject().putOpt("title", task.getTitle()).putOpt("notes", task.getNotes())
					.putOpt("status", task.getStatus()).putOpt("due", task.getDue()));
		} catch (Exception e) {
			ErrorLogger.logException(e);
		}
		handler.sendEmptyMessage(0);
	}
}
