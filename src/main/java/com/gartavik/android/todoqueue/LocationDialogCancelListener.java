package com.gartavik.android.todoqueue;

import android.content.DialogInterface;

final class LocationDialogCancelListener implements DialogInterface.OnClickListener {
	private LocationEditor editor;
	
	LocationDialogCancelListener(LocationEditor editor) {
		this.editor = editor;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// "No" cancels without calling deleteLocation, unlike the "Yes" and "Both" buttons.
		dialog.cancel();
	}

}
