/*
 * A long press launches the contacts ACTION_PICK screen for a result. The editor then receives the
 * pick through onActivityResult with REQUEST_PICK_CONTACT.
 */
package com.gartavik.android.todoqueue;

import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;

final class PickContactLongClickListener implements View.OnLongClickListener {
	private ToDoQEditor editor;

	PickContactLongClickListener(ToDoQEditor editor) {
		this.editor = editor;
	}

	public final boolean onLongClick(View v) {
		// REQUEST_PICK_CONTACT identifies the contact pick result; true consumes the long press.
		editor.startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), ToDoQEditor.REQUEST_PICK_CONTACT);
		return true;
	}
}
