/*
 * Updates the reminder text as a seek bar picks how many minutes before the start time to remind.
 */
package com.gartavik.android.todoqueue;

import org.joda.time.DateTime;

import android.widget.SeekBar;

final class ReminderSeekBarListener implements SeekBar.OnSeekBarChangeListener
{
	private ToDoQEditor editor;
   	ReminderSeekBarListener(ToDoQEditor e)
	{
		editor = e;
		
	}

	/* progress is the number of minutes before the start time
	*/
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Example: a 10:00 start with progress 90 gives 08:30 AM. Multiplying by 1000L does the
		// millisecond step in long arithmetic.
		long millis = (new DateTime(editor.startYear,editor.startMonth+1,editor.startDay,editor.startHour,editor.startMinute).getMillis() - (progress*60*1000L));
		DateTime reminder = new DateTime(millis);
		editor.reminderText.setText("Remind me at "+reminder.toString("MM/dd/yyyy hh:mm a"));
	}

	public void onStartTrackingTouch(SeekBar seekBar) {
				
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}
};
