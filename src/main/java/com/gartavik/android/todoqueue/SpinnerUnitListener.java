/*
 * Sets a repeat label to the unit name for the selected spinner position; the editor argument is
 * not stored.
 */
package com.gartavik.android.todoqueue;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

final class SpinnerUnitListener implements AdapterView.OnItemSelectedListener {
	
	private final TextView label;
	
	SpinnerUnitListener(ToDoQEditor toDoQEditor, TextView repeatLabel) {
		this.label = repeatLabel;
	}

	public final void onItemSelected(AdapterView<?> parent, View view, int position,

			long id) {
		
		// Positions 0 to 3 map to days, weeks, months and years, in that order.
		String[] units = {"Day(s)", "Week(s)", "Month(s)", "Year(s)"};
		
		label.setText(units[position]);
	}

	public final void onNothingSelected(AdapterView<?> parent) {
		// Nothing to do here
	}

}
