package com.gartavik.android.todoqueue;

final class ShowGoogleItemsRunnable implements Runnable {
	private ToDoQList list;

	ShowGoogleItemsRunnable(ToDoQList list) {
		this.list = list;
	}

	public final void run() {
		// A new dialog each time, so it lists the items just loaded into itemsCursor.
		list.removeDialog(ToDoQList.DIALOG_GOOGLE_ITEMS);
		list.showDialog(ToDoQList.DIALOG_GOOGLE_ITEMS);
	}
}
