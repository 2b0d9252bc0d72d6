/*
 * Applies the custom repeat dialog's choices to the task editor when OK is pressed: it sets
 * interval, frequency and based-on values, then decides whether the editor shows a summary button
 * or its plain repeat spinner.
 */
package com.gartavik.android.todoqueue;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

final class RepeatOkListener implements View.OnClickListener {
	
	private ToDoQEditor editor;
	private final EditText interval;
	private final Spinner repeatUnit;
	private final CheckBox basedOnBox;
	private final Dialog dialog;
	
	RepeatOkListener(ToDoQEditor toDoQEditor, EditText repeatInterval, Spinner repeatUnitSpinner, CheckBox basedOnBox, Dialog dialog) {
		this.editor = toDoQEditor;
		this.interval = repeatInterval;
		this.repeatUnit = repeatUnitSpinner;
		this.basedOnBox = basedOnBox;
		this.dialog = dialog;
	}

	public final void onClick(View v) {
		
		String repeatInt = interval.getText().toString();
		// A blank interval counts as 1; text that is not a number makes parseInt throw.
		if (repeatInt == null || "".equals(repeatInt)) {
			repeatInt = "1";
		}
		
		editor.interval = Integer.parseInt(repeatInt);
		
		// Maps the unit spinner position to the repeat spinner's entry
		editor.frequency = new int[]{1, 2, 4, 5}[repeatUnit.getSelectedItemPosition()];
		
		// The custom form is used when the interval is not 1 or the based-on box is checked. For
		// example, interval 3 with Week(s) gives frequency 2 and the button text "Every 3
		// Week(s)".
		editor.useCustomFrequency = (editor.interval != 1) || basedOnBox.isChecked();
		
		editor.basedOn = basedOnBox.isChecked() ? 1 : 0;
		
		if (editor.useCustomFrequency) {
		
			String[] repeatUnits = {"Day(s)", "Week(s)", "Month(s)", "Year(s)"};
			editor.repeatButton.setVisibility(View.VISIBLE);
			editor.repeatButton.setText("Every " + 
				editor.interval + " " + repeatUnits[repeatUnit.getSelectedItemPosition()]);
			
			// Both branches select the mapped frequency in the spinner, so it stays in step with
			// the dialog even while hidden.
			editor.repeatSpinner.setSelection(editor.frequency);
			editor.repeatSpinner.setVisibility(View.GONE);
			
		} else {
			
			editor.repeatButton.setVisibility(View.GONE);
			editor.repeatSpinner.setVisibility(View.VISIBLE);
			
			editor.repeatSpinner.setSelection(editor.frequency);
			
		}
		
		dialog.dismiss();
	}

}
