package com.gartavik.android.todoqueue;

import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

final class SnoozeClickListener implements DialogInterface.OnClickListener {
	
	private final String taskId;
	private final int notId;
	private final String taskTitle;
	private final CharSequence[] choices;
	private AlertSnoozeClickListener activity;
	
	SnoozeClickListener(AlertSnoozeClickListener alertSnoozeClickListener, String tId, int nId, String tt, CharSequence[] choice) {
		this.activity = alertSnoozeClickListener;
		this.taskId = tId;
		this.notId = nId;
		this.taskTitle = tt;
		this.choices = choice;
	}
	
	public final void onClick(DialogInterface arg0, int arg1) {
		
		// Entries must line up with the choices shown; e.g. position 7 snoozes 120 minutes,
		// 7,200,000 ms from now.
		long[] minutes = new long[]{1, 5, 10, 15, 30, 45, 60, 2*60, 24*60};
		long minute = minutes[arg1];
		
		long alertTime = System.currentTimeMillis();
		
		alertTime += minute * 60 * 1000L;
		
		activity.viewer.snooze(taskId, notId, alertTime, taskTitle);
		Log.d("TodoQ", "ToDoQViewer:Snoozed for " + choices[arg1]); //$NON-NLS-1$
		Toast snoozeToast = Toast.makeText(activity.viewer, "Snooze for " + choices[arg1], Toast.LENGTH_SHORT);
		snoozeToast.show();
		
		// Finishing the viewer ends the alert screen once the snooze is set.
		activity.viewer.finish();
		
	}

}
