package com.gartavik.android.todoqueue;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.widget.DatePicker;
import android.widget.TimePicker;

/**
 * Takes the date or time picked in the editor's dialogs 0-3 for its start (end false) or its end.
 */
final class EditorDateTimeListener implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {
	private ToDoQEditor editor;
	private final boolean end;

	EditorDateTimeListener(ToDoQEditor editor, boolean end) {
		this.editor = editor;
		this.end = end;
	}

	public final void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		editor.dateSet(end, year, monthOfYear, dayOfMonth);
	}

	public final void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		editor.timeSet(end, hourOfDay, minute);
	}
}
