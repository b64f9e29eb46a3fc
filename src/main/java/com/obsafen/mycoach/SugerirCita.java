/*
 * Collects a quote and its author, mails them as a suggestion, then mails a thank-you to the
 * device's Google account address. A send tap starts a thread that opens a connection and keeps
 * its HTTP status in internet302, or 0 on failure; a second thread waits for it, sends both mails,
 * and sets 0 if the suggestion mail fails. The UI thread waits for the second thread, then clears
 * the form and thanks the user only when internet302 is non-zero. onCreate also widens the root
 * layout to the display width.
 */
package com.obsafen.mycoach;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Pattern;

public class SugerirCita extends Activity implements OnClickListener {

	EditText eTaddCita, eTAutor;
	int internet302;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);

		setContentView(R.layout.sugerir_cita_layout);

		eTaddCita = (EditText) findViewById(R.id.eTaddCita);
		eTAutor = (EditText) findViewById(R.id.eTAutor);

		Button btaddcita = (Button) findViewById(R.id.btaddcita);
		btaddcita.setOnClickListener(this);

		Button btsugcitacerrar = (Button) findViewById(R.id.btsugcitacerrar);
		btsugcitacerrar.setOnClickListener(this);

		int width, height;

		// Get the view whose size is changed
		View sugerircitaslayout = findViewById(R.id.sugerircitaslayout);

		// Get the device's display metrics.
		DisplayMetrics display = getResources().getDisplayMetrics();
		width = display.widthPixels;
		height = display.heightPixels;

		// Get the display size for older versions
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
			Display defaultDisplay = getWindowManager().getDefaultDisplay();
			width = defaultDisplay.getWidth();
			height = defaultDisplay.getHeight();
		}

		// Get the display size for newer versions
		else {
			Point size = new Point();
			getWindowManager().getDefaultDisplay().getSize(size);
			width = size.x;
			height = size.y;
		}

		// Stretch the layout to the full screen width
		ViewGroup.LayoutParams params = sugerircitaslayout.getLayoutParams();
		params.width = width;
		sugerircitaslayout.setLayoutParams(params);

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		// Stays "NO HAY" when no Google account name looks like an email, and then appears in the
		// subject and as the thank-you recipient.
		String possibleEmail = "NO HAY";
		if (v.getId() == R.id.btsugcitacerrar) {
			finish();
		}

		if (v.getId() == R.id.btaddcita) {

			// Check connectivity in the background
			final Thread comprobar = new Thread(new Runnable() {
				@Override
				public void run() {
					HttpURLConnection urlConnection = null;
					try {
						URL url = new URL("http://www.google.com");
						urlConnection = (HttpURLConnection) url
								.openConnection();
						urlConnection.setConnectTimeout(3000);
						urlConnection.connect();

						// Any status counts as connected, e.g. 200 or a 302 redirect; only an
						// exception leaves 0.
						internet302 = urlConnection.getResponseCode();
					}

					catch (Exception e) {
						internet302 = 0;
					}

					finally {
						if (urlConnection != null) {
							try {
								urlConnection.disconnect();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}

			});
			comprobar.start();

			final String cita = String.valueOf(eTaddCita.getText());
			final String autor = String.valueOf(eTAutor.getText());

			if (!autor.isEmpty() && !cita.isEmpty()) {
				final Pattern emailPattern = Patterns.EMAIL_ADDRESS;

				final Account[] accounts = AccountManager.get(this)
						.getAccountsByType("com.google");
				// When several accounts match, the last one wins.
				for (Account account : accounts) {
					if (emailPattern.matcher(account.name).matches()) {
						possibleEmail = account.name;
					}
				}
				final String finalPossibleEmail = possibleEmail;

				final Thread enviar = new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							// Waiting for the check first means its write to internet302 cannot
							// land after a failed send has set 0, which would hide the failure.
							comprobar.join();
							GMailSender sender = new GMailSender(
									"sender@mail.example", "YOUR_PASSWORD");
							sender.sendMail("Nueva cita sugerida "
									+ finalPossibleEmail, "Autor: " + autor
									+ "\n\nCita: " + cita, "replies@mail.example",
										"sender@mail.example");

						} catch (Exception e) {
							Log.e("SendMail", e.getMessage(), e);
							// A suggestion that was not sent shows as not added and gets no
							// thank-you mail.
							internet302 = 0;
							return;
						}

						// A failure here is only logged and does not change what the user is
						// shown.
						try {
							GMailSender sender = new GMailSender(
									"sender@mail.example", "YOUR_PASSWORD");
							sender.sendMail(getString(R.string.gracias),
									getString(R.string.autorespuesta),
									"replies@mail.example", finalPossibleEmail);

						} catch (Exception e) {
							Log.e("SendMail", e.getMessage(), e);
						}
					}
				});
				enviar.start();

				try {
					// The mails, and the connectivity check before them, are waited for before
					// the result is read.
					enviar.join();
					// The UI thread joined enviar, which had joined the check, so both threads'
					// writes to internet302 are visible here.
					Log.e("SendMail0000", internet302 + "");
					// The fields are cleared only when connectivity was seen and the suggestion
					// was sent.
					if (internet302 != 0) {
						eTAutor.setText("");
						eTaddCita.setText("");
						Toast.makeText(this, getString(R.string.gracias),
								Toast.LENGTH_SHORT).show();
					} else
						Toast.makeText(this, getString(R.string.noagregada),
								Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			else
				Toast.makeText(this, getString(R.string.colocarautor),
						Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
