/*
 * Sends the typed text by SMS when the phone box is checked, and by email otherwise. It records
 * the text in sentPhone or sentAddress so the send-to field can be prefilled later.
 */
package com.gartavik.android.todoqueue;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

final class SaveDialogClickListener implements View.OnClickListener {
	private ToDoQList list;
	private final EditText textBox;
	private final CheckBox phoneCheckbox;
	private final Dialog dialog;

	SaveDialogClickListener(ToDoQList list, EditText textBox, CheckBox phoneCheckbox, Dialog dialog) {
		this.list = list;
		this.textBox = textBox;
		this.phoneCheckbox = phoneCheckbox;
		this.dialog = dialog;
	}

	public final void onClick(View v) {
		try {
			final String addr = textBox
					.getText().toString();
			if (phoneCheckbox.isChecked()) {
				list.sentPhone = addr;
				list.sendSMS(addr);
			} else {
				list.sentAddress = addr;
				list.sendEmail(addr);
			}
		} catch (final Exception e) {
			ErrorLogger.logException(e);
		}
		dialog
				.dismiss();
	}
}
