/*
 * Exercises the settings screen the way a user reaches it, through Dashboard's settings button,
 * with preferences seeded by openFromDashboard. Each test drives the steppers and toggles, then
 * answers either Confirm_changes or the reset dialog. confirm() pauses and resumes the settings
 * controller afterwards, because the tests expect settings to act on the answer when it comes back
 * to the front. Results are checked in the preference file that SetupTest.prefs() reads, in the
 * AlarmManager shadow, and in the activity the app asked to start next.
 */
package com.brinevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AjustesTest
{
    /** Ajustes as the dashboard's settings button opens it. */
    static ActivityController<Ajustes> openFromDashboard()
    {
        // Seeds a finished setup: ajustes 1, an intake time of 23:00 and a 59-minute repeat, so
        // the hour and frequency steppers start at their upper wrap points, plus lastPill 6 taken
        // one day ago.
        SetupTest.prefs().edit().putString("product", "Femelle Fol").putInt("lastPill", 6)
                .putString("lastPillTaken", DashboardTest.daysAgo(1)).putString("horaIngesta", "23:00")
                .putString("repeticion", "59").putInt("ajustes", 1).commit();
        // Dashboard is built through setup so that its settings button exists; follow then asserts
        // that Ajustes is the next started activity and builds it from that intent.
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
        SetupTest.click(dashboard, R.id.ajustes_button);
        return SetupTest.follow(Ajustes.class);
    }

    /** Answers Confirm_changes with the given button and returns to Ajustes. */
    static void confirm(ActivityController<Ajustes> ajustes, int button)
    {
        // follow fails unless Confirm_changes is the activity the app asked for last.
        Confirm_changes confirm = SetupTest.follow(Confirm_changes.class).get();
        SetupTest.click(confirm, button);
        assertTrue(confirm.isFinishing());
        // Settings reads the answer only on coming back to the front, hence the pause and resume
        // once the popup has finished.
        ajustes.pause().resume();
    }

    static AlarmManager alarms()
    {
        // The application's AlarmManager, whose Robolectric shadow lists the alarms the app has
        // set.
        return (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
    }

    @Test
    public void settingsShowEditAndSaveTheReminder()
    {
        ActivityController<Ajustes> controller = openFromDashboard();
        Ajustes ajustes = controller.get();
        // The fields are filled from the seeded preferences: "23:00" splits into "23" and "00",
        // the frequency shows "59" and the counter shows lastPill 6. With notificaciones and
        // vibrar never stored, the screen shows "Activadas" and "Si".
        assertEquals("23", SetupTest.text(ajustes, R.id.editTextHour));
        assertEquals("00", SetupTest.text(ajustes, R.id.editTextMinute));
        assertEquals("59", SetupTest.text(ajustes, R.id.editTextFrequency));
        assertEquals("6", SetupTest.text(ajustes, R.id.ingeridos));
        assertEquals("Activadas", SetupTest.text(ajustes, R.id.notificaciones));
        assertEquals("Si", SetupTest.text(ajustes, R.id.vibrar));

        // Each step starts from a bound and checks the wrap: hour 23 up gives 00 and down again
        // 23, minute 00 down gives 59 and up 00, frequency 59 up gives 01 and down 59, so
        // frequency has no zero.
        SetupTest.step(ajustes, R.id.increase_hour, R.id.editTextHour, "00");
        SetupTest.step(ajustes, R.id.decrease_hour, R.id.editTextHour, "23");
        SetupTest.step(ajustes, R.id.decrease_minute, R.id.editTextMinute, "59");
        SetupTest.step(ajustes, R.id.increase_minute, R.id.editTextMinute, "00");
        SetupTest.step(ajustes, R.id.increase_frequency, R.id.editTextFrequency, "01");
        SetupTest.step(ajustes, R.id.decrease_frequency, R.id.editTextFrequency, "59");
        // Typed values replace the stepped ones, and the saved result follows what the fields
        // show.
        SetupTest.set(ajustes, R.id.editTextHour, "07");
        SetupTest.set(ajustes, R.id.editTextMinute, "45");
        SetupTest.set(ajustes, R.id.editTextFrequency, "20");
        // The two toggles change their own text, each to the opposite of the shown default.
        SetupTest.step(ajustes, R.id.notificaciones, R.id.notificaciones, "Desactivadas");
        SetupTest.step(ajustes, R.id.vibrar, R.id.vibrar, "No");

        // saveChanges is called directly with a null view, and the values reach preferences once
        // the confirmation is accepted.
        ajustes.saveChanges(null);
        confirm(controller, R.id.accept_changes);
        assertEquals("07:45", SetupTest.prefs().getString("horaIngesta", ""));
        assertEquals("20", SetupTest.prefs().getString("repeticion", ""));
        assertEquals("Desactivadas", SetupTest.prefs().getString("notificaciones", ""));
        assertEquals("No", SetupTest.prefs().getString("vibrar", ""));
        // The repeat interval is the saved frequency in milliseconds: 20 minutes × 60000 =
        // 1200000.
        assertEquals(20 * 60000, shadowOf(alarms()).getNextScheduledAlarm().interval);
        assertTrue(ajustes.isFinishing());
    }

    @Test
    public void backAsksFirstAndNoKeepsTheSavedSettings()
    {
        ActivityController<Ajustes> controller = openFromDashboard();
        // An unsaved hour change followed by back goes through the same confirmation; cancel keeps
        // the stored 23:00 and still closes settings.
        SetupTest.click(controller.get(), R.id.increase_hour);
        controller.get().onBackPressed();
        confirm(controller, R.id.cancel_changes);
        assertEquals("23:00", SetupTest.prefs().getString("horaIngesta", ""));
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void anAnswerOtherThanYesOrNoKeepsSettingsOpen()
    {
        ActivityController<Ajustes> controller = openFromDashboard();
        // A confirm value other than the two button answers is written directly, and settings must
        // stay open when it resumes.
        SetupTest.prefs().edit().putString("confirm", "later").commit();
        controller.pause().resume();
        assertFalse(controller.get().isFinishing());
    }

    @Test
    public void resetAsksThenClearsEverythingAndStartsOver()
    {
        Ajustes ajustes = openFromDashboard().get();
        // resetData shows an AlertDialog; the negative button keeps every preference and settings
        // stays open. Idling the looper runs the work the click posted before the checks.
        ajustes.resetData(null);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("23:00", SetupTest.prefs().getString("horaIngesta", ""));
        assertFalse(ajustes.isFinishing());

        ajustes.resetData(null);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button empties the whole preference file, cancels every alarm, and restarts
        // at Home as a new task with the back stack cleared, carrying exactly those two flags.
        assertTrue(SetupTest.prefs().getAll().isEmpty());
        assertEquals(0, shadowOf(alarms()).getScheduledAlarms().size());
        assertTrue(ajustes.isFinishing());
        Intent home = SetupTest.started();
        assertEquals(Home.class.getName(), home.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
    }
}
