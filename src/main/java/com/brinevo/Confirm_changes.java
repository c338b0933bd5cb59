/*
 * Titleless screen that records the user's answer for Ajustes. buttonTapped stores the tapped
 * view's String tag under "confirm" and closes; Ajustes.onResume then saves on "yes" and closes on
 * "no".
 */
package com.brinevo;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

public class Confirm_changes extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_confirm_changes);
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.confirm_changes, menu);
		return true;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) return true;
		return super.onOptionsItemSelected(item);
	}


	public void buttonTapped(View view)
	{
		String response = (String) view.getTag();
		SharedPreferences preferences = getApplicationContext().getSharedPreferences("i-pillPreferences", 0);
		Editor editor = preferences.edit();
		editor.putString("confirm", response);
		// Committed before finish so Ajustes reads the new answer when it resumes.
		editor.commit();
		finish();
	}
}
