/*
 * Shows the reminder time for the minutes-before-start option picked in a spinner.
 */
package com.gartavik.android.todoqueue;

import org.joda.time.DateTime;

import android.view.View;
import android.widget.AdapterView;

final class ReminderMinutesListener implements AdapterView.OnItemSelectedListener
{
	private ToDoQEditor editor;
	ReminderMinutesListener(ToDoQEditor e)
	{
		editor = e;
	}

	public void onItemSelected(AdapterView<?> parent,
			View view, int pos, long id) {
		// The position indexes R.array.reminder_minutes, and a value of 0 shows no reminder time.
		int calcmins = editor.getResources().getIntArray(R.array.reminder_minutes)[pos];
		if(calcmins == 0)
			editor.reminderText.setText("Remind me");
		else {
			// startMonth is 0-based while DateTime months run 1 to 12, hence the +1. Example: a
			// 09:00 start with 15 minutes gives 08:45 AM.
			long millis = (new DateTime(editor.startYear,editor.startMonth+1,editor.startDay,editor.startHour,editor.startMinute).getMillis() - (calcmins*60*1000L));
			DateTime reminder = new DateTime(millis);
			editor.reminderText.setText("Remind me at "+reminder.toString("MM/dd/yyyy hh:mm a"));
		}
	}

	public void onNothingSelected(AdapterView<?> parent) {
	}
}
