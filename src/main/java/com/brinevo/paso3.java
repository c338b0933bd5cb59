/*
 * Collects a start time (hour and minute) and a frequency through three text fields, each with
 * increase and decrease buttons, then saves them to the "i-pillPreferences" shared preferences and
 * opens paso4. onCreate loads the layout, applies one cached typeface, and wires the six buttons
 * through addListener. Each click handler parses its field, steps the value inside fixed bounds
 * with wraparound, and writes it back padded by manageDoubleDigit. goToStepFour saves only when
 * all three fields parse as integers, and pressing back stores 0 under "activas" in the same
 * preferences.
 */
package com.brinevo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class paso3 extends Activity {
    EditText editTexthour;
    EditText editTexMinute;
    EditText editTextFrequency;
    /**
     * Static, so it is shared by every instance of this activity and kept for the life of the
     * process once getTypeface has filled it.
     */
    static Typeface mFont;

    /**
     * Inclusive bounds read by the click handlers: increase turns the maximum into the minimum,
     * and decrease turns the minimum into the maximum.
     */
    static int MAX_HOUR = 23;
    static int MIN_HOUR = 0;
    static int MAX_MINUTE = 59;
    static int MIN_MINUTE = 0;
    /**
     * Frequency runs from 1 to 59, so the buttons never produce 0 from a value inside the range.
     */
    static int MAX_FREQUENCY = 59;
    static int MIN_FREQUENCY = 1;
    /**
     * Función que consta de todos los elementos del paso 3
     * Se cargan funciones, botones, activities, tipografías
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the findViewById calls below, which look the views up in this inflated
        // layout.
        setContentView(R.layout.activity_paso3);


        editTexthour = (EditText)findViewById(R.id.editTextHour);
        editTexMinute = (EditText)findViewById(R.id.editTextMinute);
        editTextFrequency = (EditText)findViewById(R.id.editTextFrequency);
        TextView timePoint = (TextView)findViewById(R.id.timePoint);
        // Every call after the first returns the same cached Typeface, so all four views share one
        // font object.
        editTexthour.setTypeface(paso3.getTypeface(this, "Lato-Thin.ttf"));
        editTexMinute.setTypeface(paso3.getTypeface(this, "Lato-Thin.ttf"));
        timePoint.setTypeface(paso3.getTypeface(this, "Lato-Thin.ttf"));
        editTextFrequency.setTypeface(paso3.getTypeface(this, "Lato-Thin.ttf"));


        ImageButton increase_hour = (ImageButton)findViewById(R.id.increase_hour);
        ImageButton increase_minute = (ImageButton)findViewById(R.id.increase_minute);
        ImageButton increase_frequency = (ImageButton)findViewById(R.id.increase_frequency);
        // The action and select strings must match the literals tested in addListener exactly, or
        // the button gets no click handler.
        addListener(increase_hour, "increase", "hour");
        addListener(increase_minute, "increase", "minute");
        addListener(increase_frequency, "increase", "frequency");


        ImageButton decrease_hour = (ImageButton)findViewById(R.id.decrease_hour);
        ImageButton decrease_minute = (ImageButton)findViewById(R.id.decrease_minute);
        ImageButton decrease_frequency = (ImageButton)findViewById(R.id.decrease_frequency);
        addListener(decrease_hour, "decrease", "hour");
        addListener(decrease_minute, "decrease", "minute");
        addListener(decrease_frequency, "decrease", "frequency");




        /**
         * Ajuste de línea según medida de pantalla
         */
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Height in pixels of the default display, read once at creation, so the margins are not
        // adjusted again if the size changes later.
        int height = size.y;
        // On screens taller than 800 pixels, the frequency block moves down 32 pixels, and the
        // frequency image and next button move down 35 pixels each.
        if(height>800) {
            RelativeLayout frequencyContent = (RelativeLayout)findViewById(R.id.frequencyContent);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) frequencyContent.getLayoutParams();
            // setMargins also sets the left, right and bottom margins to 0, replacing whatever the
            // layout gave them.
            params.setMargins(0, params.topMargin + 32, 0, 0);
            frequencyContent.setLayoutParams(params);

            RelativeLayout.LayoutParams frecuencyImgParams = (RelativeLayout.LayoutParams)((ImageView)findViewById(R.id.frecuencyImage)).getLayoutParams();
            frecuencyImgParams.setMargins(0, frecuencyImgParams.topMargin + 35, 0, 0);

            RelativeLayout.LayoutParams buttonParams = (RelativeLayout.LayoutParams)((ImageView)findViewById(R.id.next_button)).getLayoutParams();
            buttonParams.setMargins(0, buttonParams.topMargin + 35, 0, 0);

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.paso3, menu);
        // Returning true makes the inflated menu visible.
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
            // The settings item is reported as handled but does nothing.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onBackPressed()
    {
        // The activity is finished first, and the preference is written afterwards within the same
        // call.
        super.onBackPressed();
        SharedPreferences appData = this.getApplicationContext().getSharedPreferences("i-pillPreferences", 0); // 0 - for private mode
        SharedPreferences.Editor editor = appData.edit();
        // Overwrites any earlier "activas" value with 0 each time back is pressed.
        editor.putInt("activas", 0);
        // commit writes synchronously, and its boolean result is ignored.
        editor.commit();
    }

    /**
     * Tipografía general de la aplicación
     * @param context
     * @param name
     * @return mFont
     */
    public static Typeface getTypeface(Context context,String name){
        // The font is created only on the first call. Later calls ignore both context and name and
        // return the first font loaded.
        if(mFont==null){
            mFont= Typeface.createFromAsset(context.getAssets(),name);
        }
        return mFont;
    }

    /**
     * select picks the field (hour, minute or frequency) and action picks the direction. Any other
     * string pair leaves the button without a listener.
     */
    public void addListener(ImageButton button, String action, String select){


        if(select.equals("hour")) {

            if (action.equals("increase")) {
                button.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        // For example, 23 wraps to 00 and 9 becomes 10. A value above MAX_HOUR is
                        // left as it is.
                        int value;
                        try {
                            value = Integer.parseInt(editTexthour.getText().toString());
                        } catch (NumberFormatException e) {
                            // An empty or unreadable field is left as it is.
                            return;
                        }
                        if (value == MAX_HOUR) {
                            value = MIN_HOUR;
                        }
                        else{
                            // A typed value below the maximum rises by one, for example 9 becomes
                            // 10.
                            if (value < MAX_HOUR) {
                                value++;
                            }
                        }

                        editTexthour.setText(manageDoubleDigit(value));
                    }
                });
            }
            else
                if (action.equals("decrease")) {
                button.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        int value;
                        try {
                            value = Integer.parseInt(editTexthour.getText().toString());
                        } catch (NumberFormatException e) {
                            // An empty or unreadable field is left as it is.
                            return;
                        }
                        // For example, 00 wraps to 23 and 15 becomes 14.
                        if (value == MIN_HOUR) {
                            value = MAX_HOUR;
                        }
                        else{
                            // A typed value above the range still drops by one, for example 30
                            // becomes 29, so repeated presses bring it back under MAX_HOUR.
                            if (value > MIN_HOUR) {
                                value--;
                            }
                        }

                        editTexthour.setText(manageDoubleDigit(value));
                    }
                });
            }
        }


        if(select.equals("minute")) {

            if (action.equals("increase")) {
                button.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        int value;
                        try {
                            value = Integer.parseInt(editTexMinute.getText().toString());
                        } catch (NumberFormatException e) {
                            // An empty or unreadable field is left as it is.
                            return;
                        }
                        // For example, 59 wraps to 00 and 30 becomes 31. A typed value above 59 is
                        // kept.
                        if (value == MAX_MINUTE) {
                            value = MIN_MINUTE;
                        }
                        else{
                            if (value < MAX_MINUTE) {
                                value++;
                            }
                        }

                        editTexMinute.setText(manageDoubleDigit(value));
                    }
                });
            }
            else
                if (action.equals("decrease")) {
                    button.setOnClickListener(new View.OnClickListener() {

                        public void onClick(View v) {
                            int value;
                            try {
                                value = Integer.parseInt(editTexMinute.getText().toString());
                            } catch (NumberFormatException e) {
                                // An empty or unreadable field is left as it is.
                                return;
                            }
                            // For example, 00 wraps to 59, and a typed 75 becomes 74.
                            if (value == MIN_MINUTE) {
                                value = MAX_MINUTE;
                            }
                            else{
                                if (value > MIN_MINUTE) {
                                    value--;
                                }
                            }

                            editTexMinute.setText(manageDoubleDigit(value));
                        }
                    });
                }
        }

        if(select.equals("frequency")) {

            if (action.equals("increase")) {
                button.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        int value;
                        try {
                            value = Integer.parseInt(editTextFrequency.getText().toString());
                        } catch (NumberFormatException e) {
                            // An empty or unreadable field is left as it is.
                            return;
                        }
                        // For example, 59 wraps to 01, and a typed 0 becomes 1 because it is below
                        // the maximum.
                        if (value == MAX_FREQUENCY) {
                            value = MIN_FREQUENCY;
                        }
                        else{
                            if (value < MAX_FREQUENCY) {
                                value++;
                            }
                        }

                        editTextFrequency.setText(manageDoubleDigit(value));
                    }
                });
            }
            else
                if (action.equals("decrease")) {
                button.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        int value;
                        try {
                            value = Integer.parseInt(editTextFrequency.getText().toString());
                        } catch (NumberFormatException e) {
                            // An empty or unreadable field is left as it is.
                            return;
                        }
                        // For example, 01 wraps to 59. A typed 0 matches neither branch, so it
                        // stays 0 and is written back as "00".
                        if (value == MIN_FREQUENCY) {
                            value = MAX_FREQUENCY;
                        }
                        else{
                            if (value > MIN_FREQUENCY) {
                                value--;
                            }
                        }

                        editTextFrequency.setText(manageDoubleDigit(value));
                    }
                });
            }
        }
    }

    /**
     * Pads values under 10 with one leading zero, for example 7 becomes "07" and 12 stays "12".
     * Values of 100 or more are returned unchanged.
     */
    public String manageDoubleDigit(int value){
        if(value >= 10)
            return value + "";
        else
            return "0"+value;
    }

    /**
     * Ir a la ventana informativa
     */
    public void openInfoPaso3(View view){
        // Opens info_dialog through the application context with no extras, and this activity
        // stays on the back stack.
        Intent openInfoPaso3 = new Intent(getApplicationContext(), info_dialog.class);
        startActivity(openInfoPaso3);
    }

    /**
     * Ir al paso 4 y guardar los datos necesarios en el Sharedpreferences
     */
    public void goToStepFour(View view){

        // Alarm parses these fields back, so a field that holds no number keeps the user here.
        try {
            // The parsed values are thrown away; these calls only check that each field holds a
            // whole number, negatives included.
            Integer.parseInt(editTexthour.getText().toString());
            Integer.parseInt(editTexMinute.getText().toString());
            Integer.parseInt(editTextFrequency.getText().toString());
        } catch (NumberFormatException e) {
            return;
        }
        SharedPreferences appData = this.getApplicationContext().getSharedPreferences("i-pillPreferences", 0); // 0 - for private mode
        SharedPreferences.Editor editor = appData.edit();
        // Saves the raw field text, so values typed by hand keep their own form. For example, a
        // hand-typed 7 and 5 are stored as "7:5", not "07:05".
        editor.putString("horaIngesta", editTexthour.getText().toString()+":"+editTexMinute.getText().toString());
        editor.putString("repeticion", editTextFrequency.getText().toString());
        // The commit completes before paso4 starts, so the new activity can read both values.
        editor.commit();

        Intent stepFour = new Intent(getApplicationContext(), paso4.class);

        startActivity(stepFour);

        // Must follow startActivity so that these enter and exit animations apply to this
        // transition.
        overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.fadeout);

    }
}
