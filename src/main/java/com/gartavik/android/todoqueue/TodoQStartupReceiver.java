/*
 * Broadcast receiver that recognises the boot-completed action but does nothing on it or on any
 * other action, so receiving a broadcast has no effect.
 */
package com.gartavik.android.todoqueue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class TodoQStartupReceiver
extends BroadcastReceiver
{

    @Override
    public void onReceive( Context context, Intent intent )
    {
        if( intent.getAction() != null && intent.getAction().equals( "android.intent.action.BOOT_COMPLETED" ) )
        {
            // Nothing is done on boot.
        }
    }

}
