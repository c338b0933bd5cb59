package com.brinevo;

import android.app.Activity;
import android.os.Bundle;

/**
 * The info popup that each setup step opens.
 */
public class info_dialog extends Activity
{
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_dialog);
    }
}
