/*
 * Fills the editor's location items with the postal addresses of its chosen contact, then opens
 * dialog 5 to show them. If there is no contact, or the contact has no addresses, a toast appears
 * instead.
 */
package com.gartavik.android.todoqueue;

import android.location.Address;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import java.util.HashMap;

final class ContactAddressesClickListener implements View.OnClickListener {
	private ToDoQEditor editor;

	ContactAddressesClickListener(ToDoQEditor editor) {
		this.editor = editor;
	}

	public final void onClick(View v) {
		if (editor.contactUri == null) {
			Toast.makeText(editor, "No contact", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		editor.foundAddresses = editor
				.lookupContactAddresses(Uri.parse(editor.contactUri));
		// The list is cleared even when the lookup finds nothing, so old entries never sit behind
		// the no-addresses toast.
		editor.locationItems.clear();
		if (editor.foundAddresses != null) {
			for (Address addr : editor.foundAddresses) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				// The text is built from the feature name, a space, then the address lines joined
				// by spaces. For example, "Home" with lines "1 Main St" and "Springfield" gives
				// "Home 1 Main St Springfield".
				StringBuilder fullAddress = new StringBuilder();
				String feat = addr.getFeatureName();
				if (feat != null) {
					fullAddress.append(feat).append(" ");
				}
				for (int i = 0; i <= addr.getMaxAddressLineIndex(); i++) {
					fullAddress.append(addr.getAddressLine(i));
					if (i != addr.getMaxAddressLineIndex()) {
						fullAddress.append(" ");
					}
				}
				map.put("location", fullAddress.toString());
				map.put("address", addr);
				map.put("contact", "Y");
				editor.locationItems.add(map);
			}
		}
		if (editor.foundAddresses == null
				|| editor.foundAddresses.size() == 0) {
			Toast.makeText(editor,
					"No addresses for contact.", Toast.LENGTH_SHORT)
					.show();
		} else {
			if (editor.addressesAdapter != null) {
				editor.addressesAdapter
						.notifyDataSetChanged();
			}
			editor.showDialog(5);
		}
	}
}
