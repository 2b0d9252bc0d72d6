package com.gartavik.android.todoqueue;

import android.content.DialogInterface;

/**
 * When the title dialog closes, the editor's title view shows the current title.
 */
final class TitleDismissListener implements DialogInterface.OnDismissListener {
	private ToDoQEditor editor;

	TitleDismissListener(ToDoQEditor editor) {
		this.editor = editor;
	}

	public final void onDismiss(DialogInterface dialog) {
		editor.titleView.setText(editor.title);
	}
}
