/*
 * Handles the snooze button of an alert. It first cancels the notifications chosen by its flags,
 * using the same row-id-derived ids as the dismiss and complete listeners, with the row id read
 * from column 0 of the viewer's cursor. It then opens a dialog listing nine snooze lengths, and
 * the choice is handed to SnoozeClickListener, which receives this listener as its first argument.
 */
package com.gartavik.android.todoqueue;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;

final class AlertSnoozeClickListener implements View.OnClickListener {
	final ToDoQViewer viewer;
	private final boolean clearAlarm, clearAlert, clearReminder, clearSnooze;
	private final String taskUri, eventTitle;
	
	AlertSnoozeClickListener(ToDoQViewer viewer, boolean clearAlarm, boolean clearAlert, 
			boolean clearReminder, boolean clearSnooze, String taskUri,
			String eventTitle) {
		this.viewer = viewer;
		this.clearAlarm = clearAlarm;
		this.clearAlert = clearAlert;
		this.clearReminder = clearReminder;
		this.clearSnooze = clearSnooze;
		this.taskUri = taskUri;
		this.eventTitle = eventTitle;
	}

	@Override
	public final void onClick(View v) {
		NotificationManager mgr = 
				(NotificationManager)viewer.getSystemService(Context.NOTIFICATION_SERVICE);
		int rowId = viewer.cursor.getInt(0);
		
		// notification ids are derived from the row id
		if (clearAlarm) {
			// Only clearAlarm clears the location alarm here; clearAlert cancels just its
			// notification.
			viewer.clearLocationAlarm(rowId);
			mgr.cancel(rowId + 1000);
		}
		
		if (clearAlert) {
			mgr.cancel(rowId*2);
		}
		if (clearReminder) {
			mgr.cancel((rowId*2)+1);
		}
		if (clearSnooze) {
			mgr.cancel(rowId + 2000);
		}
		
		// The same array is given to SnoozeClickListener, so the clicked index can be matched to
		// its label.
		final CharSequence[] items = new CharSequence[] {
				"1 Minute", "5 Minutes", "10 Minutes", "15 Minutes", "30 Minutes", "45 Minutes",
				"1 Hour", "2 Hours", "1 Day"
		};
		AlertDialog.Builder snoozeBuilder = new AlertDialog.Builder(viewer);
		snoozeBuilder.setTitle("How long?");
		// The chosen snooze is handled by SnoozeClickListener, which receives the task URI, row
		// id and title.
		snoozeBuilder.setItems(items, new SnoozeClickListener(this, taskUri, rowId, eventTitle, items));
		snoozeBuilder.create().show();
		
	}
	
}
