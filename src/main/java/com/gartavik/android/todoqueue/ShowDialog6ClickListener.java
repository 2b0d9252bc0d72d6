/*
 * On click, shows the editor's managed dialog 6, which onCreateDialog builds on first use.
 */
package com.gartavik.android.todoqueue;

import android.view.View;

final class ShowDialog6ClickListener implements View.OnClickListener {
	private ToDoQEditor editor;

	ShowDialog6ClickListener(ToDoQEditor editor) {
		this.editor = editor;
	}

	public final void onClick(View v) {
		editor.showDialog(6);
	}
}
