/*
 * Spinner listener that stores the chosen item as the list's subcategory number. Items must be
 * numeric Strings: Integer.parseInt throws NumberFormatException on anything else, and any other
 * item type fails the cast. Clearing the selection keeps the previous subcategory.
 */
package com.gartavik.android.todoqueue;

import android.view.View;
import android.widget.AdapterView;

final class ToDoQListItemSelectListener
implements
AdapterView.OnItemSelectedListener
{
    ToDoQListItemSelectListener( ToDoQList theList )
    {
        list = theList;
    }

    @Override
    public final void onItemSelected( AdapterView<?> parent, View view, int pos, long id )
    {
        list.subcategory = Integer.parseInt( (String)parent.getItemAtPosition( pos ) );
    }

    @Override
    public final void onNothingSelected( AdapterView<?> parent )
    {
    // Do nothing.
    }


    private ToDoQList list = null;
}
