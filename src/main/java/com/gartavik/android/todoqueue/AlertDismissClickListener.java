/*
 * Dismisses an alert without completing the task. Each flag set at construction cancels one
 * notification whose id is derived from the row id in column 0 of the viewer's cursor; the viewer
 * then closes.
 */
package com.gartavik.android.todoqueue;

import android.app.NotificationManager;
import android.content.Context;
import android.view.View;

final class AlertDismissClickListener implements View.OnClickListener {
	private ToDoQViewer viewer;
	private final boolean clearAlarm, clearAlert, keepOpen, clearReminder, clearSnooze;
	
	AlertDismissClickListener(ToDoQViewer viewer, boolean clearAlarm, boolean clearAlert,
			boolean keepOpen, boolean clearReminder, boolean clearSnooze) {
		this.viewer = viewer;
		this.clearAlarm = clearAlarm;
		this.clearAlert = clearAlert;
		this.keepOpen = keepOpen;
		this.clearReminder = clearReminder;
		this.clearSnooze = clearSnooze;
	}

	@Override
	public final void onClick(View v) {
		NotificationManager mgr = 
				(NotificationManager)viewer.getSystemService(Context.NOTIFICATION_SERVICE);
		int rowId = viewer.cursor.getInt(0);
		// For row 7, clearAlarm cancels 1007, clearAlert cancels 14, clearReminder cancels 15 and
		// clearSnooze cancels 2007.
		if (clearAlarm) {
			viewer.clearLocationAlarm(rowId);
			mgr.cancel(rowId + 1000);
		}
		if (clearAlert) {
			// The location alarm is cleared under clearAlarm, and also under clearAlert unless
			// keepOpen is set.
			if (!keepOpen) {
				viewer.clearLocationAlarm(rowId);
			}
			mgr.cancel(rowId*2);
		}
		if (clearReminder) {
			mgr.cancel((rowId*2)+1);
		}
		if (clearSnooze) {
			mgr.cancel(rowId + 2000);
		}
		viewer.finish();		
	}
	
}
