/*
 * Each start of this service runs Alarm.SetAlarm, rescheduling the reminder from the stored
 * settings, and it allows no binding. START_STICKY asks the system to recreate the service after
 * it is killed, which calls onStartCommand and reschedules again.
 */
package com.brinevo;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class AlarmService extends Service
{
	Alarm alarm = new Alarm();

	@Override
	public void onCreate()
	{
		super.onCreate();
	}


	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		alarm.SetAlarm(this);
		return START_STICKY;
	}


	public void onStart(Context context, Intent intent, int startId)
	{
		Log.v("service start i-pill", "service started");
		alarm.SetAlarm(context);
	}


	@Override
	public void onDestroy()
	{
		super.onDestroy();
		Log.v("service destroy i-pill", "service destroyed");
	}


	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}


}
