package com.gartavik.android.todoqueue;

import android.accounts.Account;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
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

	static void cancelAlarms(Context context, Uri todo, int id) {
		throw new UnsupportedOperationException("issue 3");
	}

	static void completeTask(Context context, Uri todo) {
		throw new UnsupportedOperationException("issue 3");
	}

	static void setAlarms(Context context, Uri todo) {
		throw new UnsupportedOperationException("issue 3");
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
