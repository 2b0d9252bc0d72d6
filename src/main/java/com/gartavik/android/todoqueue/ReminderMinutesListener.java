package com.gartavik.android.todoqueue;

import org.joda.time.DateTime;

import android.content.res.Resources;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

final class ReminderMinutesListener implements AdapterView.OnItemSelectedListener
{
	private ToDoQEditor editor;
	ReminderMinutesListener(ToDoQEditor e)
	{
		editor = e;
	}

	public void onItemSelected(AdapterView<?> parent,
			View view, int pos, long id) {
		Resources res = editor.getResources();
		// pos indexes R.array.reminder_minutes. A value of 0 shows plain Remind me text with no
		// time.
		int calcmins = res.getIntArray(R.array.reminder_minutes)[pos];
		if(calcmins == 0)
			editor.reminderText.setText("Remind me");
		else {
			// Fifteen minutes before a 10:00 AM start shows 09:45 AM. startMonth is passed plus
			// one.
			long millis = (new DateTime(editor.startYear,editor.startMonth+1,editor.startDay,editor.startHour,editor.startMinute).getMillis() - (calcmins*60*1000L));
			DateTime reminder = new DateTime(millis);
			TextView tv = editor.reminderText;
			tv.setText("Remind me at "+reminder.toString("MM/dd/yyyy hh:mm a"));
		}
	}

	public void onNothingSelected(AdapterView<?> parent) {
	}
}
