package com.gartavik.android.todoqueue;

import android.content.DialogInterface;

final class LocationDialogPositiveListener implements DialogInterface.OnClickListener {
	private LocationEditor editor;
	
	LocationDialogPositiveListener(LocationEditor editor) {
		this.editor = editor;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// true tells handleLocConfirm the user accepted; the negative listener passes false.
		editor.handleLocConfirm(true);
	}

}
