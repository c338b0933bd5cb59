package com.brinevo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opened by a tapped reminder. It takes the user on to Dashboard, where the pill is marked.
 */
public class Display_notification extends Activity
{
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(getApplicationContext(), Dashboard.class));
        finish();
    }
}
