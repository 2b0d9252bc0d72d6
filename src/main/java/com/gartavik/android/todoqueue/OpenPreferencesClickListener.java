/*
 * On click, starts the EditPreference activity from the task list using an explicit intent.
 */
package com.gartavik.android.todoqueue;

import android.content.Intent;
import android.view.View;

final class OpenPreferencesClickListener implements View.OnClickListener {
	private ToDoQList list;

	OpenPreferencesClickListener(ToDoQList list) {
		this.list = list;
	}

	public final void onClick(View v) {
		list.startActivity(new Intent(list,
				EditPreference.class));
	}
}
