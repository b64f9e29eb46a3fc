/*
 * Drives the main screen's navigation drawer and the +1 screen, checking which intent each one
 * starts. setUp stores three quotes and launches the main screen. choose taps one drawer entry and
 * takes the intent that entry started, so entries tested in a row each see only their own intent.
 * The second test also checks that a finished +1 screen can be garbage-collected.
 */
package com.obsafen.mycoach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.support.design.widget.NavigationView;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.ref.WeakReference;

/** Job 15, the drawer, and job 20, the +1 screen. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

	private MyCoachActivity main;

	@Before
	public void setUp() throws Exception {
		Harness.pointAtThisMachine();
		Harness.storeQuotes(3, "en");
		main = Harness.launch().get();
	}

	/**
	 * performIdentifierAction runs the item as a tap would, and nextStarted then removes the
	 * started intent from the queue, giving null when the item started nothing.
	 */
	private Intent choose(int item) {
		((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
		return Harness.nextStarted(main);
	}

	private static String screen(Intent intent) {
		return intent.getComponent().getClassName();
	}

	@Test
	public void eachDrawerItemDoesItsPart() throws Exception {
		assertEquals(OnePlusActivity.class.getName(), screen(choose(R.id.nav_like)));
		// The rate entry opens the store page for the app's own package.
		assertEquals("market://details?id=com.obsafen.mycoach", choose(R.id.nav_rate).getDataString());
		// Sharing goes through a chooser, so the share text sits inside the intent wrapped under
		// EXTRA_INTENT.
		Intent share = choose(R.id.nav_shareapp).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(main.getString(R.string.mcompartir), share.getStringExtra(Intent.EXTRA_TEXT));

		Intent mail = choose(R.id.nav_feedback);
		assertEquals("mailto:sender@mail.example", mail.getDataString());
		assertEquals("MyCoach feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		String body = mail.getStringExtra(Intent.EXTRA_TEXT);
		// The body begins with two lines built from Build, so this check follows whatever values
		// the test device reports.
		assertTrue(body, body.startsWith("Manufacturer: " + Build.MANUFACTURER + "\nModel: " + Build.MODEL));
		assertTrue(body, body.contains("\nApp version: 1 (1.0)\n"));

		assertEquals(SugerirCita.class.getName(), screen(choose(R.id.nav_addcita)));
		assertEquals(SettingActivity.class.getName(), screen(choose(R.id.nav_setting)));
		assertEquals(IdiomaActivity.class.getName(), screen(choose(R.id.nav_changelenguage)));
		// Exit starts nothing; its only visible effect is that the main screen finishes.
		choose(R.id.nav_exit);
		assertTrue(main.isFinishing());
	}

	@Test
	public void plusOneRecordsRateLikeClosesBackStays() throws Exception {
		ActivityController<OnePlusActivity> controller = Robolectric.buildActivity(OnePlusActivity.class).setup();
		OnePlusActivity plus = controller.get();
		((ViewGroup) plus.findViewById(R.id.plus_one_button)).getChildAt(0).performClick();
		Intent opened = shadowOf(plus).getNextStartedActivityForResult().intent;
		assertEquals("https://play.google.com/store/apps/details?id=com.obsafen.mycoach", opened.getDataString());
		// Reading with the default "N" makes a missing key fail just as a wrong value would.
		assertEquals("S", Harness.prefs().getString("RATE", "N"));

		// Back is expected not to close the screen; only the like button does.
		plus.onBackPressed();
		assertFalse(plus.isFinishing());
		plus.findViewById(R.id.btmegusta).performClick();
		assertTrue(plus.isFinishing());

		// Once closed, nothing keeps the screen alive.
		WeakReference<OnePlusActivity> closed = new WeakReference<>(plus);
		// Both the local variable and the controller must be dropped, or either one alone would
		// keep the activity reachable.
		plus = null;
		controller.pause().stop().destroy();
		controller = null;
		// Up to 40 rounds of gc and a 50 ms sleep, about 2 s, ending as soon as the reference
		// clears; anything still holding the activity, such as a static field or a listener, makes
		// the assertion below fail.
		for (int i = 0; i < 40 && closed.get() != null; i++) {
			System.gc();
			Thread.sleep(50);
		}
		assertNull(closed.get());
	}
}
