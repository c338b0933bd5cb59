package com.brinevo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Boot receiver: after a reboot it starts AlarmService, which schedules the reminder again.
 */
public class AutoStart extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()))
        {
            context.startService(new Intent(context, AlarmService.class));
        }
    }
}
