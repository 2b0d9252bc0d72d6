/*
 * On click, shows the editor's managed dialog 1, which onCreateDialog builds on first use.
 */
package com.gartavik.android.todoqueue;

import android.view.View;

final class ShowDialog1ClickListener implements View.OnClickListener {
	private ToDoQEditor editor;

	ShowDialog1ClickListener(ToDoQEditor editor) {
		this.editor = editor;
	}

	public final void onClick(View v) {
		editor.showDialog(1);
	}
}
