/*
 * On a long press, opens the system contact picker from the editor. The chosen contact comes back
 * to the editor's onActivityResult under REQUEST_PICK_CONTACT.
 */
package com.gartavik.android.todoqueue;

import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;

final class PickContactFromLongClickListener implements View.OnLongClickListener {
	private ToDoQEditor editor;

	PickContactFromLongClickListener(ToDoQEditor editor) {
		this.editor = editor;
	}

	public final boolean onLongClick(View v) {
		// Same request code REQUEST_PICK_CONTACT as PickContactLongClickListener; true consumes the long press.
		editor.startActivityForResult(new Intent(Intent.ACTION_PICK,
				ContactsContract.Contacts.CONTENT_URI),
				ToDoQEditor.REQUEST_PICK_CONTACT);
		return true;
	}
}
