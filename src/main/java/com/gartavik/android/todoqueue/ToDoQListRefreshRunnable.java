/*
 * Wraps the list's performRefresh in a Runnable so a refresh can be posted to a handler or thread
 * instead of run inline.
 */
package com.gartavik.android.todoqueue;

final class ToDoQListRefreshRunnable
implements
Runnable
{
    ToDoQListRefreshRunnable( ToDoQList theList )
    {
        list = theList;
    }

    @Override
    public final void run()
    {
        list.performRefresh();
    }

    private ToDoQList list = null;
}
