package com.gartavik.android.todoqueue;

import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;

/**
 * The contact button picks a contact; the result comes back with request code REQUEST_PICK_CONTACT.
 */
final class PickContactClickListener implements View.OnClickListener {
	private ToDoQEditor editor;

	PickContactClickListener(ToDoQEditor editor) {
		this.editor = editor;
	}

	public final void onClick(View v) {
		editor.startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), ToDoQEditor.REQUEST_PICK_CONTACT);
	}
}
