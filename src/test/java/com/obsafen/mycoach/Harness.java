/*
 * Shared setup for the tests: it reroutes HTTP to a local port, runs the quote service on that
 * port on request, seeds the database and preferences from the quotes file, launches the main
 * screen and waits on the main looper. pointAtThisMachine must run first in each setUp, because
 * port is what startQuoteService and MailTest's local listener bind to.
 */
package com.obsafen.mycoach;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import quoteservice.QuoteService;

/** What the tests share: the quote service stand-in, stored quotes, launching and waiting. */
final class Harness {

	/**
	 * A relative path, resolved against the working directory the tests run in.
	 */
	static final String QUOTES = "stubs/quotes.json";
	static int port;
	private static HttpServer server;

	/** Points the app's HTTP at a free port on this machine, with nothing serving it yet. */
	static void pointAtThisMachine() throws Exception {
		stopQuoteService();
		// These fields are static, so values left by an earlier test would otherwise carry into
		// the next one.
		MyCoachActivity.salir = "n";
		MyCoachActivity.modifica = "n";
		// Port 0 lets the system pick a free port; the socket closes right away so that the
		// service or a test can bind the port.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		// With these proxy settings, plain HTTP opened through the platform's URL classes goes to
		// this port, whatever host it names.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	static void startQuoteService() throws Exception {
		server = QuoteService.start(port, Paths.get(QUOTES));
	}

	static void stopQuoteService() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	static JSONObject quote(int id) throws Exception {
		// Ids are 1-based, so quote(1) is array index 0; the file is read again on every call.
		return new JSONArray(new String(Files.readAllBytes(Paths.get(QUOTES)), "UTF-8")).getJSONObject(id - 1);
	}

	/** Stores quotes 1..upTo as the first start leaves them, the language chosen. */
	static Manejadorsql storeQuotes(int upTo, String idioma) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Manejadorsql helper = new Manejadorsql(app);
		for (int id = 1; id <= upTo; id++) {
			JSONObject q = quote(id);
			helper.insertarReg(q.getString("_ID"), q.getString("CITAES"), q.getString("CITAEN"),
					q.getString("AUTOR"), "N", "N", "N", "N");
		}
		prefs().edit()
				.putString("IDIOMA", idioma).putInt("CONTADORONEPLUS", 2).commit();
		return helper;
	}

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE);
	}

	static Intent launcher() {
		return RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.obsafen.mycoach");
	}

	static ActivityController<MyCoachActivity> launch() {
		return Robolectric.buildActivity(MyCoachActivity.class, launcher()).setup();
	}

	/** Runs the main looper until the condition holds, for at most 20 s. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// The deadline is 20 s from now. Each pass idles the looper first, so posted work such as
		// results from background threads has run before the condition is checked.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			// Fails the test once the deadline passes instead of looping forever.
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(50);
		}
	}

	static void doubleTap(View view) {
		long t = SystemClock.uptimeMillis();
		// Two taps 100 ms apart, each a down at (50, 50) and an up 10 ms later, well inside the
		// platform's double-tap timeout.
		for (long at : new long[] {t, t + 100}) {
			view.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 50, 50, 0));
			view.dispatchTouchEvent(MotionEvent.obtain(at, at + 10, MotionEvent.ACTION_UP, 50, 50, 0));
		}
	}

	static Intent nextStarted(Activity activity) {
		// Removes the intent it returns, so each call yields the next started intent, or null if
		// none is left.
		return shadowOf(activity).getNextStartedActivity();
	}
}
