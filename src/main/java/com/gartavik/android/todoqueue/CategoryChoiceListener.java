/*
 * Passes the index chosen in a choice dialog to the editor's launchPriorityDialog, then dismisses
 * that dialog.
 */
package com.gartavik.android.todoqueue;

import android.content.DialogInterface;

final class CategoryChoiceListener implements DialogInterface.OnClickListener {
	private ToDoQEditor editor;

	CategoryChoiceListener(ToDoQEditor editor) {
		this.editor = editor;
	}

	public final void onClick(DialogInterface dialog, int which) {
		editor.launchPriorityDialog(which);
		dialog.dismiss();
	}
}
