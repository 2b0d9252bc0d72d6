/*
 * Rebuilds the editor's location items from every row of the location store. It then opens dialog
 * 4 to pick one, or, when the store is empty, calls prepareNewLocation and opens dialog 10.
 */
package com.gartavik.android.todoqueue;

import android.database.Cursor;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

final class ReloadLocationsClickListener implements View.OnClickListener {
	private ToDoQEditor editor;

	ReloadLocationsClickListener(ToDoQEditor editor) {
		this.editor = editor;
	}

	public final void onClick(View v) {
		editor.locationItems.clear();
		editor.locationStore.open();
		Cursor currentLocations = editor.locationStore.queryAll();
		int count = currentLocations.getCount();
		for (int i = 0; i < count; i++) {
			currentLocations.moveToNext();
			// Column 1 of each row holds the location text. Only that text is put in the item map.
			String location = currentLocations.getString(1);
			Map<String, Object> locationMap = new HashMap<String, Object>();
			locationMap.put("location", location);
			editor.locationItems.add(locationMap);
		}
		currentLocations.close();
		editor.locationStore.close();
		if (editor.locationsAdapter != null) {
			editor.locationsAdapter.notifyDataSetChanged();
		}
		// With zero stored locations there is nothing to pick, so the new-location dialog opens
		// instead.
		if (count == 0) {
			editor.prepareNewLocation();
			editor.showDialog(10);
		} else {
			editor.showDialog(4);
		}
	}
}
