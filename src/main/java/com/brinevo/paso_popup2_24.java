package com.brinevo;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * Popup asking about placebo pills. It saves the chosen option under "placebo" and closes.
 */
public class paso_popup2_24 extends Activity {

    private RadioGroup radioPlaceboGroup;
    private RadioButton radioPlaceboButton;
    private ImageButton btnClosePopup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paso_popup2_24);
        addListenerOnButton();

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.paso_popup2_24, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void addListenerOnButton() {

        radioPlaceboGroup = (RadioGroup) findViewById(R.id.radioPlacebo);
        btnClosePopup = (ImageButton) findViewById(R.id.close_popup2);
        //if clicked, save selected
        btnClosePopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Returns -1 when nothing is checked: the popup then stays open, so an option must
                // be checked before closing.
                int selectedId = radioPlaceboGroup.getCheckedRadioButtonId();
                if (selectedId == -1) return;

                // find which radioButton is checked by id
                radioPlaceboButton = (RadioButton) findViewById(selectedId);
                SharedPreferences appData = paso_popup2_24.this.getApplicationContext().getSharedPreferences("i-pillPreferences", 0); // 0 - for private mode
                SharedPreferences.Editor editor = appData.edit();
                // Each radio button's tag must be the integer text to store, because parseInt
                // throws on anything else.
                editor.putInt("placebo", Integer.parseInt(radioPlaceboButton.getTag().toString()));
                // commit writes synchronously, so the value is stored before the popup finishes.
                editor.commit();
                finish();


            }
        });
    }
}
