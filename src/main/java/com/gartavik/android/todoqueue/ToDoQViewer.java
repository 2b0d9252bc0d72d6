package com.gartavik.android.todoqueue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;

/**
 * The alert screen that the alarm notifications open (ACTION_VIEW on a task).
 */
public class ToDoQViewer extends Activity {

	Cursor cursor;
	Uri dataUri;
	int frequency;
	String pendingAction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TraceStarter.startTracing(getApplicationContext());
		throw new UnsupportedOperationException("issue 5");
	}

	void snooze(String taskId, int notId, long alertTime, String title) {
		throw new UnsupportedOperationException("issue 5");
	}

	void clearLocationAlarm(int id) {
		throw new UnsupportedOperationException("issue 5");
	}

	void syncCompletion() {
		throw new UnsupportedOperationException("issue 5");
	}

	/**
	 * Runs pendingAction on Google Tasks: the completed row is pushed, so its task is marked
	 * completed. A refused token, when not already retried, is invalidated and a ViewerTask tries
	 * again with a new one.
	 */
	void syncTasks(boolean retried) {
		AccountManager manager = AccountManager.get(this);
		try {
			String token = manager.blockingGetAuthToken(new Account(PreferenceManager.getDefaultSharedPreferences(this)
					.getString("googleAccount", null), "com.google"), "Manage your tasks", true);
			if (!ToDoQList.pushTask(this, dataUri, token) && !retried) {
				manager.invalidateAuthToken("com.google", token);
				new ViewerTask(this, pendingAction).start();
			}
		} catch (Exception e) {
			ErrorLogger.logException(e);
		}
		// The worker loops once this returns; quitting its Looper lets the thread end.
		Looper.myLooper().quit();
	}
}
