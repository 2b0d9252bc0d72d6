package com.gartavik.android.todoqueue;

import android.view.View;

final class ShowDialogClickListener implements android.view.View.OnClickListener {
	
	private LocationEditor editor;
	
	ShowDialogClickListener(LocationEditor locationEditor) {
		this.editor = locationEditor;
	}
	
	public final void onClick(View v) {
		// Opens the editor's delete confirmation dialog on every click.
		editor.showDialog(LocationEditor.DIALOG_DELETE_CONFIRM);
	}

}
