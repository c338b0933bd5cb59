package com.brinevo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

/**
 * Step 4 screen. It chooses how many pills have been taken (tomados), saves the count and opens
 * the confirmation popup.
 */
public class paso4 extends Activity {
    static Typeface mFont;
    EditText editTexTomados;

    /**
     * The count ranges from 0 to 27 inclusive and wraps at both ends.
     */
    static int MAX_TOMADOS = 27;
    static int MIN_TOMADOS = 0;

    /**
     * Función que consta de todos los elementos del paso 4
     * Se cargan funciones, botones, activities, tipografías
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paso4);

        editTexTomados = (EditText)findViewById(R.id.editTextTomados);
        // Same caching as paso3.getTypeface but with this class's own static field, so the font is
        // loaded once more here.
        editTexTomados.setTypeface(paso4.getTypeface(this, "Lato-Thin.ttf"));


        ImageButton increaseTmds = (ImageButton)findViewById(R.id.increase_tomados);
        addListener(increaseTmds, "increase", "tomados");


        ImageButton decreaseTmds = (ImageButton)findViewById(R.id.decrease_tomados);
        addListener(decreaseTmds, "decrease", "tomados");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.paso4, menu);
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
     * Tipografía general de la aplicación
     * @param context
     * @param name
     * @return mFont
     */
    public static Typeface getTypeface(Context context,String name){
        if(mFont==null){
            mFont= Typeface.createFromAsset(context.getAssets(),name);
        }
        return mFont;
    }

    public String manageDoubleDigit(int value){
        if(value >= 10)
            return value + "";
        else
            return "0"+value;
    }

    /**
     * Ir a la ventana informativa
     */
    public void openInfoPaso4(View view){
        Intent openInfoPaso4 = new Intent(getApplicationContext(), info_dialog.class);
        startActivity(openInfoPaso4);
    }


    /**
     * Only select "tomados" with action "increase" or "decrease" attaches a listener; other
     * strings leave the button unbound.
     */
    public void addListener(ImageButton button, String action, String select){
        if(select.equals("tomados")) {

            if (action.equals("increase")) {
                button.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        // 27 wraps to 00 and 5 becomes 06.
                        int value;
                        try {
                            value = Integer.parseInt(editTexTomados.getText().toString());
                        } catch (NumberFormatException e) {
                            // An empty or unreadable field is left as it is.
                            return;
                        }
                        if (value == MAX_TOMADOS) {
                            value = MIN_TOMADOS;
                        }
                        else{
                            if (value < MAX_TOMADOS) {
                                value++;
                            }
                        }
                        editTexTomados.setText(manageDoubleDigit(value));
                    }
                });
            }
            else
                if (action.equals("decrease")) {
                    button.setOnClickListener(new View.OnClickListener() {

                        public void onClick(View v) {
                            // 00 wraps to 27.
                            int value;
                            try {
                                value = Integer.parseInt(editTexTomados.getText().toString());
                            } catch (NumberFormatException e) {
                                // An empty or unreadable field is left as it is.
                                return;
                            }
                            if (value == MIN_TOMADOS) {
                                value = MAX_TOMADOS;
                            }
                            else{
                                if (value > MIN_TOMADOS) {
                                    value--;
                                }
                            }

                            editTexTomados.setText(manageDoubleDigit(value));
                        }
                    });
                }
        }
    }

    public void showPopup(View view){
        // paso4_popup parses the count back, so a field that holds no number keeps the user here.
        try {
            Integer.parseInt(editTexTomados.getText().toString());
        } catch (NumberFormatException e) {
            return;
        }
        SharedPreferences appData = this.getApplicationContext().getSharedPreferences("i-pillPreferences", 0); // 0 - for private mode
        SharedPreferences.Editor editor = appData.edit();
        // Stored as the field text, e.g. "06". paso4_popup parses it back with Integer.parseInt,
        // so it must stay numeric.
        editor.putString("tomados", editTexTomados.getText().toString());
        editor.commit();
        Intent openPopup = new Intent(getApplicationContext(), paso4_popup.class);
        startActivity(openPopup);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences appData = this.getApplicationContext().getSharedPreferences("i-pillPreferences", 0); //0 - for private mode
        // ajustes is set to 1 by paso4_popup.popupButtonClose before it finishes, so returning
        // here from the popup redirects to Dashboard.
        int ajustes = appData.getInt("ajustes", 0);

        if(ajustes == 1) {
            Intent dashboard = new Intent(getApplicationContext(), Dashboard.class);
            // NEW_TASK together with CLEAR_TASK drops the setup steps from the task, so Back from
            // Dashboard does not return to this screen.
            dashboard.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(dashboard);
        }
    }
}
