/*
 * A popup opened for an "activas" of 21: closing it saves the checked radio button's tag as the
 * integer "placebo" and then finishes.
 */
package com.brinevo;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

public class paso2_popup2 extends Activity
{
    private RadioGroup radioPlaceboGroup;
    private RadioButton radioPlaceboButton;
    private ImageButton btnClosePopup;

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paso2_popup2);
        addListenerOnButton();
    }

    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.paso2_popup2, menu);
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
     * Called from onCreate after setContentView, because both views are looked up in that layout.
     */
    public void addListenerOnButton()
    {
        radioPlaceboGroup = (RadioGroup)findViewById(R.id.radioPlacebo);
        btnClosePopup = (ImageButton)findViewById(R.id.close_popup2);

        btnClosePopup.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // A radio button must be checked and its tag must parse as an integer. With none
                // checked the id is -1 and the popup stays open.
                int selectedId = radioPlaceboGroup.getCheckedRadioButtonId();
                if (selectedId == -1) return;
                radioPlaceboButton = (RadioButton)findViewById(selectedId);

                SharedPreferences prefs = getApplicationContext().getSharedPreferences("i-pillPreferences", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                // Example: a button tagged "7" stores 7 under "placebo". commit completes before
                // finish, so the value is written by the time the screen below resumes.
                int placebo = Integer.parseInt(radioPlaceboButton.getTag().toString());
                editor.putInt("placebo", placebo);
                editor.commit();
                finish();
            }
        });
    }
}
