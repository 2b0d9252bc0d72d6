package com.gartavik.android.todoqueue;

import android.content.DialogInterface;

final class DeleteConfirmListener implements DialogInterface.OnClickListener {
	
	private ToDoQList list;
	
	DeleteConfirmListener(ToDoQList toDoQList) {
		list = toDoQList;
	}
	
	/**
	 * Deletes the task at completeUri, then clears it and the checkbox reference.
	 */
	public final void onClick(DialogInterface arg0, int arg1) {
		
		list.deleteTask(list.completeUri);
		
		list.completeUri = null;
		
		list.checkBox = null;
	}

}
