package com.gartavik.android.todoqueue;

import android.view.View;

final class ShowDialogClickListener implements android.view.View.OnClickListener {
	
	private LocationEditor editor;
	
	ShowDialogClickListener(LocationEditor locationEditor) {
		this.editor = locationEditor;
	}
	
	public final void onClick(View v) {
		// Opens the editor's dialog with id 2 on every click.
		editor.showDialog(2);
	}

}
