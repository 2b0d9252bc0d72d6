/*
 * Handler that takes the "location" string from a message's data bundle and puts it into the
 * editor's location field. setTextKeepState keeps the field's cursor and selection where they
 * were.
 */
package com.gartavik.android.todoqueue;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

final class ToDoQEditorHandler
extends
Handler
{
    ToDoQEditorHandler( ToDoQEditor theEditor )
    {
        editor = theEditor;
    }

    @Override
    public final void handleMessage( Message msg )
    {
        Bundle b = msg.getData();
        String location = (String)b.get("location");
        editor.locationEdit.setTextKeepState( location );
    }

    private ToDoQEditor editor = null;
}
