/*
 * Shows and edits the reminder settings kept in the "i-pillPreferences" store: intake hour and
 * minute, repeat interval in minutes, notification and vibration switches, and a read-only count
 * under "lastPill". onCreate fills the views from the store and wires the six step buttons through
 * addListener, and edits stay only in the views until confirmed. Saving and the back button both
 * open Confirm_changes, which writes its answer under "confirm". When this activity resumes,
 * onResume commits the views and reschedules the Alarm on "yes", or closes on "no". resetData
 * wipes the whole store and the alarm and restarts at Home.
 */
package com.brinevo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.TextView;

public class Ajustes extends Activity
{
	TextView editTexthour;
	TextView editTexMinute;
	TextView editTextFrequency;
	SharedPreferences preferences;
	/**
	 * Bounds for the step buttons; each field wraps from its maximum to its minimum and back, so
	 * frequency cycles through 1..59 and never shows 0.
	 */
	static int MIN_HOUR = 0;
	static int MAX_HOUR = 23;
	static int MIN_MINUTE = 0;
	static int MAX_MINUTE = 59;
	static int MIN_FREQUENCY = 1;
	static int MAX_FREQUENCY = 59;
	/**
	 * One font cached for the whole process by getTypeface.
	 */
	static Typeface mFont;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ajustes);
		editTexthour = (TextView) this.findViewById(R.id.editTextHour);
		editTexMinute = (TextView) this.findViewById(R.id.editTextMinute);
		editTextFrequency = (TextView) this.findViewById(R.id.editTextFrequency);
		TextView timePoint = (TextView) this.findViewById(R.id.timePoint);

		editTexthour.setTypeface(getTypeface(Ajustes.this, "Lato-Thin.ttf"));
		editTexMinute.setTypeface(getTypeface(Ajustes.this, "Lato-Thin.ttf"));
		timePoint.setTypeface(getTypeface(Ajustes.this, "Lato-Thin.ttf"));
		editTextFrequency.setTypeface(getTypeface(Ajustes.this, "Lato-Thin.ttf"));

		// Same store that Alarm, Comprar and Confirm_changes open by this name, so values written
		// here are what the alarm code reads.
		preferences = getApplicationContext().getSharedPreferences("i-pillPreferences", Context.MODE_PRIVATE);
		String hora = preferences.getString("horaIngesta", "");
		// Expects a value with a colon such as "08:30", which gives hour "08" and minute "30".
		String[] parts = hora.split(":");
		editTexthour.setText(parts[0]);
		editTexMinute.setText(parts[1]);

		String repeticion = preferences.getString("repeticion", "");
		editTextFrequency.setText(repeticion);

		ImageButton increase_hour = (ImageButton) this.findViewById(R.id.increase_hour);
		ImageButton increase_minute = (ImageButton) this.findViewById(R.id.increase_minute);
		ImageButton increase_frequency = (ImageButton) this.findViewById(R.id.increase_frequency);
		addListener(increase_hour, "increase", "hour");
		addListener(increase_minute, "increase", "minute");
		addListener(increase_frequency, "increase", "frequency");

		ImageButton decrease_hour = (ImageButton) this.findViewById(R.id.decrease_hour);
		ImageButton decrease_minute = (ImageButton) this.findViewById(R.id.decrease_minute);
		ImageButton decrease_frequency = (ImageButton) this.findViewById(R.id.decrease_frequency);
		addListener(decrease_hour, "decrease", "hour");
		addListener(decrease_minute, "decrease", "minute");
		addListener(decrease_frequency, "decrease", "frequency");

		TextView ingeridos = (TextView) this.findViewById(R.id.ingeridos);
		// Shows the stored int, or 0 when the key is unset.
		ingeridos.setText("" + preferences.getInt("lastPill", 0));
		ingeridos.setTypeface(getTypeface(Ajustes.this, "Lato-Thin.ttf"));

		TextView notificaciones = (TextView) this.findViewById(R.id.notificaciones);
		// The label text is itself the setting: these defaults match the words that
		// changeNotifications and changeVibrar toggle and that Alarm compares against.
		notificaciones.setText(preferences.getString("notificaciones", "Activadas"));
		notificaciones.setTypeface(getTypeface(Ajustes.this, "Lato-Thin.ttf"));

		TextView vibrar = (TextView) this.findViewById(R.id.vibrar);
		vibrar.setText(preferences.getString("vibrar", "Si"));
		vibrar.setTypeface(getTypeface(Ajustes.this, "Lato-Thin.ttf"));

		// Clears any earlier answer so the onResume that follows onCreate finds "" and neither
		// saves nor closes.
		Editor editor = preferences.edit();
		editor.putString("confirm", "");
		editor.commit();
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.ajustes, menu);
		return true;
	}


	@Override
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
	 * Asks first. On Aceptar it clears every key in the store, cancels the scheduled reminder, and
	 * starts Home in a fresh task so no earlier screen stays on the back stack; Cancelar only
	 * dismisses.
	 */
	public void resetData(View view)
	{
		new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle("Confirmación").setMessage("Realmente desea reiniciar sus datos").setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				SharedPreferences preferences = getApplicationContext().getSharedPreferences("i-pillPreferences", 0);
				Editor editor = preferences.edit();
				editor.clear();
				editor.commit();
				Alarm alarm = new Alarm();
				alarm.CancelAlarm(Ajustes.this);
				finish();
				Intent home = new Intent(getApplicationContext(), Home.class);
				home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(home);
			}

		}).setNegativeButton("Cancelar", null).show();
	}


	/**
	 * Returns the font loaded on the first call; later calls reuse it whatever name they pass, so
	 * every view here gets Lato-Thin.
	 */
	public static Typeface getTypeface(Context context, String name)
	{
		if (mFont == null) mFont = Typeface.createFromAsset(context.getAssets(), name);
		return mFont;
	}


	public void changeNotifications(View view)
	{
		TextView notificaciones = (TextView) findViewById(R.id.notificaciones);
		// Toggles by comparing the shown text, so any text other than "Activadas" becomes
		// "Activadas"; nothing is stored until the change is confirmed.
		notificaciones.setText(notificaciones.getText().equals("Activadas") ? "Desactivadas":"Activadas");
	}


	public void changeVibrar(View view)
	{
		TextView vibrar = (TextView) findViewById(R.id.vibrar);
		vibrar.setText(vibrar.getText().equals("Si") ? "No":"Si");
	}


	/**
	 * Attaches one click handler per field and action pair; a field or action other than those
	 * named sets no listener. Each handler parses the current text, steps it with wraparound and
	 * writes it back padded, e.g. hour "23" increase gives "00", minute "00" decrease gives "59",
	 * frequency "01" decrease gives "59".
	 */
	public void addListener(ImageButton button, String action, String field)
	{
		if (field.equals("hour"))
		{
			if (action.equals("increase"))
			{
				button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v)
					{
						// parseInt accepts the leading zero that manageDoubleDigit adds, so "08"
						// reads as 8.
						int hour = Integer.parseInt(editTexthour.getText().toString());
						if (hour == MAX_HOUR) hour = MIN_HOUR;
						else if (hour < MAX_HOUR) hour++;
						editTexthour.setText(manageDoubleDigit(hour));
					}
				});
			}
			else if (action.equals("decrease"))
			{
				button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v)
					{
						int hour = Integer.parseInt(editTexthour.getText().toString());
						if (hour == MIN_HOUR) hour = MAX_HOUR;
						else if (hour > MIN_HOUR) hour--;
						editTexthour.setText(manageDoubleDigit(hour));
					}
				});
			}
		}
		if (field.equals("minute"))
		{
			if (action.equals("increase"))
			{
				button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v)
					{
						int minute = Integer.parseInt(editTexMinute.getText().toString());
						if (minute == MAX_MINUTE) minute = MIN_MINUTE;
						else if (minute < MAX_MINUTE) minute++;
						editTexMinute.setText(manageDoubleDigit(minute));
					}
				});
			}
			else if (action.equals("decrease"))
			{
				button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v)
					{
						int minute = Integer.parseInt(editTexMinute.getText().toString());
						if (minute == MIN_MINUTE) minute = MAX_MINUTE;
						else if (minute > MIN_MINUTE) minute--;
						editTexMinute.setText(manageDoubleDigit(minute));
					}
				});
			}
		}
		if (field.equals("frequency"))
		{
			if (action.equals("increase"))
			{
				button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v)
					{
						int frequency = Integer.parseInt(editTextFrequency.getText().toString());
						if (frequency == MAX_FREQUENCY) frequency = MIN_FREQUENCY;
						else if (frequency < MAX_FREQUENCY) frequency++;
						editTextFrequency.setText(manageDoubleDigit(frequency));
					}
				});
			}
			else if (action.equals("decrease"))
			{
				button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v)
					{
						int frequency = Integer.parseInt(editTextFrequency.getText().toString());
						if (frequency == MIN_FREQUENCY) frequency = MAX_FREQUENCY;
						else if (frequency > MIN_FREQUENCY) frequency--;
						editTextFrequency.setText(manageDoubleDigit(frequency));
					}
				});
			}
		}
	}


	/**
	 * Pads to two digits: 7 becomes "07", while 10 stays "10".
	 */
	public String manageDoubleDigit(int i)
	{
		if (i >= 10) return i + "";
		else return "0" + i;
	}


	/**
	 * Saving is deferred: the confirmation screen records the answer and onResume acts on it.
	 */
	public void saveChanges(View view)
	{
		startActivity(new Intent(getApplicationContext(), Confirm_changes.class));
	}


	/**
	 * Runs after onCreate and again when Confirm_changes closes. Only "yes" writes the four view
	 * values back, with hour and minute joined as "HH:MM" and frequency as the padded text that
	 * Alarm parses as minutes; any value other than "yes" or "no" leaves the screen open.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		String result = preferences.getString("confirm", "");
		if (result.equals("yes"))
		{
			Log.v("resume", "confirm: " + result);
			TextView notificaciones = (TextView) findViewById(R.id.notificaciones);
			TextView vibrar = (TextView) findViewById(R.id.vibrar);
			Editor editor = preferences.edit();
			editor.putString("horaIngesta", editTexthour.getText().toString() + ":" + editTexMinute.getText().toString());
			editor.putString("repeticion", editTextFrequency.getText().toString());
			editor.putString("notificaciones", notificaciones.getText().toString());
			editor.putString("vibrar", vibrar.getText().toString());
			editor.commit();
			Alarm alarm = new Alarm();
			alarm.CancelAlarm(getApplicationContext());
			// SetAlarm reads the keys just committed, so the commit has to come before it; it also
			// cancels on its own.
			alarm.SetAlarm(getApplicationContext());
			finish();
		}
		else if (result.equals("no")) finish();
	}


	/**
	 * Back does not leave directly; it goes through the same confirmation, so the screen closes
	 * only once "yes" or "no" is recorded.
	 */
	@Override public void onBackPressed()
	{
		startActivity(new Intent(getApplicationContext(), Confirm_changes.class));
	}
}
