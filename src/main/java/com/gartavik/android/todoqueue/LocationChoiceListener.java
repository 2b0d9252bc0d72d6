package com.gartavik.android.todoqueue;

import android.content.DialogInterface;

final class LocationChoiceListener implements DialogInterface.OnClickListener {
	private LocationEditor editor;

	LocationChoiceListener(LocationEditor editor) {
		this.editor = editor;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// which is the chosen row index, passed unchanged to startItemThread.
		LocationEditor.startItemThread(editor, which);
		dialog.dismiss();
	}

}
