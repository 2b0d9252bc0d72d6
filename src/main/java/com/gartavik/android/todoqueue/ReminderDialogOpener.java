/*
 * Click listener that asks the editor to show its dialog with id 8.
 */
package com.gartavik.android.todoqueue;

import android.view.View;

final class ReminderDialogOpener implements View.OnClickListener
{
	private ToDoQEditor editor;

	ReminderDialogOpener(ToDoQEditor e)
	{
		editor = e;
	}

	public void onClick(View v) {
		editor.showDialog(8);				
	}

}
