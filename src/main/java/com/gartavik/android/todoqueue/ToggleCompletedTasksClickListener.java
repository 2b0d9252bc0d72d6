/*
 * Flips whether completed tasks are shown and saves the choice as showCompletedTasks. It then
 * re-filters the list with the current search text and sets the star image to match.
 */
package com.gartavik.android.todoqueue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

final class ToggleCompletedTasksClickListener implements View.OnClickListener {
	private ToDoQList list;

	ToggleCompletedTasksClickListener(ToDoQList list) {
		this.list = list;
	}

	public final void onClick(View v) {
		SharedPreferences.Editor ed = PreferenceManager
				.getDefaultSharedPreferences(list).edit();
		// The flag flips before it is saved and the filter runs, so both see the new value.
		list.showCompleted = !list.showCompleted;
		ed.putBoolean("showCompletedTasks", list.showCompleted);
		ed.commit();
		EditText searchBox = (EditText) list.findViewById(R.id.search_box);
		list.listAdapter.getFilter().filter(searchBox.getText());
		// A lit star means completed tasks are shown, and an unlit star means they are hidden.
		if (list.showCompleted) {
			((ImageButton) v).setImageDrawable(list.getResources()
					.getDrawable(android.R.drawable.btn_star_big_on));
		} else {
			((ImageButton) v).setImageDrawable(list.getResources().getDrawable(
					android.R.drawable.btn_star_big_off));
		}
	}
}
