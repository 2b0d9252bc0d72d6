/*
 * On click, shows the editor's managed dialog 3, which onCreateDialog builds on first use.
 */
package com.gartavik.android.todoqueue;

import android.view.View;

final class ShowDialog3ClickListener implements View.OnClickListener {
	private ToDoQEditor editor;

	ShowDialog3ClickListener(ToDoQEditor editor) {
		this.editor = editor;
	}

	public final void onClick(View v) {
		editor.showDialog(3);
	}
}
