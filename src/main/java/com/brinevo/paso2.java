/*
 * Second step: the user picks a product by tapping a view whose tag names it. The tag is saved as
 * "product" and the flow moves to paso3, or to paso2_popup when the tag is "Otros". Once the
 * stored "activas" is above zero, resuming this screen moves on to paso3, which is how the flow
 * continues after the popups save their values and close.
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

public class paso2 extends Activity
{
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paso2);
    }

    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.paso2, menu);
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
     * Opens info_dialog; the View argument goes unused.
     */
    public void openInfo(View v)
    {
        Intent mi = new Intent(getApplicationContext(),info_dialog.class);
        startActivity(mi);
    }

    /**
     * The tapped view must carry a tag, since getTag().toString() is called on it. commit stores
     * the choice before the next screen starts.
     */
    public void selectProduct(View v)
    {
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("i-pillPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        String ref = v.getTag().toString();
        editor.putString("product", ref);
        editor.commit();

        if(ref.equals("Otros"))
        {
            Intent mi = new Intent(getApplicationContext(), paso2_popup.class);
            startActivity(mi);
        }
        else
        {
            Intent stepThree = new Intent(getApplicationContext(), paso3.class);
            startActivity(stepThree);
            overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.fadeout);
        }
    }

    protected void onResume()
    {
        super.onResume();
    }

    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Reads "activas" on every resume, not only the first. While it stays above zero, each return
     * to this screen, including back from paso3, starts paso3 again.
     */
    protected void onPostResume()
    {
        super.onPostResume();

        SharedPreferences prefs = getApplicationContext().getSharedPreferences("i-pillPreferences", Context.MODE_PRIVATE);
        int activar = prefs.getInt("activas", 0);

        if (activar > 0)
        {
            Intent stepThree = new Intent(getApplicationContext(), paso3.class);
            startActivity(stepThree);
        }
    }

    /**
     * Does the same as openInfo and opens info_dialog.
     */
    public void openInfoPaso2(View v)
    {
        Intent mi = new Intent(getApplicationContext(),info_dialog.class);
        startActivity(mi);
    }
}
