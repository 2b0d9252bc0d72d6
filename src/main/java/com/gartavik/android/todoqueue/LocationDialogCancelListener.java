package com.gartavik.android.todoqueue;

import android.content.DialogInterface;

final class LocationDialogCancelListener implements DialogInterface.OnClickListener {
	private LocationEditor editor;
	
	LocationDialogCancelListener(LocationEditor editor) {
		this.editor = editor;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Cancels without calling deleteLocation, unlike the positive and negative buttons.
		dialog.cancel();
	}

}
