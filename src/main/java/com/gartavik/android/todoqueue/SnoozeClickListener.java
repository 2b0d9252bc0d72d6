/*
 * Snoozes a task alert by the chosen delay, then shows a toast and closes the viewer activity.
 */
package com.gartavik.android.todoqueue;

import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

final class SnoozeClickListener implements DialogInterface.OnClickListener {
	
	private final String taskUri;
	private final int notId;
	private final String taskTitle;
	private final CharSequence[] choices;
	private AlertSnoozeClickListener snoozeListener;
	
	SnoozeClickListener(AlertSnoozeClickListener alertSnoozeClickListener, String taskUri, int notId, String taskTitle, CharSequence[] choices) {
		this.snoozeListener = alertSnoozeClickListener;
		this.taskUri = taskUri;
		this.notId = notId;
		this.taskTitle = taskTitle;
		this.choices = choices;
	}
	
	public final void onClick(DialogInterface dialog, int which) {
		
		// The choice index picks a delay in minutes, so this table must line up with the choices
		// shown in the dialog.
		long[] minutes = new long[]{1, 5, 10, 15, 30, 45, 60, 2*60, 24*60};
		long minute = minutes[which];
		
		long alertTime = System.currentTimeMillis();
		
		// Converts minutes to milliseconds from now; for example, choice 2 is 10 minutes, which
		// adds 600000 ms.
		alertTime += minute * 60 * 1000L;
		
		snoozeListener.viewer.snooze(taskUri, notId, alertTime, taskTitle);
		Log.d("TodoQ", "ToDoQViewer:Snoozed for " + choices[which]); //$NON-NLS-1$
		Toast.makeText(snoozeListener.viewer, "Snooze for " + choices[which], Toast.LENGTH_SHORT).show();
		
		snoozeListener.viewer.finish();
		
	}

}
