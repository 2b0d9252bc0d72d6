/*
 * Runs the actual deletion of a to-do once its delete animation ends, so the row stays visible
 * until then. It deletes the row at the list's deleteUri and removes its alarms and the
 * notifications tied to contextId. It then clears deleteUri and refreshes the list. When asked, it
 * also deletes every location row named contextLocation and reports the count in a toast.
 */
package com.gartavik.android.todoqueue;

import android.app.NotificationManager;
import android.content.Context;
import android.view.animation.Animation;
import android.widget.Toast;

final class ToDoQListDeleteAnimationListener
implements
Animation.AnimationListener
{
    ToDoQListDeleteAnimationListener( ToDoQList theList, boolean deleteLocations )
    {
        list = theList;
        this.deleteLocations = deleteLocations;
    }

    @Override
    public final void onAnimationEnd( Animation animation )
    {

        list.getContentResolver().delete( list.deleteUri, null, null );
        NotificationManager nMgr = (NotificationManager)list
        .getSystemService( Context.NOTIFICATION_SERVICE );

        list.deleteAlarms( list.contextId );
        // Three notification ids come from contextId; for contextId 5 they are 1005, 10 and 11.
        nMgr.cancel( list.contextId + 1000 );
        nMgr.cancel( list.contextId * 2 );
        nMgr.cancel( list.contextId * 2 + 1 );
        ToDoQList.cancelAlarms( list, list.deleteUri, list.contextId );
        // Cleared only after cancelAlarms, which still reads it.
        list.deleteUri = null;
        list.refreshList();
        if( deleteLocations )
        {
            // delete returns the number of rows removed, which is 0 when no location has that
            // name; the toast shows that number.
            int numLocations = list.getContentResolver().delete( LocationsContract.CONTENT_URI,
                                     "location = ?",
                                     new String[]
                                     { list.contextLocation } );
            Toast.makeText( list, "Deleted " + numLocations + " locations.", Toast.LENGTH_LONG ).show();
        }
    }

    @Override
    public final void onAnimationRepeat( Animation animation )
    {
    }

    @Override
    public final void onAnimationStart( Animation animation )
    {
    }

    private ToDoQList list = null;
    private final boolean deleteLocations;
}
