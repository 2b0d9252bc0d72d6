/*
 * Category spinner listener that maps the selected position to a key through the list's
 * categoryKeys. That array must have the same order and length as the spinner's items. Clearing
 * the selection changes nothing.
 */
package com.gartavik.android.todoqueue;

import android.view.View;
import android.widget.AdapterView;

final class ToDoQListSpinnerListener
implements
AdapterView.OnItemSelectedListener
{
    ToDoQListSpinnerListener( ToDoQList theList )
    {
        list = theList;
    }

    @Override
    public final void onItemSelected( AdapterView<?> parent, View view, int pos, long id )
    {
        list.category = list.categoryKeys[pos];
    }

    @Override
    public final void onNothingSelected( AdapterView<?> parent )
    {
    }

    private ToDoQList list = null;
}
