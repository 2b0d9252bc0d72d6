package com.gartavik.android.todoqueue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.preference.PreferenceManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import standins.TasksServer;

/**
 * Rules the Google sync rests on: the JsonCursor behind the items dialog, and a refused token.
 */
@RunWith(AppTestRunner.class)
public class GoogleRulesTest {

	@Test
	public void jsonCursorMovesAndMissingValues() throws Exception {
		JSONObject json = new JSONObject().put("a", new JSONObject().put("title", "Milk"))
				.put("b", new JSONObject().put("title", "Eggs"));
		// Rows follow the object's keys, a then b. Neither item has checked or notes.
		JsonCursor cursor = new JsonCursor(json, new String[] { "_id", "title", "checked", "notes" });
		assertEquals(2, cursor.getCount());
		assertTrue(cursor.isBeforeFirst());
		assertFalse(cursor.moveToPrevious());
		assertTrue(cursor.moveToNext());
		assertEquals("Milk", cursor.getString(1));
		// An item with no status reads as checked, 1.
		assertEquals(1, cursor.getInt(2));
		assertTrue(cursor.moveToNext());
		assertTrue(cursor.isLast());
		// On the second row _id is 1, the row's position.
		assertEquals(1L, cursor.getLong(0));
		// A failed moveToNext leaves the position on the last row, as getPosition shows.
		assertFalse(cursor.moveToNext());
		assertEquals(1, cursor.getPosition());
		// A missing value reads as an empty string and as 0, and isNull reports it.
		assertEquals("", cursor.getString(3));
		assertEquals(0, cursor.getInt(3));
		assertTrue(cursor.isNull(3));
		// An out-of-range moveToPosition fails and the position stays at 1, so moveToPrevious
		// lands on the first row.
		assertFalse(cursor.moveToPosition(2));
		assertTrue(cursor.moveToPrevious());
		assertTrue(cursor.isFirst());
		// toggleChecked flips the row's flag and returns the new state: first from 1 to false,
		// then back to true. Row 5 does not exist and gives false.
		assertFalse(cursor.toggleChecked(0));
		assertEquals(0, cursor.getInt(2));
		assertTrue(cursor.toggleChecked(0));
		assertFalse(cursor.toggleChecked(5));
		assertEquals(2, cursor.getColumnIndex("checked"));
		assertEquals(-1, cursor.getColumnIndex("due"));
		// A null object gives an empty cursor instead of throwing.
		assertEquals(0, new JsonCursor(null, new String[] { "_id" }).getCount());
	}

	@Test
	public void refusedTokenIsReplacedOnceOnly() throws Exception {
		TasksServer server = new TasksServer();
		try {
			String listId = server.addList("Home");
			String taskId = server.addTask(listId, new JSONObject().put("title", "Milk"));
			PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
					.putString("tasks_api_url", server.url()).putString("googleAccount", "me@example.com").commit();
			// The server has been told to accept no token, so this direct call with old returns
			// null and counts as the first request.
			assertNull(ToDoQList.googleTasks(RuntimeEnvironment.getApplication(), "GET", "/users/@me/lists", null,
					"old"));
			Account account = new Account("me@example.com", "com.google");
			Shadows.shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(account);
			// The replacement token is stored under the type the app asks for, so renewal finds
			// new.
			AccountManager.get(RuntimeEnvironment.getApplication()).setAuthToken(account, "Manage your tasks", "new");

			ToDoQList list = Robolectric.buildActivity(ToDoQList.class).setup().get();
			// The fields are set directly to stage a delete of the task while holding the refused
			// token. dispatchAction then runs it.
			list.authToken = "old";
			list.authListId = listId;
			list.authTaskId = taskId;
			list.action = Intent.ACTION_DELETE;
			list.dispatchAction();
			// Settles up to 100 times until three requests have arrived. The extra settle
			// afterwards gives a fourth request the chance to show if the app renewed again.
			for (int i = 0; i < 100 && server.requests < 3; i++) {
				TestSupport.settle();
			}
			TestSupport.settle();
			// Three requests are the direct call, the delete with old and one retry with new. The
			// server refuses both tokens, so the task survives and no second renewal follows.
			assertEquals(3, server.requests);
			assertEquals("new", list.authToken);
			assertNotNull(server.task(listId, taskId));
		} finally {
			server.stop();
		}
	}
}
