package com.gartavik.android.todoqueue;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Convenience definitions for the to-do provider
 */
public final class ToDoColumns implements BaseColumns {
    
	// This class cannot be instantiated
    private ToDoColumns() {}

    /**
     * The content:// style URL for this table
     */
    public static final Uri contentUri = Uri.parse("content://com.example.provider.ToDoQueue/todos");
    
}
