/*
 * Handler that dismisses the list's progress dialog when any message arrives, whatever the message
 * holds. The null check covers the case where no dialog was shown.
 */
package com.gartavik.android.todoqueue;

import android.os.Handler;
import android.os.Message;

final class ToDoQListHandler
extends
Handler
{
    ToDoQListHandler( ToDoQList theList )
    {
        list = theList;
    }

    @Override
    public final void handleMessage( Message msg )
    {
        if( list.progressDialog != null )
            list.progressDialog.dismiss();
    }

    private ToDoQList list = null;
}
