/*
 * Applies a picked location: the clicked index selects a map in the editor's locationItems, and
 * that map's location string is toasted and written into locationEdit before the dialog is
 * dismissed.
 */
package com.gartavik.android.todoqueue;

import android.content.DialogInterface;
import android.widget.Toast;

final class LocationPickListener implements DialogInterface.OnClickListener {
	private ToDoQEditor editor;
	
	LocationPickListener(ToDoQEditor editor) {
		this.editor = editor;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		String location = (String)editor.locationItems.get(which).get("location");
		Toast.makeText(editor.getApplicationContext(), location, Toast.LENGTH_SHORT).show();
		editor.locationEdit.setText(location);
		dialog.dismiss();
	}

}
