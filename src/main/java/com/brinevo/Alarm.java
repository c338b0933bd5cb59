/*
 * Schedules, fires and cancels the repeating intake reminder. SetAlarm reads "horaIngesta" and
 * "repeticion" from the shared store, picks today's or tomorrow's occurrence of that time, stores
 * it under "nextNotification", registers a repeating broadcast back to this receiver and enables
 * AutoStart. CancelAlarm removes that broadcast and disables AutoStart. Each delivery runs
 * onReceive, which shows the notification unless it was switched off in Ajustes.
 */
package com.brinevo;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import net.danlew.android.joda.JodaTimeAndroid;

public class Alarm extends BroadcastReceiver
{
	static int counter = 0;
	@Override
	public void onReceive(Context context, Intent intent)
	{
		Log.d("notificacion", "notificacion lanzada");
		// Ajustes saves "notificaciones"; while it is "Desactivadas" the reminder is not shown.
		if (!context.getSharedPreferences("i-pillPreferences", Context.MODE_MULTI_PROCESS).getString("notificaciones", "Activadas").equals("Desactivadas")) showNotification(context);
	}


	public void SetAlarm(Context context)
	{
		JodaTimeAndroid.init(context);
		// Clears any earlier schedule so that only one repeating alarm remains.
		CancelAlarm(context);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, Alarm.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
		SharedPreferences sharedPref = context.getSharedPreferences("i-pillPreferences", Context.MODE_MULTI_PROCESS);
		String[] parts;
		String horaIngesta;
		horaIngesta = sharedPref.getString("horaIngesta", "");
		Log.d("horaIngesta", horaIngesta);
		// sin hora de ingesta configurada no se agenda alarma
		if (horaIngesta == null || horaIngesta.isEmpty()) Log.d("i-pill seteando", "alarma no seteada, ninguna alarma configurada aun");
		else
		{
			Log.d("i-pill seteando alarma", "alarma seteada");
			parts = horaIngesta.split(":");
			Calendar ingesta = Calendar.getInstance();
			ingesta.setTimeInMillis(System.currentTimeMillis());
			
			Log.d("ultima noti", sharedPref.getString("lastNotification", "first"));
			ingesta.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0]));
			ingesta.set(Calendar.MINUTE, Integer.parseInt(parts[1]));
			org.joda.time.DateTime ahora = new org.joda.time.DateTime();

			int horaIngNum = Integer.parseInt(parts[0]);
			int minuIngNum = Integer.parseInt(parts[1]);
			// Today at the set hour and minute with seconds zeroed; this is the instant the alarm
			// is registered for. ingesta holds the same time as a Calendar for the stored display
			// string, but keeps the current seconds.
			org.joda.time.DateTime millisBoth = new org.joda.time.DateTime().withTime(horaIngNum, minuIngNum, 0, 0);
			Log.d("millisBoth", millisBoth.getMillis() + " - " + ahora.getMillis());
			// A time strictly later than now stays today unless the pill is already logged for
			// today; an equal or earlier time moves to tomorrow, e.g. at 21:00 the value "08:30"
			// schedules tomorrow at 08:30.
			if (millisBoth.getMillis() > ahora.getMillis())
			{
				Log.d("millis", "ingesta mayor que ahora");
				// es en este mismo dia
				Log.d("diff", "dias: " + (float) (millisBoth.getDayOfMonth() - ahora.getDayOfMonth()) + ", horas: " + (float) (millisBoth.getHourOfDay() - ahora.getHourOfDay()) + ", minutos: " + (float) (millisBoth.getMinuteOfHour() - ahora.getMinuteOfHour()) + ", segundos: " + (float) (millisBoth.getSecondOfMinute() - ahora.getSecondOfMinute()));
				Log.d("diff", "es mas tarde este mimso dia, a las " + millisBoth.getHourOfDay() + ":" + millisBoth.getMinuteOfHour());
				SharedPreferences.Editor editorU = sharedPref.edit();
				editorU.putInt("ajustes", 1);
				Log.d("lastpilltaken", sharedPref.getString("lastPillTaken", ""));
				Date date = new Date();
				// "lastPillTaken" is stored as dd-MM-yyyy; a value that does not parse leaves
				// lastTaken at the current time.
				String myDate = sharedPref.getString("lastPillTaken", "");
				SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
				org.joda.time.DateTime lastTaken = new org.joda.time.DateTime();
				try
				{
					date = sdf.parse(myDate);
					lastTaken = new org.joda.time.DateTime(date);
					Log.d("date", date.toString());
				}
				catch (ParseException e)
				{
					e.printStackTrace();
				}
				// With no record yet, stores yesterday's date so today counts as not taken and the
				// alarm stays on today.
				if (sharedPref.getString("lastPillTaken", "").equals(""))
				{
					Calendar cal = Calendar.getInstance();
					cal.add(Calendar.DATE, -1);
					editorU.putString("lastPillTaken", new SimpleDateFormat("dd-MM-yyyy").format(cal.getTime()));
					editorU.commit();
				}
				else if (lastTaken.withTimeAtStartOfDay().equals(millisBoth.withTimeAtStartOfDay()))
				{
					Log.d("lastTaken", "Ya se tomo hoy, agendar para manhana");
					// ya esta tomado el comprimido para hoy, agendar para mañana
					millisBoth = millisBoth.plusDays(1);
					ingesta.add(Calendar.DATE, 1);
				}
			}
			else
			{
				Log.d("millis", "ingesta menor que ahora");
				// mañana, sumarle el dia a la fecha de la ingesta desde SharedPref
				Log.d("diff", "es mañana a las " + millisBoth.getHourOfDay() + ":" + millisBoth.getMinuteOfHour());
				millisBoth = millisBoth.plusDays(1);
				ingesta.add(Calendar.DATE, 1);
			}
			// segun ingesta y ahora calcular millis
			Calendar localCal = Calendar.getInstance();
			// Time until the intake, used only for the log; e.g. 90061000 ms splits into 1 day, 1
			// hour, 1 minute and 1 second.
			long millis = ingesta.getTimeInMillis() - localCal.getTimeInMillis();
			long seconds = TimeUnit.MILLISECONDS.toSeconds(millis);
			float sec = seconds % 60;
			long minutes = seconds / 60;
			float min = minutes % 60;
			long hours = minutes / 60;
			float hrs = hours % 24;
			float day = hours / 24;
			Log.d("difference", "day: " + day + ", hours: " + hrs + ", minutes: " + min + ", seconds: " + sec);
			String repeticion = sharedPref.getString("repeticion", "");
			// Read as the padded text Ajustes saves, e.g. "05" gives 5 and an interval of 300000
			// ms.
			int repeticionInt = Integer.parseInt(repeticion);
			// agendar alarma
			Locale spanishLocale = new Locale("es_PY");
			final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("EEEE dd-MM-yyyy HH:mm", spanishLocale);
			// Day name, date and HH:mm taken from ingesta, stored as "nextNotification".
			String agendado = DATE_FORMAT.format(ingesta.getTime());
			Log.d("alarma seteada", "para: " + new Dashboard().inSpanish(agendado));
			SharedPreferences.Editor edit = sharedPref.edit();
			edit.putString("nextNotification", agendado);
			edit.commit();
			// The first trigger is millisBoth and later ones repeat every repeticion minutes;
			// because the alarm is inexact, the system may shift each delivery.
			am.setInexactRepeating(AlarmManager.RTC_WAKEUP, millisBoth.toCalendar(spanishLocale).getTimeInMillis(), repeticionInt * 60000, pendingIntent);
			// CancelAlarm above disabled the boot receiver: a scheduled reminder needs it back.
			context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, AutoStart.class), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

			Log.d("ingesta", millisBoth.toString());
		}
	}


	/**
	 * Builds the same Intent and request code 0 as SetAlarm, so the PendingIntent matches and
	 * cancel removes that alarm; any failure is only logged.
	 */
	public void CancelAlarm(Context context)
	{
		Intent intent = new Intent(context, Alarm.class);
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		try
		{
			alarmManager.cancel(sender);

			ComponentName receiver = new ComponentName(context, AutoStart.class);
			PackageManager pm = context.getPackageManager();

			pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
		}
		catch (Exception e)
		{
			Log.e("alarm cancel", "AlarmManager update was not canceled. " + e.toString());
		}
	}


	/**
	 * Stores today's date as "lastNotification", picks text and icon by the stored product
	 * (generic ones for any other value), and posts under id 1 so a new reminder replaces one
	 * still shown. Tapping it opens Display_notification and dismisses it.
	 */
	private void showNotification(Context context)
	{
		Intent notificationIntent = new Intent(context, Display_notification.class);
		PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
		Calendar localCal = Calendar.getInstance();
		String ultNot = new SimpleDateFormat("dd-MM-yyyy").format(localCal.getTime());
		SharedPreferences preferences = context.getSharedPreferences("i-pillPreferences", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("lastNotification", ultNot);
		editor.commit();
		String product = preferences.getString("product", "");
		String text = "Es hora de tomar tu anticonceptivo";
		int icon = R.drawable.generico_icon;
		if (product.equals("Femelle Fol"))
		{
			text = "Es hora de tomar tu " + product;
			icon = R.drawable.femelle_icon;
		}
		else if (product.equals("Femelle 20 Fol"))
		{
			text = "Es hora de tomar tu " + product;
			icon = R.drawable.femelle20_icon;
		}
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context).setSmallIcon(getNotificationIcon(icon)).setContentTitle("i-pill").setContentText(text);
		mBuilder.setContentIntent(intent);
		mBuilder.setDefaults(Notification.DEFAULT_SOUND);
		// Only when "vibrar" is "Si", the default. The pattern alternates wait and vibrate in ms:
		// wait 1 s, vibrate 1 s, pause 1 s, vibrate 1 s, pause 1 s.
		if (preferences.getString("vibrar", "Si").equals("Si")) mBuilder.setVibrate(new long[] {
				1000,
				1000,
				1000,
				1000,
				1000
		});
		mBuilder.setAutoCancel(true);
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(1, mBuilder.build());
	}


	/**
	 * From Lollipop on, the silhouette drawable replaces the product icon as the small icon; older
	 * versions keep def.
	 */
	private int getNotificationIcon(int def)
	{
		boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
		return useWhiteIcon ? R.drawable.silluete:def;
	}
}
