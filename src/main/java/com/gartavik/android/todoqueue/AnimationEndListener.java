package com.gartavik.android.todoqueue;

import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.view.animation.Animation;

/**
 * Runs the completion steps once a task's animation ends.
 */
final class AnimationEndListener implements Animation.AnimationListener {

	private ToDoQList list;
	private final Uri addressUri;

	AnimationEndListener(ToDoQList list, Uri addressUri) {
		this.list = list;
		this.addressUri = addressUri;
	}

	@Override
	public final void onAnimationEnd(Animation arg0) {
		list.stopLocationUpdates();
		final NotificationManager nm = (NotificationManager) list.getSystemService(Context.NOTIFICATION_SERVICE);
		// The last URI segment must be the numeric task id, or parseInt throws.
		final int id = Integer.parseInt(addressUri.getLastPathSegment());
		list.deleteTask(id);

		// cancel the notifications posted for this task
		nm.cancel(id + 1000);
		nm.cancel((id * 2));
		nm.cancel((id * 2) + 1);
		nm.cancel(id + 2000);

		// Reset so a missing row leaves the flag at 0.
		list.completedFlag = 0;
		final Cursor c = list.getContentResolver()
				.query(addressUri,
						new String[] { "task_list_id", "task_id", "frequency" },
						null, null, null);
		// Frequency is read before completeTask runs; enddate is read after it.
		if (c.moveToNext()) {
			list.authListId = c.getString(0);
			list.authTaskId = c.getString(1);
			list.completedFlag = c.getInt(2);
		}
		c.close();
		list.completeTask(addressUri);
		final Cursor c2 = list.getContentResolver()
				.query(addressUri,
						new String[] { "task_list_id", "task_id", "enddate" },
						null, null, null);
		if (c2.moveToNext()) {
			list.authListId = c2.getString(0);
			list.authTaskId = c2.getString(1);
			list.dueMillis = c2.getLong(2);
		}
		c2.close();
		list.markCompleted3();
		// Location updates stopped at the start resume only after every step.
		list.startLocationUpdates();
		list.refreshList();
	}

	@Override
	public final void onAnimationRepeat(Animation arg0) {
	}

	@Override
	public final void onAnimationStart(Animation arg0) {
	}
}
