/*
 * Account-picker click listener: `which` is the index of the chosen dialog item, and the editor
 * syncs with the account at that index. The array must be in the same order as the dialog's items.
 */
package com.gartavik.android.todoqueue;

import android.accounts.Account;
import android.content.DialogInterface;

final class ToDoQEditorAccountClickListener
implements
DialogInterface.OnClickListener
{
    ToDoQEditorAccountClickListener( ToDoQEditor theEditor, Account[] theAccts )
    {
        editor = theEditor;
        this.accts = theAccts;
    }

    @Override
    public final void onClick( DialogInterface dialog, int which )
    {
        editor.syncGoogleTask( accts[which] );
    }

    private ToDoQEditor editor = null;
    private final Account[] accts;
}
