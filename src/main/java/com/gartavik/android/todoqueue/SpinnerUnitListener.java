package com.gartavik.android.todoqueue;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

final class SpinnerUnitListener implements AdapterView.OnItemSelectedListener {
	
	private final TextView label;
	
	SpinnerUnitListener(ToDoQEditor toDoQEditor, TextView repeatLabel1) {
		this.label = repeatLabel1;
	}

	public final void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,

			long arg3) {
		
		// Indexed by the selected position, so this order must match the unit spinner's entries;
		// positions above 3 throw.
		String[] units = {"Day(s)", "Week(s)", "Month(s)", "Year(s)"};
		
		label.setText(units[arg2]);
	}

	public final void onNothingSelected(AdapterView<?> arg0) {
		// Nothing to do here
	}

}
