/*
 * Confirms the calendar import dialog: the spinner's selected position indexes list.calendarIds,
 * and that id, as a string, goes to importCalendar with the past-entries checkbox state. The
 * dialog is dismissed whether or not an item was selected.
 */
package com.gartavik.android.todoqueue;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;

final class CalendarConfirmListener implements View.OnClickListener {
	private ToDoQList list;
	private final Dialog dialog;
	
	CalendarConfirmListener(ToDoQList list, Dialog dialog) {
		this.list = list;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		Spinner spinner = (Spinner)dialog.findViewById(R.id.calendarSpinner);
		CheckBox pastChk = (CheckBox)dialog.findViewById(R.id.past_entries);
		if (spinner.getSelectedItem() != null) {
			list.importCalendar("" + list.calendarIds[spinner.getSelectedItemPosition()], pastChk.isChecked());
		}
		dialog.dismiss();
	}
	
}
