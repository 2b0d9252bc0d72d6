/*
 * Switches the send-to field between phone and email entry as its checkbox changes. The prompt
 * text, keyboard type and prefilled value all follow the chosen mode.
 */
package com.gartavik.android.todoqueue;

import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

final class SendToCheckedListener implements CompoundButton.OnCheckedChangeListener {
	private ToDoQList list;
	private final TextView textView;
	private final EditText editText;

	SendToCheckedListener(ToDoQList list, TextView textView, EditText editText) {
		this.list = list;
		this.textView = textView;
		this.editText = editText;
	}

	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			textView.setText("Enter phone number to send SMS");
			editText.setInputType(EditorInfo.TYPE_CLASS_PHONE);

			// Prefills the last number sent from sentPhone. When none is stored, the field keeps
			// whatever text it already holds.
			if (list.sentPhone != null) {
				editText.setText(list.sentPhone);
			}

		} else {
			textView.setText(R.string.send_to_summary);
			editText.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

			// Email mode works the same way, so a null sentAddress leaves the current text in
			// place.
			if (list.sentAddress != null) {
				editText.setText(list.sentAddress);
			}
		}
	}
}
