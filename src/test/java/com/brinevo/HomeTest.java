/*
 * Starts the app the way the launcher does, from the package's launch intent, and checks which
 * screen comes first. On a fresh install Home opens with its birth date fields at "01", "Jan" and
 * "90". With a product stored and ajustes set to 1, Home finishes at once and hands over to
 * Dashboard.
 */
package com.brinevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest
{
    /** Starts the activity that the manifest's launcher entry names, as the launcher does. */
    static Activity launch()
    {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        try
        {
            // The class is loaded by the name in the launch intent, so the test follows the
            // manifest rather than naming Home; a missing class fails the test with an
            // AssertionError.
            Class<? extends Activity> start = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(start, intent).setup().get();
        }
        catch (ClassNotFoundException e)
        {
            throw new AssertionError(e);
        }
    }

    @Test
    public void launcherStartsHomeWithItsFieldsFilled()
    {
        Activity home = launch();
        assertTrue(home instanceof Home);
        assertEquals("01", ((EditText) home.findViewById(R.id.editTextDay)).getText().toString());
        assertEquals("Jan", ((EditText) home.findViewById(R.id.editTextMonth)).getText().toString());
        assertEquals("90", ((EditText) home.findViewById(R.id.editTextYear)).getText().toString());
    }

    @Test
    public void savedSetupGoesStraightToDashboard()
    {
        // This is the same preference file that SetupTest.prefs() opens.
        RuntimeEnvironment.getApplication().getSharedPreferences("i-pillPreferences", 0).edit()
                .putString("product", "Femelle Fol").putInt("ajustes", 1).commit();
        Activity home = launch();
        assertTrue(home.isFinishing());
        assertEquals(Dashboard.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
