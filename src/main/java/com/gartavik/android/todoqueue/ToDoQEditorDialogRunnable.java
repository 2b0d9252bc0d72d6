/*
 * A Runnable that refreshes the editor's address adapter, if there is one, and then opens the
 * editor's dialog with id 5.
 */
package com.gartavik.android.todoqueue;

final class ToDoQEditorDialogRunnable
implements
Runnable
{
    ToDoQEditorDialogRunnable( ToDoQEditor theEditor )
    {
        editor = theEditor;
    }

    @Override
    public final void run()
    {
        // The adapter may not exist yet; notifying it first lets the dialog show current data.
        if( editor.addressesAdapter != null )
            editor.addressesAdapter.notifyDataSetChanged();
        editor.showDialog( 5 );
    }

    private ToDoQEditor editor = null;
}
