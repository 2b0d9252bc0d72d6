/*
 * Selects every item through selectAll(true), shows a long "all selected" toast and dismisses the
 * dialog.
 */
package com.gartavik.android.todoqueue;

import android.content.DialogInterface;
import android.widget.Toast;

import org.json.JSONException;

final class SelectAllDialogListener implements DialogInterface.OnClickListener {
	private ToDoQList list;

	SelectAllDialogListener(ToDoQList list) {
		this.list = list;
	}

	@Override
	public final void onClick(DialogInterface dialog, int id) {
		try {
			list.selectAll(true);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Toast.makeText(list, "all selected",
				Toast.LENGTH_LONG).show();
		dialog.dismiss();
	}
}
