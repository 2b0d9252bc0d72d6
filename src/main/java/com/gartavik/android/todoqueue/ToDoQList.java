package com.gartavik.android.todoqueue;

import android.accounts.Account;
import android.app.AlarmManager;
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
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.a.a.b.a.a.a.d;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.DateTimeUtils;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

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

	String action;
	String authToken;
	String authListId;
	String authTaskId;
	long dueMillis;
	int completedFlag;
	String calendarId;
	long[] calendarIds;
	String category;
	final String[] categoryKeys = { "A", "B", "C", "D", "E", "F" };
	int subcategory;
	CheckBox checkBox;
	boolean[] checkedItems;
	Uri completeUri;
	int contextId;
	String contextLocation;
	String contextTaskId;
	String contextTaskListId;
	Uri deleteUri;
	final Handler handler = new ToDoQListHandler(this);
	TodoCursorAdapter listAdapter;
	int listCount;
	String newList;
	d pendingTask;
	ProgressDialog progressDialog;
	final Runnable refreshRunnable = new ToDoQListRefreshRunnable(this);
	Uri selectedUri;
	String sentAddress;
	String sentPhone;
	boolean showCompleted;
	JsonCursor taskAdapter;
	Cursor taskCursor;

	/**
	 * Reads the whole stream as a String.
	 */
	public static String readStream(InputStream in) throws IOException {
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
		Cursor c = context.getContentResolver().query(todo, new String[] { "frequency", "interval", "based_on",
				"startdate", "enddate", "reminderdate" }, null, null, null);
		try {
			if (!c.moveToFirst()) {
				return;
			}
			int frequency = c.getInt(0);
			int interval = c.getInt(1) == 0 ? 1 : c.getInt(1);
			long start = c.getLong(3);
			long end = c.getLong(4);
			long reminder = c.getLong(5);
			long now = System.currentTimeMillis();
			ContentValues values = new ContentValues();
			if (frequency == 0) {
				values.put("status", "Completed");
				values.put("completed", now);
				values.put("lifecycle", "C");
				context.getContentResolver().update(todo, values, null, null);
				return;
			}
			DateTime next = new DateTime(c.getInt(2) == 1 ? now : start);
			if (frequency == 1) {
				next = next.plusDays(interval);
			} else if (frequency == 2) {
				next = next.plusWeeks(interval);
			} else if (frequency == 3) {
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
			long shift = next.getMillis() - start;
			values.put("startdate", next.getMillis());
			if (end > 0) {
				values.put("enddate", end + shift);
				values.put("end_day_julian", String.valueOf(DateTimeUtils.toJulianDayNumber(end + shift)));
			}
			if (reminder > 0) {
				values.put("reminderdate", reminder + shift);
			}
			context.getContentResolver().update(todo, values, null, null);
		} finally {
			c.close();
		}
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
			boolean locationKind = alarm != null && alarm.endsWith("Location");
			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			ContentValues alarms = new ContentValues();
			if (alarm != null && alarm.startsWith("Time")) {
				Intent intent = new Intent(context, AlarmReceiver.class).setData(todo)
						.putExtra("com.example.todoqueue.todo.title", c.getString(1))
						.putExtra("com.example.todoqueue.todo.id", id)
						.putExtra("com.example.todoqueue.todo.notification", c.getString(5));
				if (locationKind) {
					intent.putExtra("com.example.todoqueue.todo.location", c.getString(6));
				}
				alarmManager.set(AlarmManager.RTC_WAKEUP, c.getLong(2),
						PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT));
				alarms.put("time_alarmid", id);
			}
			if (c.getLong(3) > 0) {
				Intent intent = new Intent(context, AlarmReceiver.class).setData(todo)
						.putExtra("com.example.todoqueue.todo.title", c.getString(1))
						.putExtra("com.example.todoqueue.todo.id", id)
						.putExtra("com.example.todoqueue.todo.notification", c.getString(5))
						.putExtra("com.example.todoqueue.todo.reminder", true);
				alarmManager.set(AlarmManager.RTC_WAKEUP, c.getLong(3),
						PendingIntent.getBroadcast(context, id * 2 + 1, intent, PendingIntent.FLAG_UPDATE_CURRENT));
				alarms.put("reminder_alarm_id", id * 2 + 1);
			}
			if (locationKind) {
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

	static JSONObject googleTasks(Context context, String method, String path, JSONObject body, String token)
			throws IOException, JSONException {
		throw new UnsupportedOperationException("issue 7");
	}

	static boolean pushTask(Context context, Uri todo, String token) throws IOException, JSONException {
		throw new UnsupportedOperationException("issue 7");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TraceStarter.startTracing(getApplicationContext());

		// Started as the MAIN activity there is no data, so list the todos provider.
		Intent intent = getIntent();
		if (intent.getData() == null) {
			intent.setData(ToDoColumns.contentUri);
		}
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		showCompleted = settings.getBoolean("showCompletedTasks", false);
		calendarId = settings.getString("which_calendar", null);

		setContentView(R.layout.todo_list);
		getListView().setOnCreateContextMenuListener(this);

		taskCursor = managedQuery(intent.getData(), PROJECTION, showCompleted ? null : "status is null",
				null, getSortOrder());
		listAdapter = new TodoCursorAdapter(this, R.layout.todo_list_item, taskCursor,
				new String[] { "title", "todo", "location", "alarm", "alarm", "alarm", "_id" },
				new int[] { android.R.id.text1, android.R.id.text2, R.id.icon, R.id.imageView1,
						R.id.imageView2, R.id.imageView3, R.id.check1 });
		listAdapter.checkMode = true;
		listAdapter.checkListener = this;
		listAdapter.setFilterQueryProvider(new TaskFilterQueryProvider(this));
		setListAdapter(listAdapter);
		listCount = taskCursor.getCount();

		((EditText) findViewById(R.id.search_box)).addTextChangedListener(new ToDoQListSearchWatcher(this));
		findViewById(R.id.search_clear).setOnClickListener(new SearchClearListener(this));
		ImageButton star = (ImageButton) findViewById(R.id.show_completed);
		star.setImageResource(showCompleted ? android.R.drawable.btn_star_big_on
				: android.R.drawable.btn_star_big_off);
		star.setOnClickListener(new ToggleCompletedTasksClickListener(this));
		findViewById(R.id.settings_button).setOnClickListener(new OpenPreferencesClickListener(this));
		findViewById(R.id.map_button).setOnClickListener(new RefreshListClickListener(this));
		findViewById(R.id.where_button).setOnClickListener(new ShowDialog9ClickListener(this));

		startService(new Intent(this, LocationService.class).putExtra(LocationService.EXTRA_COMMAND,
				LocationService.CMD_START));
		new ListRebuildThread(this).start();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		startActivity(new Intent(Intent.ACTION_EDIT, ContentUris.withAppendedId(getIntent().getData(), id)));
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		throw new UnsupportedOperationException("issue 3");
	}

	void completeTask(Uri todo) {
		completeTask(this, todo);
	}

	void deleteTask(Uri todo) {
		throw new UnsupportedOperationException("issue 3");
	}

	void deleteTask(int id) {
		throw new UnsupportedOperationException("issue 3");
	}

	void markCompleted3() {
		throw new UnsupportedOperationException("issue 7");
	}

	void refreshList() {
		handler.post(refreshRunnable);
	}

	void performRefresh() {
		if (taskCursor != null && !taskCursor.isClosed()) {
			taskCursor.requery();
			listCount = taskCursor.getCount();
		}
		setTitle(getString(R.string.app_name) + " (" + listCount + ")");
	}

	String getSortOrder() {
		return PreferenceManager.getDefaultSharedPreferences(this).getString("sortOrder", null);
	}

	/**
	 * Recomputes end_day_julian, the Julian day of enddate, for every task that has an enddate.
	 */
	void rebuildList() {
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

	void sendEmail(String address) {
		throw new UnsupportedOperationException("issue 3");
	}

	void sendSMS(String phone) {
		throw new UnsupportedOperationException("issue 3");
	}

	void importCalendar(String calendarId, boolean includePast) {
		throw new UnsupportedOperationException("issue 3");
	}

	/**
	 * Runs a Google action: without a token the accounts dialog asks for one first.
	 */
	void runGoogleAction(String googleAction) {
		action = googleAction;
		if (authToken == null) {
			showDialog(DIALOG_ACCOUNTS);
		} else {
			dispatchAction();
		}
	}

	void requestAuthToken(Account account) {
		throw new UnsupportedOperationException("issue 7");
	}

	void dispatchAction() {
		throw new UnsupportedOperationException("issue 7");
	}

	void gotAccount2(boolean retried) {
		throw new UnsupportedOperationException("issue 7");
	}

	void importGoogle() {
		throw new UnsupportedOperationException("issue 7");
	}

	String createList(String name, long created) {
		throw new UnsupportedOperationException("issue 7");
	}

	void loadItems(String listId, String taskId) {
		throw new UnsupportedOperationException("issue 7");
	}

	void selectAll(boolean checked) throws JSONException {
		throw new UnsupportedOperationException("issue 7");
	}

	void copySelectedToClipboard(boolean withNotes) throws JSONException {
		throw new UnsupportedOperationException("issue 7");
	}

	void setListSync(boolean on) {
		throw new UnsupportedOperationException("issue 7");
	}

	void updateLists() {
		throw new UnsupportedOperationException("issue 7");
	}

	void refreshSyncedItems() {
		throw new UnsupportedOperationException("issue 7");
	}

	void updateSyncedAPIItems() {
		throw new UnsupportedOperationException("issue 7");
	}

	void updateSyncedAPIItem(d task) {
		throw new UnsupportedOperationException("issue 7");
	}
}
