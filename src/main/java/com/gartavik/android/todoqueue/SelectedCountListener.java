/*
 * Counts the true entries of list.checkedItems, calls copySelectedToClipboard(false) and toasts
 * the count; for example, three checked items show "3 selected". A JSONException from the copy is
 * printed, and the toast is still shown.
 */
package com.gartavik.android.todoqueue;

import android.content.DialogInterface;
import android.widget.Toast;

import org.json.JSONException;

final class SelectedCountListener implements DialogInterface.OnClickListener {
	private ToDoQList list;
	
	SelectedCountListener(ToDoQList list) {
		this.list = list;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		int selected = 0;
		for (boolean b: list.checkedItems) {
			if (b) {
				selected++;
			}
		}
		try {
			list.copySelectedToClipboard(false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Toast.makeText(list, selected + " selected", Toast.LENGTH_LONG).show();
		dialog.dismiss();
	}	
}
