package com.gartavik.android.todoqueue;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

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

	void syncTasks(boolean retried) {
		throw new UnsupportedOperationException("issue 7");
	}
}
