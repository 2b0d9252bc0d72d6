package com.gartavik.android.todoqueue;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Holds the content URI for saved locations; BaseColumns supplies the _ID column name.
 */
public final class LocationsContract implements BaseColumns {
	
	private LocationsContract() {
		// Empty constructor to ensure that we can never make an instance of this class
	}
	
	public static final Uri CONTENT_URI = Uri.parse("content://com.example.provider.ToDoQueue/locations"); //$NON-NLS-1$
	
}
