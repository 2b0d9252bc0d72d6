/*
 * Clears the list's search box and filters the adapter with an empty string.
 */
package com.gartavik.android.todoqueue;

import android.view.View;
import android.widget.EditText;

final class SearchClearListener implements android.view.View.OnClickListener
{

	private ToDoQList list;
	SearchClearListener(ToDoQList l)
	{
		super();
		list = l;
	}
    public void onClick(View v) {
    	EditText searchbox = (EditText) list.findViewById(R.id.search_box);
    	searchbox.setText("");
    	// Resetting the filter, not just the text, brings back the unfiltered list.
    	list.listAdapter.getFilter().filter("");
    	
    }

}
