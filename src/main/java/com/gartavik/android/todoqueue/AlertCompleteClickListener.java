/*
 * Completes the task shown in the viewer. It clears the task's location alarm and scheduled
 * alarms, cancels its four row-id-derived notifications, marks the task complete, calls
 * syncCompletion only when frequency is zero, and then closes the viewer.
 */
package com.gartavik.android.todoqueue;

import android.app.NotificationManager;
import android.content.Context;
import android.view.View;

final class AlertCompleteClickListener implements View.OnClickListener {
	private ToDoQViewer viewer;
	private final String eventTitle, eventLink;
	
	AlertCompleteClickListener(ToDoQViewer viewer, String eventTitle, String eventLink) {
		this.viewer = viewer;
		this.eventTitle = eventTitle;
		this.eventLink = eventLink;
	}

	@Override
	public final void onClick(View v) {
		NotificationManager mgr = 
				(NotificationManager)viewer.getSystemService(Context.NOTIFICATION_SERVICE);
		// The row id is the last path segment of dataUri, so dataUri must end in a numeric id or
		// parseInt throws.
		int rowId = Integer.parseInt(viewer.dataUri.getLastPathSegment());
		viewer.clearLocationAlarm(rowId);
		ToDoQList.cancelAlarms(viewer, viewer.dataUri, rowId);
		mgr.cancel(rowId + 1000);
		mgr.cancel(rowId*2);
		mgr.cancel((rowId*2)+1);
		mgr.cancel(rowId + 2000);
		ToDoQList.completeTask(viewer, viewer.dataUri);
		if (viewer.frequency == 0) {
			viewer.syncCompletion();
		}
		viewer.finish();
	}
	
}
