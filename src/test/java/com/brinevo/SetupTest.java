/*
 * Walks the setup wizard (Home, paso2, paso3 and paso4 with their popups) and holds the helpers
 * that the other test classes share. prefs() opens the preference file that every step writes.
 * started() and follow() read the next activity the app asked for; follow() also asserts its class
 * and builds it from the app's own intent, so each screen is reached the way the app reaches it.
 * click(), set(), text() and step() drive views by id.
 */
package com.brinevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SetupTest
{
    static SharedPreferences prefs()
    {
        // Mode 0 is Context.MODE_PRIVATE.
        return RuntimeEnvironment.getApplication().getSharedPreferences("i-pillPreferences", 0);
    }

    /** The activity that the app asked to start last, or null. */
    static Intent started()
    {
        // Each call takes the intent off Robolectric's queue, so a second call returns the next
        // one or null.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static String startedName()
    {
        Intent next = started();
        // This is null when nothing was started, which lets tests assert that a tap led nowhere.
        return next == null ? null : next.getComponent().getClassName();
    }

    /** Starts the activity that the app asked for, with the intent that it gave. */
    static <T extends Activity> ActivityController<T> follow(Class<T> expected)
    {
        Intent next = started();
        // The app must have asked for exactly this class, or the test fails here.
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup();
    }

    static String text(Activity activity, int id)
    {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void set(Activity activity, int id, String value)
    {
        ((TextView) activity.findViewById(id)).setText(value);
    }

    static void click(Activity activity, int id)
    {
        // performClick returns false when the view has no click listener, so this also asserts
        // that the button is wired.
        assertTrue(activity.findViewById(id).performClick());
    }

    /** Taps a stepper button and sees the field it steps show the expected value. */
    static void step(Activity activity, int button, int field, String expected)
    {
        click(activity, button);
        assertEquals(expected, text(activity, field));
    }

    @Test
    public void birthDateStepsWrapAndNextSavesItAndOpensPaso2()
    {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        // The day wraps from 01 down to 31 and back up to 01, months wrap between Jan and Dec, and
        // the two-digit year wraps from 99 up to 00 and back.
        step(home, R.id.decrease_day, R.id.editTextDay, "31");
        step(home, R.id.increase_day, R.id.editTextDay, "01");
        step(home, R.id.decrease_month, R.id.editTextMonth, "Dec");
        step(home, R.id.increase_month, R.id.editTextMonth, "Jan");
        set(home, R.id.editTextYear, "99");
        step(home, R.id.increase_year, R.id.editTextYear, "00");
        step(home, R.id.decrease_year, R.id.editTextYear, "99");

        set(home, R.id.editTextDay, "07");
        set(home, R.id.editTextMonth, "Mar");
        set(home, R.id.editTextYear, "85");
        click(home, R.id.next_button);
        // The date is stored as dd-MM-yy with the month as a number, so "Mar" becomes 03.
        assertEquals("07-03-85", prefs().getString("birthdate", ""));
        follow(paso2.class);
    }

    @Test
    public void emptiedFieldsAreLeftAloneAndNextWaits()
    {
        // Each entry lists a screen, its next button, and field ids in threes: field, increase,
        // decrease. Emptied fields must stay empty when stepped, and next must start nothing and
        // store nothing.
        Object[][] screens = {
            {Home.class, R.id.next_button, new int[] {R.id.editTextDay, R.id.increase_day, R.id.decrease_day,
                R.id.editTextMonth, R.id.increase_month, R.id.decrease_month, R.id.editTextYear, R.id.increase_year, R.id.decrease_year}},
            {paso3.class, R.id.next_button, new int[] {R.id.editTextHour, R.id.increase_hour, R.id.decrease_hour,
                R.id.editTextMinute, R.id.increase_minute, R.id.decrease_minute, R.id.editTextFrequency, R.id.increase_frequency, R.id.decrease_frequency}},
            {paso4.class, R.id.paso4_next_button, new int[] {R.id.editTextTomados, R.id.increase_tomados, R.id.decrease_tomados}}};
        for (Object[] screen : screens)
        {
            Activity activity = Robolectric.buildActivity((Class<? extends Activity>) screen[0]).setup().get();
            int[] fields = (int[]) screen[2];
            for (int i = 0; i < fields.length; i += 3)
            {
                set(activity, fields[i], "");
                step(activity, fields[i + 1], fields[i], "");
                step(activity, fields[i + 2], fields[i], "");
            }
            click(activity, (Integer) screen[1]);
            assertNull(started());
        }
        // All three keys are still missing, so getString returns its "" default.
        assertEquals("", prefs().getString("birthdate", ""));
        assertEquals("", prefs().getString("horaIngesta", ""));
        assertEquals("", prefs().getString("tomados", ""));
    }

    @Test
    public void popupsClosedWithNothingCheckedStayOpen()
    {
        // Closing a popup with nothing checked keeps it open and writes neither count; the first
        // popup closes with close_popup, the placebo popups with close_popup2.
        for (Class<? extends Activity> popup : new Class[] {paso2_popup.class, paso2_popup2.class, paso_popup2_24.class})
        {
            Activity open = Robolectric.buildActivity(popup).setup().get();
            click(open, popup == paso2_popup.class ? R.id.close_popup : R.id.close_popup2);
            assertFalse(open.isFinishing());
        }
        assertEquals(-1, prefs().getInt("activas", -1));
        assertEquals(-1, prefs().getInt("placebo", -1));
    }

    @Test
    public void namedProductIsSavedAndOpensPaso3()
    {
        paso2 step = Robolectric.buildActivity(paso2.class).setup().get();
        // button2 picks the second named product and goes straight on to paso3.
        click(step, R.id.button2);
        assertEquals("Femelle 20 Fol", prefs().getString("product", ""));
        follow(paso3.class);
    }

    @Test
    public void otrosAsksActiveAndPlaceboCountsThenGoesOnToPaso3()
    {
        ActivityController<paso2> step = Robolectric.buildActivity(paso2.class).setup();
        // button3 picks "Otros", which asks first for the active count and then for a placebo
        // count matching it; 21 active leads to paso2_popup2.
        click(step.get(), R.id.button3);
        assertEquals("Otros", prefs().getString("product", ""));

        paso2_popup popup = follow(paso2_popup.class).get();
        ((RadioButton) popup.findViewById(R.id.radioButtonActivas21)).setChecked(true);
        click(popup, R.id.close_popup);
        assertTrue(popup.isFinishing());

        paso2_popup2 placebo = follow(paso2_popup2.class).get();
        ((RadioButton) placebo.findViewById(R.id.radioPlacebo7)).setChecked(true);
        click(placebo, R.id.close_popup2);
        assertTrue(placebo.isFinishing());
        assertEquals(21, prefs().getInt("activas", 0));
        assertEquals(7, prefs().getInt("placebo", -1));

        // paso2 moves on to paso3 only when it resumes after the popups close.
        step.pause().resume();
        follow(paso3.class);
    }

    @Test
    public void activeCountPicksThePlaceboPopup()
    {
        // 24 active leads to the placebo popup for 24. 28 active ends the questions with placebo 0
        // and starts nothing.
        paso2_popup popup = Robolectric.buildActivity(paso2_popup.class).setup().get();
        ((RadioButton) popup.findViewById(R.id.radioButtonActivas24)).setChecked(true);
        click(popup, R.id.close_popup);
        paso_popup2_24 placebo = follow(paso_popup2_24.class).get();
        ((RadioButton) placebo.findViewById(R.id.radioPlacebo4)).setChecked(true);
        click(placebo, R.id.close_popup2);
        assertEquals(24, prefs().getInt("activas", 0));
        assertEquals(4, prefs().getInt("placebo", -1));

        popup = Robolectric.buildActivity(paso2_popup.class).setup().get();
        ((RadioButton) popup.findViewById(R.id.radioButtonActivas28)).setChecked(true);
        click(popup, R.id.close_popup);
        assertNull(started());
        assertEquals(28, prefs().getInt("activas", 0));
        assertEquals(0, prefs().getInt("placebo", -1));
    }

    @Test
    public void intakeTimeStepsWrapAndNextSavesItAndOpensPaso4()
    {
        paso3 step = Robolectric.buildActivity(paso3.class).setup().get();
        assertEquals(":", text(step, R.id.timePoint));
        set(step, R.id.editTextHour, "23");
        // Hour, minute and frequency wrap as in settings: 23 goes to 00, 59 goes to 00, and
        // frequency 59 goes to 01, with no zero.
        step(step, R.id.increase_hour, R.id.editTextHour, "00");
        step(step, R.id.decrease_hour, R.id.editTextHour, "23");
        set(step, R.id.editTextMinute, "59");
        step(step, R.id.increase_minute, R.id.editTextMinute, "00");
        step(step, R.id.decrease_minute, R.id.editTextMinute, "59");
        set(step, R.id.editTextFrequency, "59");
        step(step, R.id.increase_frequency, R.id.editTextFrequency, "01");
        step(step, R.id.decrease_frequency, R.id.editTextFrequency, "59");

        set(step, R.id.editTextHour, "08");
        set(step, R.id.editTextMinute, "30");
        set(step, R.id.editTextFrequency, "15");
        click(step, R.id.next_button);
        // The time is stored as HH:mm and the frequency as its two-digit text.
        assertEquals("08:30", prefs().getString("horaIngesta", ""));
        assertEquals("15", prefs().getString("repeticion", ""));
        follow(paso4.class);
    }

    @Test
    public void backFromPaso3ForgetsTheActiveCount()
    {
        prefs().edit().putInt("activas", 21).commit();
        // Back from paso3 resets activas to 0.
        Robolectric.buildActivity(paso3.class).setup().get().onBackPressed();
        assertEquals(0, prefs().getInt("activas", -1));
    }

    @Test
    public void pillsTakenAreSavedAndThePopupFinishesSetup()
    {
        // paso4_popup schedules the alarm from these values, so they are stored first.
        prefs().edit().putString("horaIngesta", "08:00").putString("repeticion", "30").commit();
        ActivityController<paso4> step = Robolectric.buildActivity(paso4.class).setup();
        // The taken count wraps from 00 down to 27 and from 27 up to 00, which gives 28 values.
        step(step.get(), R.id.decrease_tomados, R.id.editTextTomados, "27");
        step(step.get(), R.id.increase_tomados, R.id.editTextTomados, "00");
        set(step.get(), R.id.editTextTomados, "05");
        click(step.get(), R.id.paso4_next_button);
        assertEquals("05", prefs().getString("tomados", ""));

        paso4_popup popup = follow(paso4_popup.class).get();
        // Closing the popup finishes setup: ajustes 1, lastPill taken from tomados "05" as 5, and
        // exactly one alarm scheduled. paso4 then continues to Dashboard on resume.
        popup.popupButtonClose(null);
        assertTrue(popup.isFinishing());
        assertEquals(1, prefs().getInt("ajustes", 0));
        assertEquals(5, prefs().getInt("lastPill", 0));
        AlarmManager alarms = (AlarmManager) popup.getSystemService(Activity.ALARM_SERVICE);
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());

        step.pause().resume();
        follow(Dashboard.class);
    }

    @Test
    public void lastPillIsSeededOnlyWhileItIsZero()
    {
        // lastPill is already 3, so the stored tomados of "05" does not replace it.
        prefs().edit().putString("horaIngesta", "08:00").putString("repeticion", "30")
                .putString("tomados", "05").putInt("lastPill", 3).commit();
        Robolectric.buildActivity(paso4_popup.class).setup().get().popupButtonClose(null);
        assertEquals(3, prefs().getInt("lastPill", 0));
    }

    @Test
    public void everyInfoButtonOpensTheInfoPopup()
    {
        // On each step, the info button opens info_dialog; its content is an image and the popup
        // stays open.
        for (Class<? extends Activity> step : new Class[] {Home.class, paso2.class, paso3.class, paso4.class})
        {
            click(Robolectric.buildActivity(step).setup().get(), R.id.info_button);
            info_dialog info = follow(info_dialog.class).get();
            View content = info.getWindow().getDecorView().findViewById(android.R.id.content);
            assertTrue(((android.view.ViewGroup) content).getChildAt(0) instanceof ImageView);
            assertFalse(info.isFinishing());
        }
    }
}
