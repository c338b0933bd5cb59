/*
 * Shows a purchase screen whose background matches the stored product and records the user's
 * choice. comprarButtonResponse reads the tapped view's tag as an integer, stores it under
 * "comprado" in the shared store, and closes the screen.
 */
package com.brinevo;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

public class Comprar extends Activity
{
	SharedPreferences preferences;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comprar);
		preferences=getApplicationContext().getSharedPreferences("i-pillPreferences", Context.MODE_MULTI_PROCESS);
		String product = preferences.getString("product", "");
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.fondo_comprar);
		// Any product other than the two named keeps the layout's default background.
		if (product.equals("Femelle Fol")) layout.setBackgroundResource(R.drawable.comprar_femelle);
		else if (product.equals("Femelle 20 Fol")) layout.setBackgroundResource(R.drawable.comprar_femelle20);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_comprar, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}


	public void comprarButtonResponse(View view)
	{
		Editor editor = preferences.edit();
		// The tag has to be numeric text, e.g. "1" stores the int 1.
		editor.putInt("comprado", Integer.parseInt(view.getTag().toString()));
		editor.commit();
		finish();
	}
}
