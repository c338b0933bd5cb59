/*
 * Shows a hosted map in a WebView, centred on the device's position if a location fix arrives
 * within a minute. onResume starts the flow: with GPS on it calls getCoordenates; otherwise it
 * asks whether to open the location settings, and declining calls getCoordenates anyway.
 * getCoordenates shows a progress dialog, arms a 60-second timeout and requests updates from GPS
 * or the network. The first fix, or the timeout, calls loadMap, which closes the dialog and
 * cancels the timeout. The fields carry this state between calls, and onPause tears it down.
 */
package com.brinevo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

public class MapActivity extends Activity
{
    /**
     * All five fields are assigned together in getCoordenates and replaced on each call, so
     * onPause can treat locationManager being non-null as proof the others are set too.
     */
    LocationManager locationManager;
    LocationListener locationListener;
    ProgressDialog mDialog;
    Handler timeoutHandler;
    Runnable timeoutRunnable;

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
    }

    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_map, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        if (id == R.id.action_settings)
        {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Must run after getCoordenates has created mDialog. It dismisses the dialog and cancels the
     * timeout, so the timeout cannot load the map a second time. Empty strings give the
     * suffix "&ll=,".
     */
    public void loadMap(String lat, String lng)
    {
        mDialog.cancel();
        if(timeoutHandler != null)
        {
            timeoutHandler.removeCallbacks(timeoutRunnable);
        }

        Toast.makeText(getBaseContext(), "Cargando mapa...", Toast.LENGTH_LONG).show();

        // Example: lat "19.4" and lng "-99.1" append "&ll=19.4,-99.1" to the fixed viewer URL.
        String cords = "&ll=" + lat + "," + lng;
        String url = "https://www.google.com/maps/d/viewer?mid=z9kZiX17EZWc.kzJnEoR7bfx0&z=14" + cords;
        WebView myWebView = (WebView)findViewById(R.id.webview);
        myWebView.loadUrl(url);
        WebSettings webSettings = myWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);

        // Loading each followed link in the same view and returning true keeps navigation inside
        // this WebView rather than handing it to another app.
        myWebView.setWebViewClient(new WebViewClient()
        {
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                view.loadUrl(url);
                return true;
            }
        });
    }

    /**
     * Asks whether to open the location settings. "Si" opens them, and returning from there
     * triggers onResume, which checks GPS again. "No" closes the dialog and tries whatever
     * provider getCoordenates finds. setCancelable(false) keeps back from dismissing the dialog
     * without a choice.
     */
    private void buildAlertMessageNoGps()
    {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Su GPS esta desactivado, desea activarlo?")
                .setCancelable(false)
                .setPositiveButton("Si", new DialogInterface.OnClickListener()
                {
                    public void onClick(final DialogInterface dialog, final int id)
                    {
                        startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener()
                {
                    public void onClick(final DialogInterface dialog, final int id)
                    {
                        dialog.cancel();
                        getCoordenates();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Starts one location attempt. The dialog and timeout are created before any updates are
     * requested because loadMap, reachable from a fix or from the no-provider branch, cancels
     * both.
     */
    public void getCoordenates()
    {
        //obtener GPS
        locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
        locationListener = new MyLocationListener();

        mDialog = new ProgressDialog(MapActivity.this);
        mDialog.setMessage("Consultando GPS...");
        mDialog.setCancelable(false);
        mDialog.show();

        timeoutRunnable = new Runnable()
        {
            public void run()
            {
                // Stops the updates too, so a late fix cannot load the map a second time.
                locationManager.removeUpdates(locationListener);
                Toast.makeText(getApplicationContext(), "Tiempo limite alcanzado, no se utiliza coordenadas", Toast.LENGTH_LONG).show();
                loadMap("", "");
            }
        };

        // A Handler created with no arguments uses the calling thread's looper. That is the main
        // thread here, via onResume or a dialog click, so the timeout also runs on it.
        timeoutHandler = new Handler();
        // Whatever the provider, after 60000 ms (60 s) with no fix the map loads without
        // coordinates.
        timeoutHandler.postDelayed(timeoutRunnable, 60000);

        try{
            // GPS is tried first and network second. With neither enabled, the map loads at once
            // without coordinates, which also cancels the timeout.
            if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
            {
                Toast.makeText(this, "Utilizando coordenadas por GPS", Toast.LENGTH_LONG).show();
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
            }
            else if(locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
            {
                Log.d("GPS", "No quiere activar, vamos a network");
                Toast.makeText(this, "Utilizando coordenadas por Red", Toast.LENGTH_LONG).show();
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
            }
            else
            {
                Log.d("GPS", "Tampoco tienen activado network, vamos a passive");
                Toast.makeText(this, "No se utiliza GPS", Toast.LENGTH_LONG).show();
                loadMap("", "");
            }
        }
        catch (IllegalArgumentException ex)
        {
            // requestLocationUpdates throws IllegalArgumentException for a provider the device
            // lacks. The fallback then tries network, and finally the passive provider, which only
            // delivers fixes that other apps request.
            Log.d("location", "no tiene GPS, se usa network");

            try
            {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
            }
            catch (IllegalArgumentException e)
            {
                Log.d("location", "no tiene network, se usa passive");
                locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 0, 0, locationListener);
            }
        }
    }

    /**
     * Runs on first start and on every return, including from the location settings, so each visit
     * begins a fresh location attempt.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        Log.d("resumio", "resumio");

        LocationManager manager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);

        if(manager.isProviderEnabled(LocationManager.GPS_PROVIDER))
        {
            Log.d("GPS", "activado");
            getCoordenates();
        }
        else
        {
            buildAlertMessageNoGps();
        }
    }

    /**
     * Stops what getCoordenates started: the location updates, the progress dialog and the
     * timeout. onResume starts them again.
     */
    @Override
    protected void onPause()
    {
        super.onPause();
        if(locationManager != null)
        {
            locationManager.removeUpdates(locationListener);
            // mDialog and timeoutHandler are assigned in the same getCoordenates call as
            // locationManager, so they are non-null whenever this branch runs.
            mDialog.dismiss();
            timeoutHandler.removeCallbacks(timeoutRunnable);
        }
    }

    /**
     * Receives fixes from whichever provider getCoordenates registered. Apart from
     * onLocationChanged, the callbacks only log.
     */
    private class MyLocationListener implements LocationListener
    {
        @Override
        public void onLocationChanged(Location loc)
        {
            // Only the first fix is used: it loads the map, which also cancels the timeout, and
            // then stops the updates.
            loadMap(loc.getLatitude() + "", loc.getLongitude() + "");
            locationManager.removeUpdates(locationListener);
        }

        @Override
        public void onProviderDisabled(String provider)
        {
            Log.d("GPs Provider", provider + " disabled");
        }

        @Override
        public void onProviderEnabled(String provider)
        {
            Log.d("GPs Provider", provider + " enabled");
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras)
        {
            Log.d("GPs status change", provider + ", status:" + status);
        }
    }
}
