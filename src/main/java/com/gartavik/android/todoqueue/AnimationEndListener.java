package com.gartavik.android.todoqueue;

import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.view.animation.Animation;

final class AnimationEndListener implements Animation.AnimationListener {

	private ToDoQList list;
	private final Uri taskUri;

	AnimationEndListener(ToDoQList list, Uri taskUri) {
		this.list = list;
		this.taskUri = taskUri;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		list.stopLocationUpdates();
		final NotificationManager nm = (NotificationManager) list.getSystemService(Context.NOTIFICATION_SERVICE);
		// The id is the URI's last path segment, so ".../42" gives 42. A non-numeric segment
		// throws NumberFormatException.
		final int id = Integer.parseInt(taskUri.getLastPathSegment());
		list.deleteAlarms(id);

		// cancel the notifications posted for this task
		nm.cancel(id + 1000);
		nm.cancel((id * 2));
		nm.cancel((id * 2) + 1);
		nm.cancel(id + 2000);

		// Reset so a missing row leaves the frequency at 0.
		list.completedFrequency = 0;
		final Cursor frequencyCursor = list.getContentResolver()
				.query(taskUri,
						new String[] { "task_list_id", "task_id", "frequency" },
						null, null, null);
		if (frequencyCursor.moveToNext()) {
			list.authListId = frequencyCursor.getString(0);
			list.authTaskId = frequencyCursor.getString(1);
			list.completedFrequency = frequencyCursor.getInt(2);
		}
		frequencyCursor.close();
		list.completeTask(taskUri);
		// This query runs again after completeTask, so the ids and enddate come from the row as
		// completed. If no row is found, the earlier authListId, authTaskId and dueMillis stay as
		// they were.
		final Cursor dueCursor = list.getContentResolver()
				.query(taskUri,
						new String[] { "task_list_id", "task_id", "enddate" },
						null, null, null);
		if (dueCursor.moveToNext()) {
			list.authListId = dueCursor.getString(0);
			list.authTaskId = dueCursor.getString(1);
			list.dueMillis = dueCursor.getLong(2);
		}
		dueCursor.close();
		list.syncCompletion();
		list.startLocationUpdates();
		list.refreshList();
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}
}
