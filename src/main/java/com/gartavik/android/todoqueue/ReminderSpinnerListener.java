/*
 * Records the repeat choice from the editor's frequency spinner.
 */
package com.gartavik.android.todoqueue;

import android.view.View;
import android.widget.AdapterView;

final class ReminderSpinnerListener implements AdapterView.OnItemSelectedListener
{
	private ToDoQEditor editor;
	ReminderSpinnerListener(ToDoQEditor e)
	{
		editor = e;
	}
	public void onItemSelected(AdapterView<?> parent,
			View view, int pos, long id) {
		// Position 6 opens dialog 8 unless the saved frequency is already 6, and it is never
		// written to frequency. Other positions are stored as they are.
		if(pos == 6 && editor.savedFrequency != 6)
			editor.showDialog(8);
		if(pos != 6) {
			editor.frequency = pos;
		}
	}

	public void onNothingSelected(AdapterView<?> parent) {
		
	}

}
