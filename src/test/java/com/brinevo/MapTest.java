/*
 * Covers the pharmacy map opened from Dashboard's pharmacy button, with Robolectric shadows
 * controlling connectivity and location. tapPharmacy sets which location providers are on, builds
 * Dashboard and taps the button. The tests then follow MapActivity and watch its progress dialog,
 * its location listeners and the URL its WebView loaded last. That URL ends in "&ll=" plus
 * latitude and longitude, which stay blank when no fix arrives within 60 seconds.
 */
package com.brinevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MapTest
{
    static LocationManager locations()
    {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    /** The dashboard's pharmacy button, pressed with GPS and network location as given. */
    static Dashboard tapPharmacy(boolean gps, boolean network)
    {
        // Provider states are set before Dashboard is built, so the tap sees them.
        shadowOf(locations()).setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
        shadowOf(locations()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, network);
        SetupTest.prefs().edit().putString("product", "Femelle Fol").putInt("ajustes", 1).commit();
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
        SetupTest.click(dashboard, R.id.femelle_farmacenter_button);
        return dashboard;
    }

    static String mapUrl(MapActivity map)
    {
        return shadowOf((WebView) map.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    @Test
    public void offlineShowsAToastAndNoMap()
    {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the button shows a toast and starts nothing.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        tapPharmacy(true, true);
        assertEquals("Se necesita Internet para ver el mapa", ShadowToast.getTextOfLatestToast());
        assertNull(SetupTest.startedName());
    }

    @Test
    public void gpsFixLoadsTheMapAtThatPlace()
    {
        tapPharmacy(true, false);
        MapActivity map = SetupTest.follow(MapActivity.class).get();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertEquals("Consultando GPS...", shadowOf(progress).getMessage());

        // A GPS fix at -25.3, -57.6 loads the map with those coordinates and closes the progress
        // dialog. The WebView has JavaScript and zoom support turned on.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-25.3);
        fix.setLongitude(-57.6);
        shadowOf(locations()).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(mapUrl(map).endsWith("&ll=-25.3,-57.6"));
        WebView web = map.findViewById(R.id.webview);
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertTrue(web.getSettings().supportZoom());
        assertFalse(progress.isShowing());

        // A second fix is ignored, and the URL keeps the first coordinates.
        fix.setLatitude(10);
        shadowOf(locations()).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(mapUrl(map).endsWith("&ll=-25.3,-57.6"));
    }

    @Test
    public void gpsWithoutAFixLoadsTheMapAfterAMinute()
    {
        tapPharmacy(true, false);
        MapActivity map = SetupTest.follow(MapActivity.class).get();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        // With GPS on but no fix, after 60 seconds the map loads with empty coordinates, the
        // dialog closes and the listener is removed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(mapUrl(map).endsWith("&ll=,"));
        assertFalse(progress.isShowing());
        assertTrue(shadowOf(locations()).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void pauseStopsTheRequestAndResumeAsksAgain()
    {
        tapPharmacy(true, false);
        ActivityController<MapActivity> map = SetupTest.follow(MapActivity.class);
        ProgressDialog first = (ProgressDialog) ShadowDialog.getLatestDialog();
        // Pausing dismisses the dialog and drops the listener. Resuming shows a new dialog and
        // registers exactly one listener, while the old dialog stays closed.
        map.pause();
        assertFalse(first.isShowing());
        assertTrue(shadowOf(locations()).getLocationUpdateListeners().isEmpty());
        map.resume();
        assertFalse(first.isShowing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, shadowOf(locations()).getLocationUpdateListeners().size());
    }

    @Test
    public void gpsOffOffersTheSettings()
    {
        // With GPS off, an AlertDialog offers the location settings, and the positive button
        // starts the system's location source settings.
        tapPharmacy(false, true);
        SetupTest.follow(MapActivity.class);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Su GPS esta desactivado, desea activarlo?", shadowOf(ask).getMessage());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, SetupTest.started().getAction());
    }

    @Test
    public void withoutGpsTheNetworkIsTriedForAMinute()
    {
        tapPharmacy(false, true);
        MapActivity map = SetupTest.follow(MapActivity.class).get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After declining, the map stays unloaded while the network provider is tried; after 60
        // seconds without a fix it loads with empty coordinates.
        assertNull(mapUrl(map));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(mapUrl(map).endsWith("&ll=,"));
    }

    @Test
    public void withNoProviderTheMapLoadsWithoutCoordinates()
    {
        tapPharmacy(false, false);
        MapActivity map = SetupTest.follow(MapActivity.class).get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With neither provider on, declining loads the map at once, with no coordinates.
        assertTrue(mapUrl(map).endsWith("&ll=,"));
    }
}
