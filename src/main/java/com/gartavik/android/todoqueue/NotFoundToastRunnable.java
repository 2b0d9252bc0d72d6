package com.gartavik.android.todoqueue;

import android.content.Context;
import android.widget.Toast;

/**
 * Tells that a location search found nothing. The search threads post it to their editor's
 * handler, so the toast is made and shown on the main thread, whose looper runs.
 */
final class NotFoundToastRunnable implements Runnable {
	private Context context;

	NotFoundToastRunnable(Context context) {
		this.context = context;
	}

	public final void run() {
		Toast.makeText(context, "Unable to find location.", Toast.LENGTH_LONG).show(); //$NON-NLS-1$
	}
}
