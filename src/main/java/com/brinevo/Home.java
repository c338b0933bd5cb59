/*
 * Collects a birth date through three text fields, each stepped by plus and minus buttons that
 * wrap at their limits, then saves it and moves on to paso2. onCreate wires the fields and
 * buttons. When the shared preferences already hold a positive "activas" or a non-empty "product"
 * together with "ajustes" equal to 1, it sends the user straight to the dashboard. Days and
 * two-digit years are shown zero-padded by manageDoubleDigit, while months are shown as short
 * names by formatMonth and read back by monthTexToint; the two round-trip because both use Joda
 * patterns in the default locale. goToStepTwo rebuilds a date from the three fields, refuses
 * impossible ones and stores the result as "birthdate".
 */
package com.brinevo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.danlew.android.joda.JodaTimeAndroid;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class Home extends Activity
{
    /**
     * Looked up in onCreate. The step buttons and goToStepTwo both read and rewrite their text, so
     * day and year must hold digits and month a short month name for parsing to succeed.
     */
    EditText editTextDay;
    EditText editTextMonth;
    EditText editTextYear;

    /**
     * Static, so it is shared by every instance for the life of the process. The first getTypeface
     * call fills it, and later calls return it whatever font name they pass.
     */
    static Typeface mFont;
    /**
     * Step bounds: the day runs 1 to 31 and the month 1 to 12, each wrapping from one end to the
     * other. These are plain statics rather than constants, shared by all instances.
     */
    static int MAX_DAY = 31;
    static int MIN_DAY = 1;
    static int MAX_MONTH = 12;
    static int MIN_MONTH = 1;
    /**
     * Years are two digits, 0 to 99, shown as "00" to "99". goToStepTwo hands them to
     * java.util.Date, so they stand for 1900 to 1999.
     */
    static int MAX_YEAR = 99;
    static int MIN_YEAR = 0;

    /**
     * Sets up fields, fonts and step buttons, may forward to the dashboard, and finally pushes two
     * views down on tall displays.
     */
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home);
        // Initialises Joda-Time's Android support with a Context before formatMonth first uses the
        // library a few lines below.
        JodaTimeAndroid.init(this);

        editTextDay = (EditText)findViewById(R.id.editTextDay);
        editTextMonth = (EditText)findViewById(R.id.editTextMonth);
        editTextYear = (EditText)findViewById(R.id.editTextYear);
        // The month starts at the short name of month 1 in the default locale, for example "Jan".
        // Day and year keep whatever text the layout gives them.
        editTextMonth.setText(this.formatMonth(1));

        // Because getTypeface caches its first result, all three calls return the same Typeface
        // object.
        editTextDay.setTypeface(getTypeface(this, "Lato-Thin.ttf"));
        editTextMonth.setTypeface(getTypeface(this, "Lato-Thin.ttf"));
        editTextYear.setTypeface(getTypeface(this, "Lato-Thin.ttf"));

        ImageButton dayAdd = (ImageButton) findViewById(R.id.increase_day);
        ImageButton monthAdd = (ImageButton) findViewById(R.id.increase_month);
        ImageButton yearAdd= (ImageButton) findViewById(R.id.increase_year);
        // Each button gets one listener, chosen by the mode and field strings; see addListener for
        // how the strings are matched.
        addListener(dayAdd, "increase", "day");
        addListener(monthAdd, "increase", "month");
        addListener(yearAdd, "increase", "year");

        ImageButton dayDec = (ImageButton) findViewById(R.id.decrease_day);
        ImageButton monthDec = (ImageButton) findViewById(R.id.decrease_month);
        ImageButton yearDec= (ImageButton) findViewById(R.id.decrease_year);
        addListener(dayDec, "decrease", "day");
        addListener(monthDec, "decrease", "month");
        addListener(yearDec, "decrease", "year");

        // The same preferences file is written by goToStepTwo and by the later steps. With nothing
        // stored, the defaults 0 and "" keep the user on this screen.
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("i-pillPreferences", Context.MODE_PRIVATE);
        Log.v("all preferences", prefs.getAll().toString());

        int activas = prefs.getInt("activas", 0);
        String product = prefs.getString("product", "");
        int ajustes = prefs.getInt("ajustes", 0);

        // Example: "activas" 21 with "ajustes" 1 skips date entry. "activas" 0 with an empty
        // "product", or any "ajustes" other than 1, shows it.
        if((activas > 0 || !product.equals("")) && ajustes == 1) {
            // finish() only marks this activity to close, so the lines after the if block still
            // run. The two intent flags clear the task, so going back from Dashboard does not
            // return here.
            finish();
            Intent intent = new Intent(getApplicationContext(), Dashboard.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }

        // getSize reports the usable display size in pixels, so the 800 threshold and the 20-point
        // shifts below are in pixels, not dp.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int height = size.y;

        if(height > 800) {
            ImageView facil = (ImageView)findViewById(R.id.femelle_image);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)facil.getLayoutParams();
            // setMargins replaces all four margins, keeping only the layout's top margin plus 20.
            // The cast requires the image's parent to be a RelativeLayout.
            layoutParams.setMargins(0, layoutParams.topMargin + 20, 0, 0);

            ImageView ok = (ImageView)findViewById(R.id.next_button);
            RelativeLayout.LayoutParams layoutParamsOk = (RelativeLayout.LayoutParams)ok.getLayoutParams();
            layoutParamsOk.setMargins(0, layoutParamsOk.topMargin + 20, 0, 0);
        }
    }

    /**
     * Inflates the home menu; returning true lets it show.
     */
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.home, menu);
        return true;
    }

    /**
     * The settings item is consumed with no action; every other item falls through to the default
     * handling.
     */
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
     * Opens info_dialog as a new activity. The View argument is unused, so any clicked view can
     * trigger it.
     */
    public void openInfo(View v)
    {
        Intent mi = new Intent(getApplicationContext(),info_dialog.class);
        startActivity(mi);
    }

    /**
     * Reads the three fields, turns them into a checked date, stores it and opens paso2. Any
     * failure returns early with nothing saved.
     */
    public void goToStepTwo(View v)
    {
        int day, month, year;
        try
        {
            day = Integer.parseInt(editTextDay.getText().toString());
            month = this.monthTexToint(editTextMonth.getText().toString());
            year = Integer.parseInt(editTextYear.getText().toString());
        }
        catch (IllegalArgumentException e)
        {
            // An empty or unreadable day, month or year keeps the user on this screen.
            return;
        }

        // java.util.Date takes years since 1900 and a zero-based month, so year 85, month Mar (3)
        // and day 7 give 7 March 1985, saved as "07-03-85". The constructor is lenient, so a day
        // the month lacks, such as 31 in a 30-day month, rolls over and is refused here.
        Date birth = new Date(year , month - 1, day);
        // Example: day 31, month Apr (4), year 85 becomes 1 May 1985. getDate then gives 1, not
        // 31, so the method returns.
        if (birth.getDate() != day) return;
        String dateStr = new SimpleDateFormat("dd-MM-yy").format(birth);

        // commit writes synchronously, so "birthdate" is stored before paso2 starts. Home is not
        // finished and stays on the back stack.
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("i-pillPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("birthdate", dateStr);
        editor.commit();

        Intent stepTwo = new Intent(getApplicationContext(), paso2.class);
        startActivity(stepTwo);
        // Called right after startActivity to replace the default transition with a slide in from
        // the bottom and a fade out.
        overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.fadeout);
    }

    /**
     * Reads the font from the app's assets only while mFont is null, so the file is loaded once
     * per process. A different fontname passed on a later call is ignored.
     */
    public static Typeface getTypeface(Context context, String fontname)
    {
        if (mFont == null)
        {
            mFont = Typeface.createFromAsset(context.getAssets(), fontname);
        }

        return mFont;
    }

    /**
     * Attaches one click listener to button. textbox picks "day", "month" or "year". For "day",
     * mode must be "increase" or "decrease", or no listener is set. For "month" and "year", any
     * mode other than "increase" steps down. Calling this again on the same button replaces its
     * listener.
     */
    public void addListener(ImageButton button, String mode, final String textbox)
    {
        if(textbox.equals("day"))
        {
            if(mode.equals("increase"))
            {
                button.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        // Stepping wraps 31 to 1 whatever the month length. Values above 31 stay
                        // unchanged.
                        int day;
                        try
                        {
                            day = Integer.parseInt(editTextDay.getText().toString());
                        }
                        catch (NumberFormatException e)
                        {
                            // An empty or unreadable field is left as it is.
                            return;
                        }

                        if(day == MAX_DAY) day = MIN_DAY;
                        else if(day < MAX_DAY)
                        {
                            day = day + 1;
                        }

                        // manageDoubleDigit pads to two digits, so 9 becomes "10" and 31 wraps to
                        // "01".
                        editTextDay.setText(manageDoubleDigit(day));
                    }
                });
            }
            else if(mode.equals("decrease"))
            {
                button.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        int day;
                        try
                        {
                            day = Integer.parseInt(editTextDay.getText().toString());
                        }
                        catch (NumberFormatException e)
                        {
                            // An empty or unreadable field is left as it is.
                            return;
                        }

                        // 1 wraps to 31. A value below 1, such as 0, stays unchanged, while one
                        // above 31 (for example 40) steps down to 39.
                        if(day == MIN_DAY) day = MAX_DAY;
                        else if(day > MIN_DAY)
                        {
                            day = day - 1;
                        }

                        editTextDay.setText(manageDoubleDigit(day));
                    }
                });
            }
        }

        if(textbox.equals("month"))
        {
            if(mode.equals("increase"))
            {
                button.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        // monthTexToint turns the short name back into 1 to 12. For example, "Dec"
                        // gives 12, which wraps to 1 and is shown as "Jan".
                        String month = editTextMonth.getText().toString();
                        int monthNum;
                        try
                        {
                            monthNum = monthTexToint(month);
                        }
                        catch (IllegalArgumentException e)
                        {
                            // An empty or unreadable month is left as it is.
                            return;
                        }

                        if(monthNum == MAX_MONTH) monthNum = MIN_MONTH;
                        else if(monthNum < MAX_MONTH)
                        {
                            monthNum = monthNum + 1;
                        }

                        editTextMonth.setText(formatMonth(monthNum));
                    }
                });
            }
            else
            {
                button.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        String month = editTextMonth.getText().toString();
                        int monthNum;
                        try
                        {
                            monthNum = monthTexToint(month);
                        }
                        catch (IllegalArgumentException e)
                        {
                            // An empty or unreadable month is left as it is.
                            return;
                        }

                        // monthTexToint only yields 1 to 12, so in practice 1 wraps to 12 and
                        // every other month steps down by one.
                        if(monthNum == MIN_MONTH) monthNum = MAX_MONTH;
                        else if(monthNum > MIN_MONTH)
                        {
                            monthNum = monthNum - 1;
                        }

                        editTextMonth.setText(formatMonth(monthNum));
                    }
                });
            }
        }

        if(textbox.equals("year"))
        {
            if(mode.equals("increase"))
            {
                button.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        int year;
                        try
                        {
                            year = Integer.parseInt(editTextYear.getText().toString());
                        }
                        catch (NumberFormatException e)
                        {
                            // An empty or unreadable field is left as it is.
                            return;
                        }

                        // Example: 99 wraps to 0 and shows "00"; 41 becomes "42". Values above 99
                        // are left unchanged.
                        if(year == MAX_YEAR) year = MIN_YEAR;
                        else if(year < MAX_YEAR)
                        {
                            year = year + 1;
                        }

                        editTextYear.setText(manageDoubleDigit(year));
                    }
                });
            }
            else
            {
                button.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        int year;
                        try
                        {
                            year = Integer.parseInt(editTextYear.getText().toString());
                        }
                        catch (NumberFormatException e)
                        {
                            // An empty or unreadable field is left as it is.
                            return;
                        }

                        // 0 wraps to 99. A negative value stays unchanged, while one above 99
                        // steps down by one.
                        if(year == MIN_YEAR) year = MAX_YEAR;
                        else if(year > MIN_YEAR)
                        {
                            year = year - 1;
                        }

                        editTextYear.setText(manageDoubleDigit(year));
                    }
                });
            }
        }
    }

    /**
     * Pads 0 to 9 with a leading zero, so 7 gives "07" and 12 gives "12". Day and year display
     * depend on this two-digit form.
     */
    public String manageDoubleDigit(int value)
    {
        String result = "";

        if(value >= 10)
        {
            result = value + "";
        }
        else
        {
            result = "0" + value;
        }

        return result;
    }

    /**
     * Parses the number with the "MM" pattern and prints the result with "MMM", giving the short
     * month name in the default locale; for example, 3 gives "Mar" in English. The year and day of
     * the parsed date play no part in the output.
     */
    public String formatMonth(int month)
    {
        LocalDate date = DateTimeFormat.forPattern("MM").parseLocalDate(month + "");
        DateTimeFormatter formatter = DateTimeFormat.forPattern("MMM");
        return date.toString(formatter);
    }

    /**
     * Inverse of formatMonth: parses a short month name with "MMM" in the default locale and
     * returns 1 to 12. An empty field or text that is not a month name makes Joda throw
     * IllegalArgumentException, which every caller here catches.
     */
    public int monthTexToint(String month)
    {
        DateTimeFormatter fmt = DateTimeFormat.forPattern("MMM");
        LocalDate loc = fmt.parseLocalDate(month);
        return loc.getMonthOfYear();
    }
}
