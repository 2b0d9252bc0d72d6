/*
 * Loads the default preferences, then registers the context with the trace reporter and a fixed
 * report endpoint.
 */
package com.gartavik.android.todoqueue;

import android.content.Context;
import android.preference.PreferenceManager;

public final class TraceStarter {
	public static void startTracing(Context context) {
		PreferenceManager.getDefaultSharedPreferences(context);
		com.dormeria.TraceReporter.register(context, "http://crashreports.example/trace");
	}
}
