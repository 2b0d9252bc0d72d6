/*
 * Click listener for a dialog's save button. It copies the given EditText's text into the editor's
 * title and closes the dialog. The text is turned into a String at click time, so the editor keeps
 * a copy rather than the live Editable.
 */
package com.gartavik.android.todoqueue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

final class ToDoQEditorSaveListener
implements
View.OnClickListener
{
    ToDoQEditorSaveListener( ToDoQEditor theEditor, EditText theEditText, Dialog theDialog )
    {
        editor = theEditor;
        text = theEditText;
        dialog = theDialog;
    }

    @Override
    public final void onClick( View v )
    {
        editor.title = text.getText().toString();
        dialog.dismiss();
    }

    private ToDoQEditor editor = null;
    private final EditText text;
    private final Dialog dialog;
}
