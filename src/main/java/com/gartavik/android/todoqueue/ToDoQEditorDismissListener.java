/*
 * Click listener that only dismisses the dialog it was built with; nothing typed in that dialog is
 * saved.
 */
package com.gartavik.android.todoqueue;

import android.app.Dialog;
import android.view.View;

final class ToDoQEditorDismissListener
implements
View.OnClickListener
{
    ToDoQEditorDismissListener( ToDoQEditor theEditor, Dialog theDialog )
    {
        editor = theEditor;
        dialog = theDialog;
    }

    @Override
    public final void onClick( View v )
    {
        dialog.dismiss();
    }

    private ToDoQEditor editor = null;
    private final Dialog dialog;
}
