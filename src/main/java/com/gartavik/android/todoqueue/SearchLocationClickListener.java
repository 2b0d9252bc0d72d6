package com.gartavik.android.todoqueue;

import android.view.View;

/**
 * The search button looks the typed location up on a GeocodeThread2; its results open dialog 5.
 */
final class SearchLocationClickListener implements View.OnClickListener {
	private ToDoQEditor editor;

	SearchLocationClickListener(ToDoQEditor editor) {
		this.editor = editor;
	}

	public final void onClick(View v) {
		new GeocodeThread2(editor, editor.locationEdit.getText().toString()).start();
	}
}
