/*
 * Handles the positive button of a delete confirmation dialog by deleting the task whose URI the
 * list is holding.
 */
package com.gartavik.android.todoqueue;

import android.content.DialogInterface;

final class DeleteConfirmListener implements DialogInterface.OnClickListener {
	
	private ToDoQList list;
	
	DeleteConfirmListener(ToDoQList toDoQList) {
		list = toDoQList;
	}
	
	public final void onClick(DialogInterface dialog, int which) {
		
		list.deleteTask(list.completeUri);
		
		// Both fields are cleared afterwards, so no pending task carries over.
		list.completeUri = null;
		
		list.checkBox = null;
	}

}
