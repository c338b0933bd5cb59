/*
 * Drives Dashboard's blister view. open() writes a finished setup with a given product, active and
 * placebo counts, last pill number and days since it was taken, then builds the activity. pills()
 * maps each button in a grid to the pill number in its tag, and image() gives the drawable
 * resource a background was made from. Together they let taps and long presses be checked against
 * preferences, toasts, started activities and drawables. daysAgo() produces the dd-MM-yyyy strings
 * that lastPillTaken holds.
 */
package com.brinevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** A tall screen, so that the grids lay out every pill. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class DashboardTest
{
    static String daysAgo(int days)
    {
        // A negative count gives a future day; daysAgo(-1) is tomorrow.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -days);
        return new SimpleDateFormat("dd-MM-yyyy").format(day.getTime());
    }

    static Dashboard open(String product, int activas, int placebo, int lastPill, int daysSinceLastPill)
    {
        // Intake time 08:00, a 30-minute repeat and ajustes 1 mark setup as done. activas and
        // placebo are written for every product, though the named products show their own counts.
        SetupTest.prefs().edit().putString("product", product).putInt("activas", activas).putInt("placebo", placebo)
                .putInt("lastPill", lastPill).putString("lastPillTaken", daysAgo(daysSinceLastPill))
                .putString("horaIngesta", "08:00").putString("repeticion", "30").putInt("ajustes", 1).commit();
        return Robolectric.buildActivity(Dashboard.class).setup().get();
    }

    /** The grid's buttons by the pill number that they carry. */
    static TreeMap<Integer, Button> pills(Activity dashboard, int grid)
    {
        GridView view = dashboard.findViewById(grid);
        TreeMap<Integer, Button> pills = new TreeMap<>();
        // A grid that is not visible yields an empty map, because the visibility check ends the
        // loop before any child is read.
        for (int i = 0; view.getVisibility() == View.VISIBLE && i < view.getChildCount(); i++)
        {
            Button pill = (Button) view.getChildAt(i);
            pills.put((Integer) pill.getTag(), pill);
        }
        return pills;
    }

    static int image(View view)
    {
        // Robolectric records the resource id that a background drawable was created from.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    @Test
    public void blisterFollowsTheProduct()
    {
        // Columns: product, stored active count, stored placebo count, expected active pills,
        // expected placebo pills, pill drawable. The named products ignore the stored counts;
        // "Otros" follows them, except that 28 active with 0 placebo is laid out as 21 and 7.
        Object[][] blisters = {
            {"Femelle Fol", 0, 0, 21, 7, R.drawable.pill},
            {"Femelle 20 Fol", 0, 0, 24, 4, R.drawable.femelle20_pill},
            {"Otros", 21, 7, 21, 7, R.drawable.generico_pill},
            {"Otros", 21, 0, 21, 0, R.drawable.generico_pill},
            {"Otros", 24, 4, 24, 4, R.drawable.generico_pill},
            {"Otros", 28, 0, 21, 7, R.drawable.generico_pill},
        };
        for (Object[] blister : blisters)
        {
            int activas = (Integer) blister[3];
            Dashboard dashboard = open((String) blister[0], (Integer) blister[1], (Integer) blister[2], 0, 1);
            TreeMap<Integer, Button> pills = pills(dashboard, R.id.gridviewPills);
            TreeMap<Integer, Button> placebo = pills(dashboard, R.id.gridviewPlacebo);
            assertEquals(activas, pills.size());
            assertEquals(1, (int) pills.firstKey());
            assertEquals(activas, (int) pills.lastKey());
            assertEquals(blister[4], placebo.size());
            // With no placebo, the placebo grid is gone and the active grid gets the active-only
            // background. Otherwise placebo numbering continues right after the last active pill:
            // 21 active means the first placebo is 22.
            if (placebo.isEmpty())
            {
                assertEquals(View.GONE, dashboard.findViewById(R.id.gridviewPlacebo).getVisibility());
                assertEquals(R.drawable.activas_only, image(dashboard.findViewById(R.id.gridviewPills)));
            }
            else assertEquals(activas + 1, (int) placebo.firstKey());
            // Nothing is taken yet (lastPill 0), so pill 1 shows its number on the product's pill
            // drawable.
            assertEquals(blister[5], image(pills.get(1)));
            assertEquals("1", pills.get(1).getText().toString());
        }
    }

    @Test
    public void pillsAreNumberedDownTheColumnsRightColumnFirst()
    {
        // Children are not in numeric order. With 21 pills in three columns of 7, the first row
        // reads 15, 8, 1, so the right column holds 1–7 top to bottom and child 5 (row two, right)
        // is 2. With 24 pills in columns of 8, the first row is 17, 9, 1 and child 21 (row eight,
        // left) is 17 + 7 = 24.
        GridView grid = open("Femelle Fol", 0, 0, 0, 1).findViewById(R.id.gridviewPills);
        assertEquals(15, grid.getChildAt(0).getTag());
        assertEquals(8, grid.getChildAt(1).getTag());
        assertEquals(1, grid.getChildAt(2).getTag());
        assertEquals(2, grid.getChildAt(5).getTag());
        grid = open("Femelle 20 Fol", 0, 0, 0, 1).findViewById(R.id.gridviewPills);
        assertEquals(17, grid.getChildAt(0).getTag());
        assertEquals(9, grid.getChildAt(1).getTag());
        assertEquals(24, grid.getChildAt(21).getTag());
    }

    @Test
    public void takenPillsAreMarkedAndOnlyTheDaysOwedCanBeTapped()
    {
        // Pill 3 was taken two days ago, so it is drawn as taken with no number. Pills 4 and 5 are
        // owed, enabled and animated, while pill 6 is neither.
        TreeMap<Integer, Button> pills = pills(open("Femelle Fol", 0, 0, 3, 2), R.id.gridviewPills);
        assertEquals(R.drawable.pill_taken, image(pills.get(3)));
        assertEquals("", pills.get(3).getText().toString());
        for (int owed : new int[] {4, 5})
        {
            assertTrue(pills.get(owed).isEnabled());
            assertTrue(pills.get(owed).getAnimation() != null);
            assertEquals(R.drawable.pill, image(pills.get(owed)));
        }
        assertFalse(pills.get(6).isEnabled());
        assertNull(pills.get(6).getAnimation());
    }

    @Test
    public void tappingTheNextPillTakesItAndLongPressUndoesIt()
    {
        // Pill 3 was taken one day ago, so pill 4 is the only pill owed.
        Dashboard dashboard = open("Femelle Fol", 0, 0, 3, 1);
        Button next = pills(dashboard, R.id.gridviewPills).get(4);
        // Taking it shows the check image, redraws the pill as taken and stores lastPill 4 with
        // today's date.
        next.performClick();
        assertEquals(View.VISIBLE, dashboard.checkImage.getVisibility());
        assertEquals(R.drawable.pill_taken, image(next));
        assertEquals("", next.getText().toString());
        assertEquals(4, SetupTest.prefs().getInt("lastPill", 0));
        assertEquals(daysAgo(0), SetupTest.prefs().getString("lastPillTaken", ""));

        // Tapping a pill that was already taken only shows a toast, and lastPill stays 4.
        pills(dashboard, R.id.gridviewPills).get(2).performClick();
        assertEquals("Ya tomaste esta pildora", ShadowToast.getTextOfLatestToast());
        assertEquals(4, SetupTest.prefs().getInt("lastPill", 0));

        // A long press on the last taken pill undoes it: its number comes back and lastPill and
        // lastPillTaken return to 3 and yesterday.
        assertTrue(next.performLongClick());
        assertEquals(R.drawable.pill, image(next));
        assertEquals("4", next.getText().toString());
        assertEquals(3, SetupTest.prefs().getInt("lastPill", 0));
        assertEquals(daysAgo(1), SetupTest.prefs().getString("lastPillTaken", ""));
    }

    @Test
    public void placeboPillsAreTakenAndUndoneToo()
    {
        // lastPill 21 makes the next owed pill, 22, the first one in the placebo grid.
        Dashboard dashboard = open("Femelle Fol", 0, 0, 21, 1);
        Button placebo = pills(dashboard, R.id.gridviewPlacebo).get(22);
        placebo.performClick();
        assertEquals(R.drawable.placebo_pill_taken, image(placebo));
        assertEquals(22, SetupTest.prefs().getInt("lastPill", 0));
        assertTrue(placebo.performLongClick());
        assertEquals(R.drawable.placebo_pill, image(placebo));
        assertEquals(21, SetupTest.prefs().getInt("lastPill", 0));
    }

    @Test
    public void lastPillOfTheBlisterStartsANewOne()
    {
        // comprado is set to 1 first. Taking the last pill of the blister (28 for 21 + 7, or 21
        // for "Otros" with 21 and no placebo) sets both lastPill and comprado back to 0.
        SetupTest.prefs().edit().putInt("comprado", 1).commit();
        pills(open("Femelle Fol", 0, 0, 27, 1), R.id.gridviewPlacebo).get(28).performClick();
        assertEquals(0, SetupTest.prefs().getInt("lastPill", -1));
        assertEquals(0, SetupTest.prefs().getInt("comprado", -1));

        SetupTest.prefs().edit().putInt("comprado", 1).commit();
        pills(open("Otros", 21, 0, 20, 1), R.id.gridviewPills).get(21).performClick();
        assertEquals(0, SetupTest.prefs().getInt("lastPill", -1));
        assertEquals(0, SetupTest.prefs().getInt("comprado", -1));
    }

    @Test
    public void nearTheEndThePurchaseScreenOpensUntilAnswered()
    {
        // Taking pill 25 opens Comprar with the product's image; answering yes stores comprado 1
        // and closes it. While comprado is 1, taking pill 26 starts nothing.
        pills(open("Femelle Fol", 0, 0, 24, 1), R.id.gridviewPlacebo).get(25).performClick();
        Comprar comprar = SetupTest.follow(Comprar.class).get();
        assertEquals(R.drawable.comprar_femelle, image(comprar.findViewById(R.id.fondo_comprar)));
        comprar.findViewById(R.id.comprar_si).performClick();
        assertEquals(1, SetupTest.prefs().getInt("comprado", 0));
        assertTrue(comprar.isFinishing());
        pills(open("Femelle Fol", 0, 0, 25, 1), R.id.gridviewPlacebo).get(26).performClick();
        assertNull(SetupTest.startedName());

        SetupTest.prefs().edit().putInt("comprado", 0).commit();
        // With comprado cleared, the other named product also reaches Comprar at pill 25, and
        // answering no keeps comprado at 0.
        pills(open("Femelle 20 Fol", 0, 0, 24, 1), R.id.gridviewPlacebo).get(25).performClick();
        comprar = SetupTest.follow(Comprar.class).get();
        assertEquals(R.drawable.comprar_femelle20, image(comprar.findViewById(R.id.fondo_comprar)));
        comprar.findViewById(R.id.comprar_no).performClick();
        assertEquals(0, SetupTest.prefs().getInt("comprado", -1));
        assertTrue(comprar.isFinishing());

        // For "Otros" with 21 pills, pill 17 starts nothing and pill 18 opens Comprar. Both
        // thresholds sit four pills before the end: 25 of 28 and 18 of 21.
        pills(open("Otros", 21, 0, 16, 1), R.id.gridviewPills).get(17).performClick();
        assertNull(SetupTest.startedName());
        pills(open("Otros", 21, 0, 17, 1), R.id.gridviewPills).get(18).performClick();
        SetupTest.follow(Comprar.class);
    }

    @Test
    public void resumeToastTellsTheOverdueDayOrTheNextAlarm()
    {
        // Three days after pill 3, the resume toast names the date of the last intake.
        open("Femelle Fol", 0, 0, 3, 3);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("El ultimo anticonceptivo que tomaste fue el dia "));
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(daysAgo(3)));

        // With the pill taken today, the toast gives the stored nextNotification passed through
        // inSpanish, and that text holds tomorrow's date.
        open("Femelle Fol", 0, 0, 3, 0);
        assertEquals("La alarma esta programada para el dia "
                + new Dashboard().inSpanish(SetupTest.prefs().getString("nextNotification", "")), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowToast.getTextOfLatestToast().contains(daysAgo(-1)));
    }

    @Test
    public void tappedReminderBringsUpTheDashboard()
    {
        // The tapped reminder's intent opens Display_notification, which finishes itself and asks
        // for Dashboard.
        SetupTest.prefs().edit().putString("product", "Femelle Fol").commit();
        new Alarm().onReceive(org.robolectric.RuntimeEnvironment.getApplication(), null);
        android.app.NotificationManager manager = (android.app.NotificationManager) org.robolectric.RuntimeEnvironment
                .getApplication().getSystemService(Activity.NOTIFICATION_SERVICE);
        android.content.Intent tap = shadowOf(shadowOf(manager).getNotification(1).contentIntent).getSavedIntent();
        Display_notification shown = Robolectric.buildActivity(Display_notification.class, tap).setup().get();
        assertTrue(shown.isFinishing());
        SetupTest.follow(Dashboard.class);
    }
}
