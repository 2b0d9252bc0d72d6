/*
 * On a long press, duplicates the task under the typed location, but only when that trimmed
 * location is not already in the location store.
 */
package com.gartavik.android.todoqueue;

import android.database.Cursor;
import android.view.View;

final class DuplicateTaskLongClickListener implements View.OnLongClickListener {
	private ToDoQEditor editor;

	DuplicateTaskLongClickListener(ToDoQEditor editor) {
		this.editor = editor;
	}

	public final boolean onLongClick(View v) {
		boolean found = false;
		String location = editor.locationEdit.getText().toString();
		if (location != null) {
			location = location.trim();
			if (location.length() > 0) {
				editor.locationStore.open();
				Cursor currentLocations = editor.locationStore.queryAll();
				// Compares column 1 of each stored row with the trimmed text, and the match is
				// exact and case-sensitive.
				for (int i = 0, count = currentLocations.getCount(); i < count; i++) {
					currentLocations.moveToNext();
					if (currentLocations.getString(1).equals(location)) {
						found = true;
						break;
					}
				}
				currentLocations.close();
				editor.locationStore.close();
				if (!found) {
					editor.duplicateTask(location);
					return true;
				}
			}
		}
		// For empty text or a known location, returning false leaves the long press unconsumed.
		return false;
	}
}
