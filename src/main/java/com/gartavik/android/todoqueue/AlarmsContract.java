package com.gartavik.android.todoqueue;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Holds the content URI for alarms; BaseColumns supplies the _ID column name.
 */
public final class AlarmsContract implements BaseColumns {
	
	public static final Uri CONTENT_URI = Uri.parse("content://com.example.provider.ToDoQueue/alarms"); //$NON-NLS-1$
	
	// Private constructor, as you can't ever make one of these.
	private AlarmsContract() {
		
	}
	
}
