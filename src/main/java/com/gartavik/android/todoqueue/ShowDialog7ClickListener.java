package com.gartavik.android.todoqueue;

import android.view.View;

/**
 * A click on the editor's title opens its title dialog, id 7.
 */
final class ShowDialog7ClickListener implements View.OnClickListener {
	private ToDoQEditor editor;

	ShowDialog7ClickListener(ToDoQEditor editor) {
		this.editor = editor;
	}

	public final void onClick(View v) {
		editor.showDialog(7);
	}
}
