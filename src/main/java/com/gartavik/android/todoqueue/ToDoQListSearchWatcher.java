/*
 * Text watcher that passes the search box's full current text to the list adapter's filter on
 * every change. Filter.filter works asynchronously, so fast typing queues one filter per
 * keystroke. Only onTextChanged does anything.
 */
package com.gartavik.android.todoqueue;

import android.text.Editable;
import android.text.TextWatcher;

final class ToDoQListSearchWatcher
implements
TextWatcher
{
    ToDoQListSearchWatcher( ToDoQList theList )
    {
        list = theList;
    }

    @Override
    public final void afterTextChanged( Editable s )
    {
    }

    @Override
    public final void beforeTextChanged( CharSequence s, int start, int count, int after )
    {
    }

    @Override
    public final void onTextChanged( CharSequence s, int start, int before, int count )
    {
        list.listAdapter.getFilter().filter( s.toString() );
    }

    private ToDoQList list = null;
}
