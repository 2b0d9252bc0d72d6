/*
 * Wraps the calendar provider's calendar_alerts table. insertAlert adds a scheduled alert only
 * when findAlertUri finds no row with the same event id, begin and alarm time, and deleteAlert
 * removes the row that this lookup finds. getCalendarAuthority and getCalendarNameKey pick the
 * provider authority and the display-name column by SDK level.
 */
package com.gartavik.android.todoqueue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;

public final class CalendarAlerts {
	/**
	 * Returns the matching alert's URI when one exists, so repeated calls insert no duplicate;
	 * otherwise returns the resolver's URI for the new row.
	 */
	public static final Uri insertAlert(ContentResolver cr, long eventId, long begin, long end, long alarmTime,
			int minutes) {
		Uri url = Uri.parse(CalendarAlerts.getCalendarAuthority() + "/calendar_alerts");

		Uri uri = findAlertUri(cr, eventId, begin, alarmTime);
		
		if (uri == null) {
			ContentValues iValues = new ContentValues();
			iValues.put("event_id", eventId);
			iValues.put("begin", begin);
			iValues.put("end", end);
			iValues.put("alarmTime", alarmTime);
			iValues.put("state", CalendarContract.CalendarAlerts.STATE_SCHEDULED);
			iValues.put("minutes", minutes);

			uri = cr.insert(url, iValues);
		}

		return uri;
	}

	public static final void deleteAlert(ContentResolver cr, long eventId, long begin, long alarmTime) {
		Uri uri = findAlertUri(cr, eventId, begin, alarmTime);
		if (uri != null) {
			cr.delete(uri, null, null);
		}
	}

	/**
	 * Builds the match clause from the three numbers and returns the first row's _id appended to
	 * the table URI. It returns null for a null or empty cursor and closes the cursor in every
	 * case.
	 */
	private static Uri findAlertUri(ContentResolver cr, long eventId, long begin, long alarmTime) {
		Uri url;
		String where = "event_id=" + eventId + " AND begin=" + begin + " AND alarmTime=" + alarmTime;
		url = Uri.parse(CalendarAlerts.getCalendarAuthority() + "/calendar_alerts");
		Cursor c = cr.query(url, new String[] { "_id", "alarmTime" }, where, null, null);
		Uri uri = null;
		try {
			if (c != null && c.moveToFirst()) {
				int alarmIdIndex = 0;
				uri = Uri.withAppendedPath(url, "" + c.getInt(alarmIdIndex));
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return uri;
	}
	
	public static String getCalendarAuthority() {
		return Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1 ? "content://com.android.calendar" : "content://calendar";
	}

	public static String getCalendarNameKey() {
		return Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2 ? "calendar_displayName" : "displayName";
	}
}
