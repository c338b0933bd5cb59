/*
 * Checks the reminder chain. Alarm.SetAlarm turns the stored intake time and frequency into a
 * repeating RTC_WAKEUP alarm whose PendingIntent comes back to Alarm.onReceive. onReceive then
 * posts notification 1, worded for the stored product. On boot, AutoStart starts AlarmService,
 * which schedules the alarm again. schedule() writes the preferences that SetAlarm reads and
 * returns the next alarm from the AlarmManager shadow, and at() builds the expected trigger times
 * to compare against.
 */
package com.brinevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest
{
    final Application app = RuntimeEnvironment.getApplication();

    ScheduledAlarm schedule(String horaIngesta, int lastPillDaysAgo)
    {
        // The frequency is fixed at "15" minutes; only the intake time and how many days ago the
        // last pill was taken vary.
        SetupTest.prefs().edit().putString("horaIngesta", horaIngesta).putString("repeticion", "15")
                .putString("lastPillTaken", DashboardTest.daysAgo(lastPillDaysAgo)).commit();
        new Alarm().SetAlarm(app);
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
    }

    /**
     * Today at the given hour and minute, with seconds and milliseconds cleared, then moved by
     * daysAhead; for example, at(0, 0, 1) is tomorrow's midnight.
     */
    static Calendar at(int hour, int minute, int daysAhead)
    {
        Calendar time = Calendar.getInstance();
        time.set(Calendar.HOUR_OF_DAY, hour);
        time.set(Calendar.MINUTE, minute);
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        time.add(Calendar.DATE, daysAhead);
        return time;
    }

    Notification notification()
    {
        // The notification posted with id 1, or null if none was posted.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
    }

    @Test
    public void reminderRepeatsFromTheIntakeTimeToday()
    {
        // The pill was last taken yesterday, so today's dose is owed and the first trigger falls
        // on today's 23:59 while that time is still ahead.
        ScheduledAlarm alarm = schedule("23:59", 1);
        // Only in the last minute of the day has 23:59 passed.
        Calendar expected = at(23, 59, System.currentTimeMillis() < at(23, 59, 0).getTimeInMillis() ? 0 : 1);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(expected.getTimeInMillis(), alarm.triggerAtTime);
        // 15 minutes × 60000 = 900000 ms between repeats.
        assertEquals(15 * 60000, alarm.interval);
        // The trigger time is also stored as text under nextNotification: weekday, day-month-year
        // and time in the given locale.
        assertEquals(new SimpleDateFormat("EEEE dd-MM-yyyy HH:mm", new Locale("es_PY")).format(expected.getTime()),
                SetupTest.prefs().getString("nextNotification", ""));
        // The PendingIntent targets Alarm itself, so firing it reaches onReceive.
        assertEquals(Alarm.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void reminderWaitsForTomorrowWhenTheTimeHasPassedOrThePillIsTaken()
    {
        // 00:00 has passed by the time the test runs, so the first trigger is tomorrow's midnight.
        // With the pill taken today (0 days ago), even 23:59 moves to tomorrow.
        assertEquals(at(0, 0, 1).getTimeInMillis(), schedule("00:00", 1).triggerAtTime);
        assertEquals(at(23, 59, 1).getTimeInMillis(), schedule("23:59", 0).triggerAtTime);
    }

    @Test
    public void noIntakeTimeSchedulesNothing()
    {
        // With no horaIngesta stored, SetAlarm must leave AlarmManager without alarms.
        new Alarm().SetAlarm(app);
        assertNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
    }

    @Test
    public void alarmBroadcastPostsTheProductsReminder() throws Exception
    {
        SetupTest.prefs().edit().putString("product", "Femelle Fol").commit();
        // Sending the scheduled PendingIntent fires the broadcast as the system would, and idling
        // the looper delivers it.
        schedule("23:59", 1).operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Es hora de tomar tu Femelle Fol", shadowOf(notification()).getContentText());
        // Vibration is on while vibrar is unset and off once it is "No".
        assertTrue(notification().vibrate != null);
        assertEquals(Display_notification.class.getName(),
                shadowOf(notification().contentIntent).getSavedIntent().getComponent().getClassName());

        SetupTest.prefs().edit().putString("product", "Femelle 20 Fol").putString("vibrar", "No").commit();
        // The test expects a reminder even when onReceive gets a null intent; everything it shows
        // comes from preferences.
        new Alarm().onReceive(app, null);
        assertEquals("Es hora de tomar tu Femelle 20 Fol", shadowOf(notification()).getContentText());
        assertNull(notification().vibrate);
        // The "Otros" choice gets the generic wording instead of a product name.
        SetupTest.prefs().edit().putString("product", "Otros").commit();
        new Alarm().onReceive(app, null);
        assertEquals("Es hora de tomar tu anticonceptivo", shadowOf(notification()).getContentText());
    }

    @Test
    public void noReminderWhileNotificationsAreOff()
    {
        // With notifications switched off in settings, onReceive posts nothing.
        SetupTest.prefs().edit().putString("notificaciones", "Desactivadas").commit();
        new Alarm().onReceive(app, null);
        assertNull(notification());
    }

    @Test
    public void afterRebootTheReminderIsScheduledAgain()
    {
        ComponentName autoStart = new ComponentName(app, AutoStart.class);
        schedule("23:59", 1);
        // Setting an alarm enables the AutoStart component and cancelling disables it, so boot
        // broadcasts reach it only while a reminder is set.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(autoStart));
        new Alarm().CancelAlarm(app);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager().getComponentEnabledSetting(autoStart));
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertNull(shadowOf(alarms).getNextScheduledAlarm());

        // The boot broadcast reaches AutoStart, which starts AlarmService; running the service's
        // start command schedules the 15-minute alarm again from the stored preferences.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(AlarmService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(AlarmService.class, service).create().startCommand(0, 1);
        assertEquals(15 * 60000, shadowOf(alarms).getNextScheduledAlarm().interval);
    }
}
