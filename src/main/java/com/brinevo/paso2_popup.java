/*
 * A popup without a title bar asks for the "activas" value through radio buttons. Closing it
 * stores the checked button's tag as an integer under "activas". A value of 21 then opens
 * paso2_popup2 and 24 opens paso_popup2_24; any other value stores "placebo" as 0 instead.
 */
package com.brinevo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

public class paso2_popup extends Activity
{
    private RadioGroup radioActivasGroup;
    private RadioButton radioActivasButton;
    private ImageButton btnClosePopup;

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android refuses the request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_paso2_popup);
        addListenerOnButton();
    }

    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.paso2_popup, menu);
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
     * Called from onCreate after setContentView, because the radio group and close button are
     * looked up in that layout.
     */
    public void addListenerOnButton()
    {
        radioActivasGroup = (RadioGroup)findViewById(R.id.radioActivas);
        btnClosePopup = (ImageButton)findViewById(R.id.close_popup);

        btnClosePopup.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // A radio button must be checked and its tag must be an integer. With none checked
                // the id is -1 and the popup stays open.
                int selectedId = radioActivasGroup.getCheckedRadioButtonId();
                if (selectedId == -1) return;
                radioActivasButton = (RadioButton)findViewById(selectedId);
                // Each radio button's tag must parse as an integer, or parseInt throws a
                // NumberFormatException.
                int pastillas = Integer.parseInt(radioActivasButton.getTag().toString());

                SharedPreferences prefs = getApplicationContext().getSharedPreferences("i-pillPreferences", Context.MODE_PRIVATE);

                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("activas", pastillas);
                editor.commit();

                // finish() does not end this handler, so the follow-up popup still starts. This
                // popup leaves the back stack, so closing the follow-up returns to paso2.
                finish();

                if (pastillas == 21)
                {
                    Intent mi = new Intent(getApplicationContext(), paso2_popup2.class);
                    startActivity(mi);
                }
                else if (pastillas == 24)
                {
                    Intent mi = new Intent(getApplicationContext(), paso_popup2_24.class);
                    startActivity(mi);
                }
                else
                {
                    // The same editor is reused after its first commit, and this second commit
                    // adds "placebo" = 0. For 21, paso2_popup2 stores "placebo" itself.
                    editor.putInt("placebo", 0);
                    editor.commit();
                }
            }
        });
    }
}
