/*
 * Lets the user pick Spanish or English for the app, with the saved choice ticked when the dialog
 * opens and the OK button as the only way to close it. onCreate reads IDIOMA from the PREFERENCES
 * store into the static idioma2, defaulting to English, and the click and checked-change listeners
 * keep one box ticked at a time. On OK the activity probes the mensajes table, switches the
 * default locale and the resource configuration, saves IDIOMA, and raises the static flags
 * modifica and salir on MyCoachActivity.
 */
package com.obsafen.mycoach;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

import java.util.Locale;

public class IdiomaActivity extends Activity implements OnClickListener,
		OnCheckedChangeListener {

	CheckBox espanol, ingles;
	Button btokchanidiomas;
	static String idioma2;
	public static SharedPreferences settings2;

	@Override
	@SuppressWarnings("deprecation")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before the content view is set, so this runs first;
		// with outside touches disabled below, the dialog cannot be dismissed by tapping around
		// it.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
		// setFinishOnTouchOutside exists from Honeycomb on, so older devices skip the call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			setFinishOnTouchOutside(false);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.idiomalayout);

		btokchanidiomas = (Button) findViewById(R.id.btokchanidiomas);
		btokchanidiomas.setOnClickListener(this);

		espanol = (CheckBox) findViewById(R.id.checkBoxes);
		ingles = (CheckBox) findViewById(R.id.checkBoxen);
		espanol.setOnCheckedChangeListener(this);
		ingles.setOnCheckedChangeListener(this);
		espanol.setOnClickListener(this);
		ingles.setOnClickListener(this);

		// idioma2 keeps the language saved when the dialog opened; onClick compares the new choice
		// against it to detect a change.
		IdiomaActivity.settings2 = getSharedPreferences("PREFERENCES",
				MODE_PRIVATE);
		IdiomaActivity.idioma2 = IdiomaActivity.settings2.getString("IDIOMA",
				"en");

		// Any stored value other than "es", including an unexpected one, ticks English.
		switch (IdiomaActivity.idioma2) {
		case "es":
			espanol.setChecked(true);
			break;
		case "en":
			ingles.setChecked(true);
			break;
		default:
			ingles.setChecked(true);
			break;
		}
	}

	/**
	 * Left empty so the back key does nothing; OK is the only way out.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.btokchanidiomas) {
			// Inicio de Base de Datos Manejadorsql
			Manejadorsql bd = new Manejadorsql(this);
			// Opening for write creates the schema on first use, so the query below finds the
			// mensajes table even on a fresh install.
			bd.abrir();
			SQLiteDatabase db = bd.getReadableDatabase();
			Cursor c = db.rawQuery(
					"select _ID,citaes,citaen,autor from mensajes where _ID=1",
					null);
			// When no row with id 1 exists, modifica is set to "s" for MyCoachActivity; the cursor
			// and database are closed either way.
			if (c.moveToFirst() == false)
				MyCoachActivity.modifica = "s";
			c.close();
			db.close();
			// Fin de Base de Datos Manejadorsql

			if (ingles.isChecked() == true) {
				// salir is raised only when the language really changes and contadoroneplus is not
				// 1, e.g. saved "es", English chosen and a counter of 0.
				if (MyCoachActivity.contadoroneplus != 1
						&& !IdiomaActivity.idioma2.equals("en"))
					MyCoachActivity.salir = "s";
				// English
				Locale locEnglish = new Locale("en");
				// Setting the default locale and the base context configuration makes later
				// resource lookups use English; views already on screen keep their text.
				Locale.setDefault(locEnglish);
				Configuration configEng = new Configuration();
				configEng.locale = locEnglish;
				getBaseContext().getResources().updateConfiguration(configEng,
						getBaseContext().getResources().getDisplayMetrics());

				SharedPreferences settings = getSharedPreferences(
						"PREFERENCES", MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("IDIOMA", "en");

				// apply writes in the background, so finish below does not wait on disk.
				editor.apply();
			}

			// Mirrors the English branch; if both boxes were ever ticked, this branch runs last
			// and Spanish is what stays saved.
			if (espanol.isChecked() == true) {
				if (MyCoachActivity.contadoroneplus != 1
						&& !IdiomaActivity.idioma2.equals("es"))
					MyCoachActivity.salir = "s";
				// Espanol
				Locale locSpanish = new Locale("es");
				Locale.setDefault(locSpanish);
				Configuration configSpa = new Configuration();
				configSpa.locale = locSpanish;
				getBaseContext().getResources().updateConfiguration(configSpa,
						getBaseContext().getResources().getDisplayMetrics());

				SharedPreferences settings = getSharedPreferences(
						"PREFERENCES", MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("IDIOMA", "es");

				editor.apply();
			}

			finish();
		}

		// The tap has already toggled the box, and the checked-change listener has re-ticked one
		// if both were left empty, so here the tapped language wins and the other is cleared.
		if (view.getId() == R.id.checkBoxes) {
			if (ingles.isChecked() == true) {
				ingles.setChecked(false);
				espanol.setChecked(true);
			} else if (espanol.isChecked() == true) {
				espanol.setChecked(true);
				ingles.setChecked(false);
			}
		}

		// Same rule for English: with Spanish ticked, a tap turns English on, then Spanish is
		// cleared and English stays on.
		if (view.getId() == R.id.checkBoxen) {
			if (espanol.isChecked() == true) {
				espanol.setChecked(false);
				ingles.setChecked(true);
			}
			if (ingles.isChecked() == true) {
				ingles.setChecked(true);
				espanol.setChecked(false);
			}
		}
	}

	/**
	 * Runs on every state change, including changes made from code; e.g. with only Spanish ticked,
	 * a tap unticks it, English is false, so Spanish is ticked again at once.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Keep at least one language selected
		if (ingles.isChecked() == false) {
			espanol.setChecked(true);
		}
		if (espanol.isChecked() == false) {
			ingles.setChecked(true);
		}
	}

}
