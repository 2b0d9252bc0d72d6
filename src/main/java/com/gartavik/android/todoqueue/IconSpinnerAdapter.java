/*
 * Spinner adapter that shows each entry as a text label beside a colored swatch, taking both from
 * parallel arrays of labels and colors. The closed spinner and its dropdown rows use the same
 * layout and the same filling code.
 */
package com.gartavik.android.todoqueue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

public final class IconSpinnerAdapter extends ArrayAdapter {
	
	private Context context;
	private List items;
	/**
	 * Indexed by the same position as items, so it must have at least as many entries as the
	 * objects array.
	 */
	private int[] colors;
    
    public IconSpinnerAdapter(Context context, Object[] objects, int[] colorsArray) {
    	super(context, R.layout.spinner_item_icon, R.id.mycat, objects);
		
		this.context = context;
        this.items = Arrays.asList(objects);
        this.colors = colorsArray;
    }
	
	public final View getDropDownView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
        
        // Inflates a new row only when no recycled view is passed in; a recycled row is refilled
        // in place.
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.spinner_item_icon, null);
        }
                
        TextView textView = (TextView)row.findViewById(R.id.mycat);
        // Each entry is cast to String, so the objects array must hold strings.
        textView.setText((String)items.get(position));
        
        ImageView icon = (ImageView)row.findViewById(R.id.icon);
        icon.setBackgroundColor(colors[position]);
        
		return row;
	}
	
	/**
	 * Fills the spinner's selected-item view exactly as getDropDownView fills a dropdown row.
	 */
	public final View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
        
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.spinner_item_icon, null);
        }
                
        TextView textView = (TextView)row.findViewById(R.id.mycat);
        textView.setText((String)items.get(position));
        
        ImageView icon = (ImageView)row.findViewById(R.id.icon);
        icon.setBackgroundColor(colors[position]);
        
		return row;
	}

}
