/*
 * Gives the tests three static helpers they call between UI steps and provider checks; the class
 * is never instantiated.
 */
package com.gartavik.android.todoqueue;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * Small helpers that the test classes share.
 */
final class TestSupport {

	private TestSupport() {
	}

	/**
	 * Lets worker threads (the list filter, the app's own threads) finish and runs what they
	 * posted to the main looper.
	 */
	static void settle() throws InterruptedException {
		// 20 rounds of 50 ms, about one second in all; idling after each sleep runs anything a
		// worker posted meanwhile.
		for (int i = 0; i < 20; i++) {
			Thread.sleep(50);
			Shadows.shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * Fails when a thread of the given class has not ended a second after this call.
	 */
	static void assertThreadsEnd(Class<? extends Thread> type) throws InterruptedException {
		// getAllStackTraces covers every live thread, so this finds instances started anywhere in
		// the app.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (type.isInstance(thread)) {
				// The join waits at most 1000 ms, so a stuck thread fails the test instead of
				// hanging it.
				thread.join(1000);
				org.junit.Assert.assertFalse(type.getSimpleName() + " still runs", thread.isAlive());
			}
		}
	}

	/**
	 * Inserts a row through the app's provider; keysAndValues alternate column and value.
	 */
	static Uri insert(Uri uri, Object... keysAndValues) {
		ContentValues values = new ContentValues();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			Object value = keysAndValues[i + 1];
			// Integers and Longs are both stored as long, and any other value as its text; for
			// example "latitude", 1 is stored as 1L. An odd count of arguments throws
			// ArrayIndexOutOfBoundsException.
			if (value instanceof Long || value instanceof Integer) {
				values.put((String) keysAndValues[i], ((Number) value).longValue());
			} else {
				values.put((String) keysAndValues[i], value == null ? null : value.toString());
			}
		}
		return RuntimeEnvironment.getApplication().getContentResolver().insert(uri, values);
	}
}
