package com.brinevo;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

public class paso4_popup extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paso4_popup);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.paso4_popup, menu);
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

    /**
     * Finishes setup: it marks ajustes, seeds lastPill, schedules the alarm and closes, which
     * returns to paso4, whose onResume then opens Dashboard.
     */
    public void popupButtonClose(View view){
        SharedPreferences appData = this.getApplicationContext().getSharedPreferences("i-pillPreferences", 0); // 0 - for private mode
        SharedPreferences.Editor editor = appData.edit();
        editor.putInt("ajustes", 1);
        // Committed before finish so paso4.onResume reads 1.
        editor.commit();
        int lastPillValue = appData.getInt("lastPill", 0);
        // lastPill is seeded only while it is 0 or absent. A stored "tomados" of "00" also yields
        // 0, so seeding happens again next time. "tomados" must be present and numeric, or
        // parseInt throws.
        if(lastPillValue == 0)
        {
            int reciclar = Integer.parseInt(appData.getString("tomados", ""));
            editor.putInt("lastPill", reciclar);
            editor.commit();
        }

        Alarm a = new Alarm();
        a.SetAlarm(this);
        this.finish();
    }
}
