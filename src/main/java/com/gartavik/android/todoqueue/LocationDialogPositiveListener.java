package com.gartavik.android.todoqueue;

import android.content.DialogInterface;

final class LocationDialogPositiveListener implements DialogInterface.OnClickListener {
	private LocationEditor editor;
	
	LocationDialogPositiveListener(LocationEditor editor) {
		this.editor = editor;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// true: delete the location and its todos ("Both"); the "Yes" listener passes false.
		LocationEditor.deleteLocation(editor, true);
	}

}
