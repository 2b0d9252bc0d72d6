/*
 * Shows a short toast when the check box changes, telling the user which date the next recurring
 * task is calculated from: the completion date when checked, the current start date when not. It
 * only informs and changes no state.
 */
package com.gartavik.android.todoqueue;

import android.widget.CompoundButton;
import android.widget.Toast;

final class ToDoQEditorCheckedListener
implements
CompoundButton.OnCheckedChangeListener
{
    ToDoQEditorCheckedListener( ToDoQEditor theEditor )
    {
        editor = theEditor;
    }

    @Override
    public final void onCheckedChanged( CompoundButton buttonView, boolean isChecked )
    {
        Toast.makeText( editor,
                        ( isChecked
                        ? "The task completion date will be used to calculate the next task."
                        : "The current task start date will be used to calculate the next task start date." ),
                        Toast.LENGTH_SHORT ).show();
    }

    private ToDoQEditor editor = null;
}
