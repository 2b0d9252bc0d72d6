/*
 * On a long press, searches for the location field's trimmed text. Blank text starts no search and
 * returns false, so the long click is not consumed.
 */
package com.gartavik.android.todoqueue;

import android.view.View;

final class LocationLongClickListener implements View.OnLongClickListener {
	private LocationEditor editor;
	
	LocationLongClickListener(LocationEditor editor) {
		this.editor = editor;
	}

	@Override
	public final boolean onLongClick(View v) {
		String search = editor.locationText.getText().toString();
		if ((search != null) && (search.trim().length() > 0)) {
			LocationEditor.startLocationSearch(editor, search.trim());
			return true;
		}
		return false;
	}
	
}
