package com.gartavik.android.todoqueue;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standins.TasksServer;

/**
 * The Google Tasks sync, driven through the list, the editor and the alert screen against the Tasks
 * server stand-in, with the account and token from Robolectric's AccountManager.
 */
@RunWith(AppTestRunner.class)
public class GoogleSyncTest {
	/**
	 * This is the auth token type the app requests; tokens are stored under it so the app finds
	 * them.
	 */
	private static final String TYPE = "Manage your tasks";
	private final Account account = new Account("me@example.com", "com.google");
	private TasksServer server;
	private String home;

	@Before
	public void setUp() throws Exception {
		server = new TasksServer();
		// Only t1 is accepted until a test revokes it and accepts another token.
		server.accept("t1");
		home = server.addList("Home");
		prefs().edit().putString("tasks_api_url", server.url()).commit();
		shadowOf(manager()).addAccount(account);
		manager().setAuthToken(account, TYPE, "t1");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	private static AccountManager manager() {
		return AccountManager.get(RuntimeEnvironment.getApplication());
	}

	/** Lets the workers run until done holds. */
	private static void until(BooleanSupplier done) throws Exception {
		// Settles up to 60 times. The final assert fails the test if the condition never held,
		// rather than running on with stale state.
		for (int i = 0; i < 60 && !done.getAsBoolean(); i++) {
			TestSupport.settle();
		}
		assertTrue(done.getAsBoolean());
	}

	private static ToDoQList start() throws Exception {
		// setup plus visible lays out the list's rows, so position and check can find child views.
		ToDoQList list = Robolectric.buildActivity(ToDoQList.class).setup().visible().get();
		TestSupport.settle();
		return list;
	}

	/** A task of list Home, on the server and linked to a local row. */
	private String synced(String title, Object... more) throws Exception {
		String id = server.addTask(home, new JSONObject().put("title", title));
		// Prefixes the title, list and id pairs to the caller's extra column-value pairs. For
		// example, synced("Weekly", "frequency", 2) inserts title Weekly, task_list_id home, the
		// new id and frequency 2.
		Object[] values = new Object[more.length + 6];
		System.arraycopy(new Object[] { "title", title, "task_list_id", home, "task_id", id }, 0, values, 0, 6);
		System.arraycopy(more, 0, values, 6, more.length);
		TestSupport.insert(ToDoColumns.contentUri, values);
		return id;
	}

	private String status(String id) {
		// Returns null once the task is gone from the server, which is how the tests detect
		// deletions.
		return server.task(home, id) == null ? null : server.task(home, id).optString("status");
	}

	/** The column of the task titled title, or null. */
	private static String field(String title, String column) {
		// Reads the first row with that title, and reads it before the cursor is closed.
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(ToDoColumns.contentUri,
				new String[] { column }, "title = ?", new String[] { title }, null);
		String value = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return value;
	}

	private static void pickAccount() throws Exception {
		// Clicks the first entry of the latest alert dialog, which the tests expect to be the
		// account chooser.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		TestSupport.settle();
	}

	/** The Google items dialog, once shown. */
	private static AlertDialog itemsDialog() throws Exception {
		// Polls with until, so the test fails if no showing dialog with a list view appears within
		// the settle limit.
		until(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void press(int button) throws Exception {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		TestSupport.settle();
	}

	private static ListView lv(ToDoQList list) {
		return list.getListView();
	}

	private static int position(ToDoQList list, String title) {
		for (int i = 0; i < lv(list).getChildCount(); i++) {
			// Matches the end of the row text, because the text may carry something before the
			// title. Only rows currently laid out are searched.
			if (((TextView) lv(list).getChildAt(i).findViewById(android.R.id.text1)).getText().toString()
					.endsWith(title)) {
				return i;
			}
		}
		throw new AssertionError(title + " not listed");
	}

	private static void check(ToDoQList list, String title) throws Exception {
		// Clicks the row's check1 box as a user would. Some paths then ask for confirmation, which
		// the tests answer with press.
		lv(list).getChildAt(position(list, title)).findViewById(R.id.check1).performClick();
	}

	private static void contextItem(ToDoQList list, int id, String title) throws Exception {
		int i = position(list, title);
		// Builds the menu info the list would supply for a long press on that row, with its
		// position and item id, because a bare RoboMenuItem carries none.
		final ContextMenu.ContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(lv(list).getChildAt(i), i,
				lv(list).getAdapter().getItemId(i));
		list.onContextItemSelected(new RoboMenuItem(id) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return info;
			}
		});
		TestSupport.settle();
	}

	@Test
	public void accountsDialogSignInAndOneTokenRenewal() throws Exception {
		String milk = synced("Milk");
		String eggs = synced("Eggs");
		// With t1 invalidated and an authenticator added, the app must go through the sign-in
		// activity before its first request.
		manager().invalidateAuthToken("com.google", "t1");
		shadowOf(manager()).addAuthenticator("com.google");
		ToDoQList list = start();
		contextItem(list, ToDoQList.CONTEXT_GOOGLE_REMOVE, "Milk");
		AlertDialog accounts = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("me@example.com", accounts.getListView().getAdapter().getItem(0));
		pickAccount();
		Intent signIn = shadowOf(list).getNextStartedActivityForResult().intent;
		// The token is restored before the sign-in result is delivered, so the app's next request
		// finds t1.
		manager().setAuthToken(account, TYPE, "t1");
		shadowOf(list).receiveResult(signIn, Activity.RESULT_OK, null);
		// Removing the task from Google deletes it on the server and clears the local task_id.
		until(() -> status(milk) == null && field("Milk", "task_id") == null);

		// The server now refuses t1 and AccountManager holds t2, so the next request fails once
		// and succeeds after the app renews the token.
		server.revoke("t1");
		server.accept("t2");
		manager().setAuthToken(account, TYPE, "t2");
		contextItem(list, ToDoQList.CONTEXT_GOOGLE_REMOVE, "Eggs");
		until(() -> status(eggs) == null);
		assertEquals("t2", list.authToken);
	}

	@Test
	public void newListIsCreatedLinkedAndSynced() throws Exception {
		ToDoQList list = start();
		shadowOf(list).clickMenuItem(ToDoQList.MENU_GOOGLE_NEW_LIST);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.list_title)).setText("Groceries");
		dialog.findViewById(R.id.list_create).performClick();
		pickAccount();
		// The new list is appended after Home, at index 1.
		until(() -> server.lists().length() == 2);
		JSONObject created = server.lists().getJSONObject(1);
		assertEquals("Groceries", created.getString("title"));
		until(() -> created.optString("id").equals(field("Groceries", "task_list_id")));
		// syncedLists holds only the new list's id, so creating a list also marks it as synced.
		assertEquals(created.getString("id"), prefs().getString("syncedLists", null));
	}

	@Test
	public void reloadListsFillsTheTaskListSetting() throws Exception {
		String work = server.addList("Work");
		ToDoQList list = start();
		shadowOf(list).clickMenuItem(ToDoQList.MENU_GOOGLE_RELOAD);
		pickAccount();
		// taskLists appearing in the preferences marks the end of the reload. EditPreference
		// builds the setting's entries from it in server order.
		until(() -> prefs().contains("taskLists"));
		ListPreference setting = (ListPreference) Robolectric.buildActivity(EditPreference.class).setup().get()
				.findPreference("which_task_list");
		assertArrayEquals(new CharSequence[] { "Home", "Work" }, setting.getEntries());
		assertArrayEquals(new CharSequence[] { home, work }, setting.getEntryValues());
	}

	@Test
	public void syncPushesAndPullsSyncedListsOnly() throws Exception {
		String fence = synced("Paint fence", "todo", "Two coats");
		server.addTask(home, new JSONObject().put("title", "Buy nails").put("notes", "2 inch")
				.put("due", "2030-05-10T00:00:00.000Z"));
		// Fix door belongs to Home but has no task_id. Marking its list as synced puts Home in the
		// sync.
		TestSupport.insert(ToDoColumns.contentUri, "title", "Fix door", "task_list_id", home);
		ToDoQList list = start();
		contextItem(list, ToDoQList.CONTEXT_GOOGLE_SYNC_LIST, "Fix door");
		press(DialogInterface.BUTTON_POSITIVE);
		shadowOf(list).clickMenuItem(ToDoQList.MENU_GOOGLE_SYNC);
		pickAccount();
		until(() -> field("Buy nails", "task_id") != null);
		assertEquals("2 inch", field("Buy nails", "todo"));
		assertEquals("" + new DateTime(2030, 5, 10, 0, 0, DateTimeZone.UTC).getMillis(), field("Buy nails", "enddate"));
		assertEquals("Two coats", server.task(home, fence).getString("notes"));
		// The sync gives the unlinked Fix door no task_id.
		assertNull(field("Fix door", "task_id"));

		// The title is changed directly on the server's object, so the next pull must bring it
		// down.
		server.task(home, fence).put("title", "Paint gate");
		shadowOf(list).clickMenuItem(ToDoQList.MENU_GOOGLE_PULL);
		until(() -> field("Paint gate", "task_id") != null);

		// After sync is stopped for Home, a pull leaves the local row titled Paint gate even
		// though the server now says Paint shed.
		contextItem(list, ToDoQList.CONTEXT_GOOGLE_STOP_SYNC, "Fix door");
		press(DialogInterface.BUTTON_POSITIVE);
		server.task(home, fence).put("title", "Paint shed");
		shadowOf(list).clickMenuItem(ToDoQList.MENU_GOOGLE_PULL);
		// Waits on the progress dialog rather than on data, because no data should change.
		until(() -> !list.progressDialog.isShowing());
		assertEquals(fence, field("Paint gate", "task_id"));
	}

	@Test
	public void completeReopenRepeatAndDeleteReachTheServer() throws Exception {
		long start = new DateTime(2030, 5, 10, 9, 0).getMillis();
		String once = synced("Once");
		// With frequency 2, checking Weekly moves its due date on by one week, as the check below
		// expects.
		String weekly = synced("Weekly", "frequency", 2, "startdate", start, "enddate", start);
		String gone = synced("Gone");
		String alert = synced("Alert");
		ToDoQList list = start();
		check(list, "Once");
		press(DialogInterface.BUTTON_POSITIVE);
		// Idling the main looper for a second lets the work delayed after confirmation run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		pickAccount();
		until(() -> "completed".equals(status(once)));

		check(list, "Weekly");
		press(DialogInterface.BUTTON_POSITIVE);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The due value is built in UTC from start plus one week, in Joda's ISO string form, to
		// compare with the server's due string.
		String due = new DateTime(start, DateTimeZone.UTC).plusWeeks(1).toString();
		until(() -> due.equals(server.task(home, weekly).optString("due")));

		// Completed tasks stay hidden until show_completed is clicked. Checking Once again then
		// reopens it as needsAction.
		list.findViewById(R.id.show_completed).performClick();
		TestSupport.settle();
		check(list, "Once");
		until(() -> "needsAction".equals(status(once)));

		contextItem(list, ToDoQList.CONTEXT_DELETE, "Gone");
		press(DialogInterface.BUTTON_POSITIVE);
		until(() -> status(gone) == null);

		// The viewer's complete button also completes the linked task on the server.
		Uri alertRow = Uri.withAppendedPath(ToDoColumns.contentUri, field("Alert", "_id"));
		Robolectric.buildActivity(ToDoQViewer.class, new Intent(Intent.ACTION_VIEW, alertRow)).setup().get()
				.findViewById(R.id.complete_button).performClick();
		until(() -> "completed".equals(status(alert)));
	}

	@Test
	public void listItemsDialogTogglesSelectsAllAndCopies() throws Exception {
		server.addTask(home, new JSONObject().put("title", "Milk"));
		server.addTask(home, new JSONObject().put("title", "Eggs"));
		server.addTask(home, new JSONObject().put("title", "Bread"));
		TestSupport.insert(ToDoColumns.contentUri, "title", "Shopping", "task_list_id", home);
		ToDoQList list = start();
		contextItem(list, ToDoQList.CONTEXT_GOOGLE_ITEMS, "Shopping");
		pickAccount();
		ListView items = itemsDialog().getListView();
		assertEquals(3, items.getCount());
		// All three items start checked. Clicking item 1 unchecks Eggs, so the copy is Milk and
		// Bread and the toast counts 2.
		assertEquals(3, items.getCheckedItemCount());
		shadowOf(itemsDialog()).clickOnItem(1);
		press(DialogInterface.BUTTON_POSITIVE);
		ClipboardManager clipboard = (ClipboardManager) list.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("Milk\nBread", clipboard.getText().toString());
		assertEquals("2 selected", ShadowToast.getTextOfLatestToast());

		contextItem(list, ToDoQList.CONTEXT_GOOGLE_ITEMS, "Shopping");
		// Neutral selects all again even after item 0 was unchecked. Reopening the dialog and
		// accepting copies all three.
		shadowOf(itemsDialog()).clickOnItem(0);
		press(DialogInterface.BUTTON_NEUTRAL);
		assertEquals("all selected", ShadowToast.getTextOfLatestToast());
		list.showDialog(ToDoQList.DIALOG_GOOGLE_ITEMS);
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Milk\nEggs\nBread", clipboard.getText().toString());

		list.showDialog(ToDoQList.DIALOG_GOOGLE_ITEMS);
		// Negative leaves the clipboard as it was.
		press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("None accepted.", ShadowToast.getTextOfLatestToast());
		assertEquals("Milk\nEggs\nBread", clipboard.getText().toString());
	}

	@Test
	public void editorSendsTheTaskAndPushesSavedChanges() throws Exception {
		// which_task_list sets the list that a task sent from the editor goes to.
		prefs().edit().putString("which_task_list", home).commit();
		Uri row = TestSupport.insert(ToDoColumns.contentUri, "title", "Call mom");
		ActivityController<ToDoQEditor> editor = Robolectric.buildActivity(ToDoQEditor.class,
				new Intent(Intent.ACTION_EDIT, row)).setup();
		shadowOf(editor.get()).clickMenuItem(ToDoQEditor.MENU_SEND_GOOGLE);
		pickAccount();
		until(() -> field("Call mom", "task_id") != null);
		String id = field("Call mom", "task_id");
		assertEquals("Call mom", server.task(home, id).getString("title"));

		editor.get().findViewById(R.id.title_button).performClick();
		Dialog title = ShadowDialog.getLatestDialog();
		((EditText) title.findViewById(R.id.title_edit)).setText("Call dad");
		title.findViewById(R.id.title_ok).performClick();
		editor.get().findViewById(R.id.save_button).performClick();
		// The push of the new title is awaited only after the editor has been paused, stopped and
		// destroyed following the save.
		editor.pause().stop().destroy();
		until(() -> "Call dad".equals(server.task(home, id).optString("title")));
	}
}
