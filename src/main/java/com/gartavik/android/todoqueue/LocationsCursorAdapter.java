/*
 * Binds location rows to list items and turns the icon column into an image. A value starting with
 * "/" is passed to the base adapter as a path. Any other value names a field of Drawables, and
 * that field's integer is looked up in a cache built by reflection on first use, then passed on as
 * a resource id string.
 */
package com.gartavik.android.todoqueue;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;

import java.lang.reflect.Field;
import java.util.HashMap;

final class LocationsCursorAdapter extends SimpleCursorAdapter {
	
	private HashMap<String, Integer> iconCache = null;

	private Field[] fieldsList = Drawables.class.getDeclaredFields();
	private Field firstField = fieldsList[0];
	private LocationsList list;
	
	LocationsCursorAdapter(LocationsList locationsList, Context context, Cursor cursor, String[] from, int[] to) {
		super(context, R.layout.locationslist_item, cursor, from, to);
		this.list = locationsList;
	}

	@Override
	public final void setViewImage(ImageView v, String value) {
		if (iconCache == null) {
			iconCache = new HashMap<String, Integer>();
			for (Field field : Drawables.class.getDeclaredFields()) {
				try {
					iconCache.put(field.getName(), 
							(Integer) field.get(null));
				} catch (IllegalArgumentException e) {
					Log.e("ToDoQ", e.getMessage(), e);
					iconCache.put(field.getName(), null);
				} catch (IllegalAccessException e) {
					Log.e("ToDoQ", e.getMessage(), e);
					iconCache.put(field.getName(), null);
				}
			}
		}
		// A null or empty value falls back to the "web" icon name.
		String imageUri = (value == null || "".equals(value)) ? "web" : value;
		if (imageUri.startsWith("/")) {
			super.setViewImage(v, imageUri);
		} else {
			super.setViewImage(v, String.valueOf(iconCache.get(imageUri).intValue()));
		}
		
		
	}
	
}
