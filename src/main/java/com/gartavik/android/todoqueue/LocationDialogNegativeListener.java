package com.gartavik.android.todoqueue;

import android.content.DialogInterface;

final class LocationDialogNegativeListener implements DialogInterface.OnClickListener {
	private LocationEditor editor;
	
	LocationDialogNegativeListener(LocationEditor editor) {
		this.editor = editor;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// false: delete the location only ("Yes"); the "Both" listener passes true.
		LocationEditor.deleteLocation(editor, false);
	}

}
