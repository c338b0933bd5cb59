/*
 * Shows a contraceptive pill pack as two grids of numbered buttons and keeps the number of the
 * last pill taken, and a companion date, in shared preferences. onCreate reads the product name
 * and stored pill counts, then picks drawables, counts and pixel sizes for the screen. onResume
 * works out how many pills are due, resets the placebo tag counter and only then attaches
 * ImageAdapter to the active grid and placeboAdapter to the second grid. Both adapters read
 * lastPill and the due count to build buttons. Tapping the next pill advances lastPill and the
 * date by one day, long-pressing the last taken pill steps both back, and the purchase screen
 * opens near the end of a pack.
 */
package com.brinevo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Dashboard extends Activity {
	Ctx ctx;
	/**
	 * pillsQuantity and placeboQuantity drive tag ranges and the end of a cycle, while
	 * pillsActivas and pillsPlacebo hold the raw stored counts; sizes and spacings are pixels
	 * handed straight to GridView.LayoutParams and GridView.
	 */
	int pillsQuantity, placeboQuantity, globalPosition, pillImage, pillImageTaken, placeboImage, placeboImageTaken, pillHeigh,
			pillWidth, placeboPillHeight, placeboPillWidth, placeboVerticalSpacing,
			regularVerticalSpacing, pillsActivas, pillsPlacebo, pillAvailable, placeboTopMargin;
	 RelativeLayout dashboard_background;
	 SharedPreferences preferences;
	 ImageView checkImage;
	 String producto;
	 /**
	  * Whole days between the stored lastPillTaken date and now, set in onResume before either
	  * adapter runs; buttons tagged lastPill+1 up to lastPill+cantidadTomarHoy pulse and stay
	  * enabled.
	  */
	 long cantidadTomarHoy;

	 public Dashboard() {
		 placeboVerticalSpacing = 0;
		 regularVerticalSpacing = 0;
	 }

	 /**
	  * Opens the settings screen, sliding it up from the bottom while this one fades out.
	  */
	 public void showAjustes(View view) {
		 startActivity(new Intent(getApplicationContext(), Ajustes.class));

		 overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.fadeout);
	 }

	 protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 setContentView(R.layout.activity_dashboard);
		 this.ctx = new Ctx(this);
		 // A single check-mark overlay is created here, kept invisible, and flashed by both
		 // adapters' click handlers whenever a pill is taken.
		 checkImage = new ImageView(this);
		 checkImage.setImageResource(R.drawable.check);
		 dashboard_background = (RelativeLayout) findViewById(R.id.dashboard_background);
		 dashboard_background.addView(checkImage);
		 checkImage.setVisibility(View.INVISIBLE);
		 checkImage.setScaleType(ImageView.ScaleType.FIT_XY);
		 RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ctx
				 .convertDpToPixel(270, this), ctx.convertDpToPixel(268, this));
		 layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);


		 // Example: if screenHeight is 1920 and the conversions return 390 and 540 pixels,
		 // heightCenter is 960 - 195 = 765 and finalMargin is 765 - 540 = 225.
		 float heightCenter = (ctx.screenHeight / 2) - (ctx.convertDpToPixel(130, this) / 2.0F);

		 float finalMargin = heightCenter - ctx.convertDpToPixel(180, this);

		 int checkTopMargin = Math.round(finalMargin);

		 if(checkTopMargin > 0) {
			layoutParams.topMargin = checkTopMargin;
		 } else {
			// A margin of zero or less, as on short screens, falls back to 4 pixels so the overlay
			// stays inside the layout.
			layoutParams.topMargin = 4;
		 }

		 checkImage.setLayoutParams(layoutParams);
		 pillAvailable = 0;

		 // Multi-process mode makes the preferences file be reread if another process has written
		 // to it.
		 preferences = getApplicationContext().getSharedPreferences("i-pillPreferences",
				 Context.MODE_MULTI_PROCESS);
		 Log.v("all preferences", preferences.getAll().toString());

		 // A missing product yields an empty string, which takes the final branch below; missing
		 // counts read as 0.
		 producto = preferences.getString("product", "");
		 pillsActivas = preferences.getInt("activas", 0);
		 pillsPlacebo = preferences.getInt("placebo", 0);

		 final ImageView femelleBanner = (ImageView) findViewById(R.id.femelle_banner);
		 final ImageView femelle20Banner = (ImageView) findViewById(R.id.femelle20_banner);
		 final ImageView genericoBanner = (ImageView) findViewById(R.id.generico_banner);
		 final ImageButton femelleFarmacenterButton = (ImageButton) findViewById(R.id.femelle_farmacenter_button);
		final ImageButton genericoFarmacenterButton = (ImageButton) findViewById(R.id.generico_farmacenter_button);
		 final LinearLayout header = (LinearLayout) findViewById(R.id.header);

		 // The two named products have fixed packs, 21 active plus 7 placebo and 24 active plus 4
		 // placebo; any other name takes its counts from the stored activas and placebo values.
		 if (producto.equals("Femelle Fol")) {
			 pillImage = R.drawable.pill;
			 pillImageTaken = R.drawable.pill_taken;
			 placeboImage = R.drawable.placebo_pill;
			 placeboImageTaken = R.drawable.placebo_pill_taken;

			 pillsQuantity = 21;
			 placeboQuantity = 7;

			 femelleBanner.setVisibility(View.VISIBLE);
			 femelle20Banner.setVisibility(View.GONE);
			 genericoBanner.setVisibility(View.GONE);
			 femelleFarmacenterButton.setVisibility(View.VISIBLE);
			genericoFarmacenterButton.setVisibility(View.GONE);
		 } else if (producto.equals("Femelle 20 Fol")) {
			 pillImage = R.drawable.femelle20_pill;
			 pillImageTaken = R.drawable.pill_taken;
			 placeboImage = R.drawable.femelle20_placebo;
			 placeboImageTaken = R.drawable.femelle20_placebo_taken;

			 pillsQuantity = 24;
			 placeboQuantity = 4;

			 femelleBanner.setVisibility(View.GONE);
			 femelle20Banner.setVisibility(View.VISIBLE);
			 genericoBanner.setVisibility(View.GONE);
			 femelleFarmacenterButton.setVisibility(View.VISIBLE);
			genericoFarmacenterButton.setVisibility(View.GONE);
		 } else {
			 femelleBanner.setVisibility(View.GONE);
			 femelle20Banner.setVisibility(View.GONE);
			 genericoBanner.setVisibility(View.VISIBLE);
			 femelleFarmacenterButton.setVisibility(View.GONE);
			 genericoFarmacenterButton.setVisibility(View.VISIBLE);

			 RelativeLayout dashboardBackground = (RelativeLayout) findViewById(R.id.dashboard_background);
			 dashboardBackground.setBackgroundResource(R.drawable.generico_dashboard_background);

			 RelativeLayout blisterBackground = (RelativeLayout) findViewById(R.id.blister_background);

			 // A 28-active pack gets its own background; otherwise the blister background changes
			 // only when placebos exist.
			 if(pillsActivas == 28) {
				 blisterBackground.setBackgroundResource(R.drawable.generico_full_28);
			 } else {
				 if (pillsPlacebo > 0) {
					 blisterBackground.setBackgroundResource(R.drawable.generico_blister_background);
				 }
			 }

			 // With 28 active pills pillsQuantity becomes 28, so ImageAdapter still shows 21 and
			 // placeboAdapter shows tags 22 to 28 through its regular-pill branch, since none
			 // exceed pillsQuantity.
			 pillsQuantity = pillsActivas;
			 placeboQuantity = pillsPlacebo;

			 pillImage = R.drawable.generico_pill;
			 pillImageTaken = R.drawable.pill_taken;
			 // A 4-placebo pack reuses the second named product's placebo drawables.
			 if(placeboQuantity == 4) {
				 placeboImage = R.drawable.femelle20_placebo;
				 placeboImageTaken = R.drawable.femelle20_placebo_taken;
			 } else {
				 placeboImage = R.drawable.placebo_pill;
				 placeboImageTaken = R.drawable.placebo_pill_taken;
			 }

		 }


		 Display display = getWindowManager().getDefaultDisplay();
		 Point size = new Point();
		 display.getSize(size);
		 int width = size.x;
		 int height = size.y;



		 // Screens taller than 800 pixels get larger pills; 24-active packs use a taller placebo
		 // shape and a placebo top margin.
		 if (height > 800) {
			 if(producto.equals("Femelle 20 Fol") || pillsActivas == 24) {
				 placeboPillWidth = 95;
				 placeboPillHeight = 135;
				 pillHeigh = 111;
				 pillWidth = 111;
				 placeboVerticalSpacing = 70;
				 regularVerticalSpacing = 11;
				 placeboTopMargin = 105;
			 } else {
				 placeboPillWidth = 135;
				 placeboPillHeight = 95;
				 pillHeigh = 115;
				 pillWidth = 115;
				 regularVerticalSpacing = 27;
				 placeboVerticalSpacing = 47;
			 }
		 } else {
			 // Short screens narrow the header padding and both spacers to 9 pixels.
			 header.setPadding(9, 0, 0, 0);
			 Space space1 = (Space) findViewById(R.id.space1);
			 android.widget.LinearLayout.LayoutParams spaceParams = new LinearLayout.LayoutParams(9,
					 LinearLayout.LayoutParams.MATCH_PARENT);
			 space1.setLayoutParams(spaceParams);

			 Space space2 = (Space) findViewById(R.id.space2);
			 spaceParams = new LinearLayout.LayoutParams(9, LinearLayout.LayoutParams.MATCH_PARENT);
			 space2.setLayoutParams(spaceParams);
			 if(producto.equals("Femelle 20 Fol") || pillsActivas == 24) {
				 placeboPillWidth = 65;
				 placeboPillHeight = 100;
				 pillHeigh = 71;
				 pillWidth = 71;
				 regularVerticalSpacing = 10;
				 placeboVerticalSpacing = 40;
				 // placeboTopMargin is set only for 24-active layouts; elsewhere it stays 0 and
				 // adds no padding in onResume.
				 placeboTopMargin = 60 + 5;
			 } else {
				 placeboPillWidth = 100;
				 placeboPillHeight = 65;
				 pillHeigh = 75;
				 pillWidth = 75;
				 regularVerticalSpacing = 19;
				 placeboVerticalSpacing = 28;
			 }
		 }
		 // Taller screens add 35 pixels on top of either tier; example: 24 active at height 1920
		 // gives pills 146 wide and a placebo margin of 105 + 45 = 150.
		 if (height > 1280) {
			 placeboPillWidth += 35;
			 placeboPillHeight += 35;
			 pillHeigh += 35;
			 pillWidth += 35;
			 placeboVerticalSpacing += 35;
			 regularVerticalSpacing += 35;
			 if(placeboTopMargin > 0) {
				 placeboTopMargin += 45;
			 }
		 }

		 // Applied after the height tiers, so on wide screens the 50-pixel padding replaces the
		 // 9-pixel values set above.
		 if (width > 2000) {
			 header.setPadding(50, 0, 0, 0);
			 Space space1 = (Space) findViewById(R.id.space1);
			 android.widget.LinearLayout.LayoutParams spaceParams = new LinearLayout.LayoutParams(50,
					 LinearLayout.LayoutParams.MATCH_PARENT);
			 space1.setLayoutParams(spaceParams);

			 Space space2 = (Space) findViewById(R.id.space2);
			 spaceParams = new LinearLayout.LayoutParams(50, LinearLayout.LayoutParams.MATCH_PARENT);
			 space2.setLayoutParams(spaceParams);
		 }
	 }










	 @Override
	 public boolean onCreateOptionsMenu(Menu menu) {
		 getMenuInflater().inflate(R.menu.dashboard, menu);
		 return true;
	 }

	 @Override
	 public boolean onOptionsItemSelected(MenuItem item) {
		 int id = item.getItemId();
		 // The settings item is consumed here without further action.
		 if(id == R.id.action_settings) {
			 return true;
		 }
		 return super.onOptionsItemSelected(item);
	 }

	 /**
	  * Adapter for the second grid: tags continue after the active pills from globalPosition, and
	  * taps and long presses update the same preference keys that ImageAdapter uses.
	  */
	 public class placeboAdapter extends BaseAdapter {
		 private Context mContext;

		 public placeboAdapter(Context context) {
			 mContext = context;
		 }

		 /**
		  * A 28-active pack always shows 7 cells here, even when no placebos are stored.
		  */
		 public int getCount() {
			 int placeboInternalQuantity = placeboQuantity;
			 if(pillsActivas == 28) {
				 placeboInternalQuantity = 7;
			 }
			 return placeboInternalQuantity;
		 }

		 public Object getItem(int position) {
			 return null;
		 }

		 public long getItemId(int position) {
			 return 0;
		 }

		 @SuppressWarnings("deprecation")
		 public View getView(final int position, View convertView, ViewGroup parent) {
			 Button buttonPla;
			 if(convertView == null) {
				 // if it's not recycled, initialize some attributes
				 buttonPla = new Button(mContext);

				 buttonPla.setPadding(5, 5, 5, 5);
				 // Tags come from the shared counter, one per newly built button, so onResume must
				 // reset globalPosition before attaching this adapter; example: 21 active gives
				 // tags 22 to 28.
				 globalPosition++;
				 int pilltag = globalPosition;

				 buttonPla.setTextColor(getResources().getColor(R.color.grid_button));
				 final int lastPill = preferences.getInt("lastPill", 0);

				 buttonPla.setTag(pilltag);

				 // Tags above pillsQuantity are placebos, drawn at placebo size; lower tags use
				 // regular pill images and sizes.
				 if (pilltag > pillsQuantity) {
					 if (pilltag <= lastPill) {

						 buttonPla.setBackgroundResource(placeboImageTaken);
						 buttonPla.setText("");
					 } else {

						 // Example: lastPill 5 and cantidadTomarHoy 2 make tags 6 and 7 pulse and
						 // count in pillAvailable, while 8 and later are disabled.
						 if (pilltag <= lastPill + cantidadTomarHoy) {
							 final Animation pulsar = AnimationUtils.loadAnimation(getApplicationContext(),
									 R.anim.fade);
							 buttonPla.startAnimation(pulsar);
							 pillAvailable++;
						 } else {
							 buttonPla.setEnabled(false);
							 buttonPla.setTextColor(Color.rgb(0, 0, 0));
						 }

						 buttonPla.setBackgroundResource(placeboImage);
						 buttonPla.setText("" + pilltag);
					 }
					 buttonPla.setLayoutParams(new GridView.LayoutParams(placeboPillWidth,
							 placeboPillHeight));
					 buttonPla.setTextColor(Color.rgb(122, 52, 84));

				 } else {

					 buttonPla.setLayoutParams(new GridView.LayoutParams(pillWidth, pillHeigh));

					 if (pilltag <= lastPill) {

						 buttonPla.setBackgroundResource(pillImageTaken);

						 buttonPla.setText("");
					 } else {
						 if (pilltag <= lastPill + cantidadTomarHoy) {
							 final Animation pulsar = AnimationUtils.loadAnimation(getApplicationContext(),
									 R.anim.fade);
							 buttonPla.startAnimation(pulsar);
							 pillAvailable++;
						 } else {
							 buttonPla.setEnabled(false);
							 buttonPla.setTextColor(Color.rgb(0, 0, 0));
						 }
						 buttonPla.setBackgroundResource(pillImage);
						 buttonPla.setText("" + pilltag);
					 }
				 }
				 buttonPla.setOnClickListener(new View.OnClickListener() {
					 public void onClick(View v) {
						 int pillSelected = (Integer) v.getTag();
						 // Only the pill right after lastPill can be taken; any other tap shows a
						 // toast instead.
						 if(pillSelected == (preferences.getInt("lastPill", 0)) + 1) {
							 checkImage.setVisibility(View.VISIBLE);

							 Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadein_fadeout);

							 anim.setAnimationListener(new Animation.AnimationListener() {
								 public void onAnimationStart(Animation arg0) {

								 }

								 public void onAnimationRepeat(Animation arg0) {

								 }

								 public void onAnimationEnd(Animation arg0) {
									 checkImage.setVisibility(View.INVISIBLE);
								 }
							 });

							 checkImage.startAnimation(anim);

							 if(pillSelected <= pillsQuantity) {
								 v.setBackgroundResource(pillImageTaken);
							 } else {
								 v.setBackgroundResource(placeboImageTaken);
							 }

							 ((Button) v).setText("");
							 // Reaching or passing the last pill of the pack stores lastPill as 0
							 // and clears comprado, so the next cycle starts again at pill 1.
							 if(pillSelected >= pillsQuantity + placeboQuantity) {

								 pillSelected = 0;
								 SharedPreferences.Editor editor = preferences.edit();
								 editor.putInt("comprado", 0);
								 editor.commit();


							 }
							 //asi conseguimos la fecha de hoy
							 Calendar c = Calendar.getInstance();
							 SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
							 String strDate = sdf.format(c.getTime());
							 Log.d("getTime", c.getTime().toString());
							 //guardamos el valor de "lastPillTaken" en una variable
							 String lastPillTaken = preferences.getString("lastPillTaken", strDate);
							 // An absent lastPillTaken defaults to today, so the first pill taken
							 // stores tomorrow's date.
							 Date date = null;

							 try {
								 //guardamos en una variable tipo date este valor
								 date = sdf.parse(lastPillTaken);
							 } catch (ParseException e1) {
								 e1.printStackTrace();
							 }
							 Calendar fechaUltimaPastilla = Calendar.getInstance();
							 fechaUltimaPastilla.setTime(date);
							 // Moving the stored date one day forward lowers the next due count by
							 // one, so a date three days back becomes two days back.
							 fechaUltimaPastilla.add(Calendar.DATE, 1);
							 strDate = sdf.format(fechaUltimaPastilla.getTime());

							 /*
							  * PARA GUARDAR LA FECHA DE LA ULTIMA PASTILLA
							  */
							 SharedPreferences.Editor editor = preferences.edit();
							 editor.putInt("lastPill", pillSelected);
							 editor.putString("lastPillTaken", strDate);

							 editor.commit();

							 int comprarTerminado = preferences.getInt("comprado", 0);
							 // This check comes after the reset above, so the pack's last pill,
							 // now 0, does not open the purchase screen from this grid; only pills
							 // from total-3 to total-1 do.
							 if(pillSelected >= pillsQuantity + placeboQuantity - 3 && comprarTerminado == 0) {
								 Log.v("i-pill cerar", "se deberia cerar las pastilla tomadas");

								 Intent intent = new Intent(getApplicationContext(), Comprar.class);
								 startActivity(intent);

								 overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.fadeout);
							 }
						 } else {
							 Toast.makeText(getApplicationContext(), "Ya tomaste esta pildora", Toast.LENGTH_SHORT)
									 .show();
						 }
					 }
				 });
				 // A long press undoes only the most recent pill: tag equal to lastPill.
				 buttonPla.setOnLongClickListener(new View.OnLongClickListener() {

					 public boolean onLongClick(View v) {

						 int pillSelected = (Integer) v.getTag();
						 int lastPill = preferences.getInt("lastPill", 0);

						 if(pillSelected == lastPill) {
							 if(pillSelected <= pillsQuantity) {
								 v.setBackgroundResource(pillImage);
							 } else {
								 v.setBackgroundResource(placeboImage);
							 }



							 Calendar c = Calendar.getInstance();
							 SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
							 String strDate = sdf.format(c.getTime());

							 String lastPillTaken = preferences.getString("lastPillTaken", strDate);

							 Date date = null;

							 try {
								 date = sdf.parse(lastPillTaken);

							 } catch (ParseException e1) {
								 e1.printStackTrace();
							 }

							 Calendar fechaUltimaPastilla = Calendar.getInstance();

							 fechaUltimaPastilla.setTime(date);
							 // Reverses the tap: the stored date moves back one day and lastPill
							 // drops by one, so lastPill 9 becomes 8.
							 fechaUltimaPastilla.add(Calendar.DATE, -1);
							 strDate = sdf.format(fechaUltimaPastilla.getTime());

							 ((Button) v).setText(""+ pillSelected);
							 SharedPreferences.Editor editor = preferences.edit();
							 editor.putInt("lastPill", pillSelected - 1);
							 editor.putString("lastPillTaken", strDate);

							 editor.commit();
							 return true;
						 }

						 return false;
					 }
				 });
			 } else {

				 // A recycled button keeps the tag and listeners from when it was first built, and
				 // globalPosition is not advanced.
				 buttonPla = (Button) convertView;
			 }
			 buttonPla.setTypeface(getTypeface(mContext, "HelveticaRoundedLTStd-Bd.otf"));
			 return buttonPla;
		 }
	 }

	 /**
	  * Cached across all instances: whichever font name is passed first is loaded once and
	  * returned for every later call, whatever name those calls pass.
	  */
	 static Typeface mFont;
	 public static Typeface getTypeface(Context context, String font){
		 if(mFont == null){
			 mFont = Typeface.createFromAsset(context.getAssets(), font);
		 }
		 return mFont;
	 }

	 /**
	  * Adapter for the active-pill grid, which maps each grid position to a pill number and
	  * handles taps and long presses on those buttons.
	  */
	 public class ImageAdapter extends BaseAdapter {
		 private Context mContext;

		 public ImageAdapter(Context context) {
			 mContext = context;
		 }

		 /**
		  * A 28-active pack shows only 21 cells here; placeboAdapter shows the other 7.
		  */
		 public int getCount() {
			 int pillActivasInternalQuantity = pillsQuantity;
			 if(pillsActivas == 28) {
				 pillActivasInternalQuantity = 21;
			 }
			 return pillActivasInternalQuantity;
		 }

		 public Object getItem(int position) {
			 return null;
		 }

		 public long getItemId(int position) {
			 return 0;
		 }

		 @SuppressWarnings("deprecation")
		public View getView(final int position, View convertView, ViewGroup parent) {
			 Button buttonPla;
			 if(convertView == null) {
				 // if it's not recycled, initialize some attributes
				 buttonPla = new Button(mContext);
				 buttonPla.setPadding(5, 5, 5, 5);

				 buttonPla.setTextColor(getResources().getColor(R.color.grid_button));
				 // pills are numbered down the columns, from the right column to the left one
				 int offset = 0;
				 // position % 3 picks the column and position / 3 the row; example with 21 pills:
				 // position 4 is column 1, row 1, giving 8 + 1 = 9.
				 int colPos = position % 3;
				 int rowPos = position / 3;

				if (colPos == 2) {
					offset += 1;
				 } else if (colPos == 1) {
					 // A column holds 7 pills in 21-pill packs and 8 in 24-pill packs, so the
					 // middle column starts at 8 or 9 and the left at 15 or 17.
					 offset = pillsQuantity == 21 || pillsActivas == 28  ? 8 : 9;
				 } else if (colPos == 0) {
					 offset = pillsQuantity == 21 || pillsActivas == 28  ? 15 : 17;
				 }
				 int pilltag = rowPos + offset;
				 int lastPill = preferences.getInt("lastPill", 0);


				 buttonPla.setTag(pilltag);
				 buttonPla.setLayoutParams(new GridView.LayoutParams(pillWidth, pillHeigh));
				 // Same three states as the placebo grid: taken, due and pulsing, or disabled.
				 if (pilltag <= lastPill) {

					 buttonPla.setBackgroundResource(pillImageTaken);

					 buttonPla.setText("");
				 } else {
					 if (pilltag <= lastPill + cantidadTomarHoy) {
						 final Animation pulsar = AnimationUtils.loadAnimation(getApplicationContext(),
								 R.anim.fade);
						 buttonPla.startAnimation(pulsar);
						 pillAvailable++;
					 } else {
						 buttonPla.setEnabled(false);
						 buttonPla.setTextColor(Color.rgb(0, 0, 0));
					 }


					 buttonPla.setBackgroundResource(pillImage);

					 buttonPla.setText("" + pilltag);
				 }
				 buttonPla.setOnClickListener(new View.OnClickListener() {
					 public void onClick(View v) {
						 int pillSelected = (Integer) v.getTag();
						 int lastPill = preferences.getInt("lastPill", 0);
						Log.v("pill description", "lastPill: " + lastPill + ", tag: " + pillSelected);

						 // A tap counts only when it is the pill right after lastPill, which keeps
						 // pills in order.
						 if(pillSelected == lastPill + 1) {
							 checkImage.setVisibility(View.VISIBLE);

							 Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadein_fadeout);

							 anim.setAnimationListener(new Animation.AnimationListener() {
								 public void onAnimationStart(Animation arg0) {

								 }

								 public void onAnimationRepeat(Animation arg0) {

								 }

								 public void onAnimationEnd(Animation arg0) {
									 checkImage.setVisibility(View.INVISIBLE);
								 }
							 });

							 checkImage.startAnimation(anim);

							 if(pillSelected <= pillsQuantity) {
								 v.setBackgroundResource(pillImageTaken);
							 } else {
								 v.setBackgroundResource(placeboImageTaken);
							 }
							 ((Button) v).setText("");

							 int comprarTerminado = preferences.getInt("comprado", 0);
							 // The purchase screen opens from three pills before the last onward while
							 // "comprado" is 0. With 21 + 7 that means pills 25 to 28.
							 if(pillSelected >= pillsQuantity + placeboQuantity - 3 && comprarTerminado == 0) {
								 Log.v("i-pill cerar", "se deberia cerar las pastilla tomadas");

								 Intent intent = new Intent(getApplicationContext(), Comprar.class);
								 startActivity(intent);

								 overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.fadeout);
							 }

							 // Runs after the purchase check, so here the pack's last pill can
							 // still open the purchase screen before lastPill is stored as 0.
							 if(pillSelected >= pillsQuantity + placeboQuantity) {
								 pillSelected = 0;
								 SharedPreferences.Editor editor = preferences.edit();
								 editor.putInt("comprado", 0);
								 editor.commit();


							 }


							 Calendar c = Calendar.getInstance();
							 SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
							 String strDate = sdf.format(c.getTime());
							 String lastPillTaken = preferences.getString("lastPillTaken", strDate);

							 Date date = null;

							 try {
								 date = sdf.parse(lastPillTaken);
							 } catch (ParseException e1) {
								 e1.printStackTrace();
							 }

							 Calendar fechaUltimaPastilla = Calendar.getInstance();

							 fechaUltimaPastilla.setTime(date);
							 // Each pill taken moves the stored date forward one day; it does not
							 // record the tap time.
							 fechaUltimaPastilla.add(Calendar.DATE, 1);
							 strDate = sdf.format(fechaUltimaPastilla.getTime());

							 /*
							  * PARA GUARDAR LA FECHA DE LA ULTIMA PASTILLA
							  */
							 SharedPreferences.Editor editor = preferences.edit();
							 editor.putInt("lastPill", pillSelected);
							 editor.putString("lastPillTaken", strDate);

							 editor.commit();
						 } else {
							 Toast.makeText(getApplicationContext(), "Ya tomaste esta pildora", Toast.LENGTH_SHORT)
									 .show();
						 }
					 }
				 });
				 buttonPla.setOnLongClickListener(new View.OnLongClickListener() {

					 public boolean onLongClick(View v) {
						 //Comrpobamos que tenga el pilltag correspondiente
						 //sea el ultimo que quiere iniciar
						 int pillSelected = (Integer) v.getTag();
						 int lastPill = preferences.getInt("lastPill", 0);

						 //si es el ultimo el que qieueren iniciar
						 if(pillSelected == lastPill) {
							 if(pillSelected <= pillsQuantity) {
								 v.setBackgroundResource(pillImage);
							 } else {
								 v.setBackgroundResource(placeboImage);
							 }

							 ((Button) v).setText("" + pillSelected);


							 Calendar c = Calendar.getInstance();
							 SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
							 String strDate = sdf.format(c.getTime());
							 //HACEMOS TODO IGUAL QUE EL CLICK NORMAL PERO SOLO RESTANDO UN DIA
							 String lastPillTaken = preferences.getString("lastPillTaken", strDate);



							 Date date = null;

							 try {
								 date = sdf.parse(lastPillTaken);
							 } catch (ParseException e1) {
								 e1.printStackTrace();
							 }

							 Calendar fechaUltimaPastilla = Calendar.getInstance();

							 fechaUltimaPastilla.setTime(date);
							 // Example: lastPill 9 with a stored date N becomes lastPill 8 with
							 // date N minus one day.
							 fechaUltimaPastilla.add(Calendar.DATE, -1);
							 strDate = sdf.format(fechaUltimaPastilla.getTime());

							 Log.d("restar date", "lastpill: " + lastPillTaken + ", restado: " + strDate);

							 SharedPreferences.Editor editor = preferences.edit();
							 editor.putInt("lastPill", pillSelected - 1);

							 editor.putString("lastPillTaken", strDate);
							 editor.commit();
							 return true;

						 }
						 return false;
					 }
				 });
			 } else {

				 buttonPla = (Button) convertView;
			 }

			buttonPla.setTypeface(getTypeface(mContext, "HelveticaRoundedLTStd-Bd.otf"));
			 return buttonPla;
		 }
	 }


	 /**
	  * The map screen opens only when a network is connected or connecting; otherwise a toast
	  * explains that internet is needed.
	  */
	 public void showMap(View v) {
		 if(!isOnline()) {
			 Toast.makeText(getApplicationContext(), "Se necesita Internet para ver el mapa", Toast.LENGTH_LONG).show();
		 } else {
			 Intent intent = new Intent(getApplicationContext(), MapActivity.class);
			 startActivity(intent);

			 overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.fadeout);
		 }

	 }

	 /**
	  * Runs after onCreate and on every return to the screen, so the due count and both grids are
	  * rebuilt from current preferences each time.
	  */
	 @Override
	 protected void onResume() {
		 super.onResume();

		new Alarm().SetAlarm(this);

		 Calendar c = Calendar.getInstance();
		 SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
		 String strDate = sdf.format(c.getTime());

		 // An absent date defaults to today, which gives a due count of 0 below.
		 String lastPillTaken = preferences.getString("lastPillTaken", strDate);
		 Date date = null;

		 try {
			 date = sdf.parse(lastPillTaken);
		 } catch (ParseException e1) {
			 e1.printStackTrace();
		 }
		 // The formatter output still passes through inSpanish, which replaces English weekday
		 // names if they appear.
		 Locale locale = new Locale("es_PY");
		 SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE dd-MM-yyyy", locale);
		 String nextNotification = preferences.getString("nextNotification", "");
		 String lastPillTakenText = dateFormat.format(date);


		 Calendar todayCalendar = Calendar.getInstance();
		 Calendar calendar2 = Calendar.getInstance();
		 calendar2.setTime(date);
		 // The stored date parses to midnight, so dividing by one day truncates; example: a date
		 // two days back, checked at 15:00, gives 2 days plus 15 hours, so 2.
		 long diffMili = todayCalendar.getTimeInMillis() - calendar2.getTimeInMillis();
		 long diffDay = diffMili / (24 * 60 * 60 * 1000L);
		 cantidadTomarHoy = diffDay;
		 Log.d("lastPillTaken", lastPillTaken);
		 Log.d("cantidadTomarHOy", "" + cantidadTomarHoy);

		 // With pills due the toast shows the stored date; otherwise it shows the stored next
		 // alarm text.
		 if (cantidadTomarHoy > 0) {
		 	String text = "El ultimo anticonceptivo que tomaste fue el dia " + inSpanish(lastPillTakenText);
			Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();
		 } else {
			 Toast.makeText(getApplicationContext(), "La alarma esta programada para el dia " + inSpanish(nextNotification),
					 Toast.LENGTH_LONG).show();
		 }

		 final GridView placebo = (GridView) findViewById(R.id.gridviewPlacebo);
		 // A 28-active pack uses regular spacing and no background, since its second grid holds
		 // regular pills.
		 if(pillsActivas == 28) {
			 placeboVerticalSpacing = regularVerticalSpacing;
			 placebo.setBackgroundResource(0);
		 }

		 final GridView gridview = (GridView) findViewById(R.id.gridviewPills);
		 gridview.setAdapter(new ImageAdapter(getApplicationContext()));
		 gridview.setVerticalSpacing(regularVerticalSpacing);



		 // placeboAdapter increments globalPosition before using it, so starting at 21 or
		 // pillsQuantity makes its first tag the next pill number.
		 if(pillsActivas == 28) {
			 globalPosition = 21;
		 } else {
			 globalPosition = pillsQuantity;
		 }

		// With no placebos and not 28 active, the second grid is hidden and the active grid gets
		// the active-only background.
		if(placeboQuantity > 0 || pillsActivas == 28) {
			placebo.setAdapter(new placeboAdapter(getApplicationContext()));
			placebo.setVerticalSpacing(placeboVerticalSpacing);
			placebo.setPadding(0, placeboTopMargin, 0, 0);
		} else {
			placebo.setVisibility(View.GONE);
			gridview.setBackgroundResource(R.drawable.activas_only);
		}
	 }

	 /**
	  * True when the active network is connected or connecting; false when there is no active
	  * network.
	  */
	 public boolean isOnline() {
		 ConnectivityManager cm =
				 (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		 NetworkInfo netInfo = cm.getActiveNetworkInfo();
		 if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			 return true;
		 }
		 return false;
	 }

	 /**
	  * Replaces English weekday names with Spanish ones; text without them comes back unchanged.
	  */
	 public String inSpanish(String text) {

		 text = text.replace("Monday", "Lunes")
				 .replace("Tuesday", "Martes")
				 .replace("Wednesday", "Miércoles")
				 .replace("Thursday", "Jueves")
				 .replace("Friday", "Viernes")
				 .replace("Saturday", "Sábado")
				 .replace("Sunday", "Domingo");


		 return text;
	 }


}
