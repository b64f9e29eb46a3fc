/*
 * Exercises the main quote screen on three stored English quotes. Each test launches the screen
 * and acts through buttons, touch gestures, menu items or the settings screen. It lets animations
 * run by advancing the main looper clock. It then checks the views, the preferences, and the
 * mensajes table read back through column.
 */
package com.obsafen.mycoach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Jobs 3 to 6, 14, 16 and 17: the quote screen on stored quotes. */
@RunWith(RobolectricTestRunner.class)
public class QuoteScreenTest {

	private Manejadorsql helper;

	@Before
	public void setUp() throws Exception {
		Harness.pointAtThisMachine();
		helper = Harness.storeQuotes(3, "en");
	}

	private static String text(MyCoachActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/** Lets the slide run until the quote text changes. */
	private static void settle() {
		// 400 ms of looper time covers the slide; the text checks made right after a move rely on
		// it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
	}

	private static void fling(View view, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		// A down, a move halfway, then an up, 20 ms apart at y = 100; fromX smaller than toX makes
		// a left-to-right fling.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 100, 0));
	}

	private String column(String sql) {
		// Only the first column of each row is read.
		Cursor c = helper.getReadableDatabase().rawQuery(sql, null);
		StringBuilder all = new StringBuilder();
		while (c.moveToNext()) {
			all.append(c.getString(0));
		}
		c.close();
		return all.toString();
	}

	@Test
	public void browsingWrapsKeepsPositionAndMarksSeen() throws Exception {
		MyCoachActivity main = Harness.launch().get();
		assertEquals(Harness.quote(1).getString("CITAEN"), text(main, R.id.tVcita));

		main.findViewById(R.id.btadelante).performClick();
		settle();
		assertEquals(Harness.quote(2).getString("CITAEN"), text(main, R.id.tVcita));
		assertEquals("Muhammad Ali", text(main, R.id.tVAutor));
		assertEquals("2", text(main, R.id.tVidcita));

		// Left to right moves forward: 2 goes to 3, and the next fling wraps 3 round to 1.
		fling(main.findViewById(R.id.tVcita), 50, 300);
		settle();
		assertEquals("3", text(main, R.id.tVidcita));
		fling(main.findViewById(R.id.tVcita), 50, 300);
		settle();
		assertEquals("1", text(main, R.id.tVidcita));
		// Right to left moves back, wrapping from 1 to 3.
		fling(main.findViewById(R.id.tVcita), 300, 50);
		settle();
		assertEquals("3", text(main, R.id.tVidcita));
		main.findViewById(R.id.btatras).performClick();
		settle();
		assertEquals("2", text(main, R.id.tVidcita));

		// The saved position is the last quote shown, 2.
		assertEquals(2, Harness.prefs().getInt("CITAACTUAL", 0));
		// All three quotes were shown, so each is marked seen.
		assertEquals("SSS", column("select vista from mensajes order by _ID"));
	}

	@Test
	public void onlyNewModeJumpsToUnseenQuotesThenSaysNoneLeft() throws Exception {
		helper.getWritableDatabase().execSQL("UPDATE mensajes SET vista='N'");
		Harness.prefs().edit().putString("SONLYNEW", "S").commit();
		MyCoachActivity main = Harness.launch().get();

		main.findViewById(R.id.btadelante).performClick();
		settle();
		// With only-new on, forward from 1 goes to 2, the first quote not yet seen.
		assertEquals("2", text(main, R.id.tVidcita));
		main.findViewById(R.id.btatras).performClick();
		settle();
		// Back from 2 skips 1, which is already seen, and wraps round to 3.
		assertEquals("3", text(main, R.id.tVidcita));
		main.findViewById(R.id.btadelante).performClick();
		settle();
		// Now every quote has been seen, so forward shows the toast and stays on 3.
		assertEquals(main.getString(R.string.desmarcar), ShadowToast.getTextOfLatestToast());
		assertEquals("3", text(main, R.id.tVidcita));
	}

	private static ListAdapter list(MyCoachActivity main, int id) {
		return ((ListView) main.findViewById(id)).getAdapter();
	}

	@Test
	public void favouritesMarkedByDoubleTapAndMenuUnmarkedByStarAndSwipe() throws Exception {
		MyCoachActivity main = Harness.launch().get();
		Harness.doubleTap(main.findViewById(R.id.tVcita));
		// One second of looper time lets the double tap be recognised and the star and list
		// update.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.VISIBLE, main.findViewById(R.id.Ivfavoritastar).getVisibility());
		assertEquals(Harness.quote(1).getString("CITAEN"), list(main, R.id.lVFavoritas).getItem(0));

		main.findViewById(R.id.Ivfavoritastar).performClick();
		assertEquals(View.INVISIBLE, main.findViewById(R.id.Ivfavoritastar).getVisibility());
		// Tapping the star removes the quote from the favourites list.
		assertEquals(0, list(main, R.id.lVFavoritas).getCount());

		main.findViewById(R.id.btadelante).performClick();
		settle();
		shadowOf(main).clickMenuItem(R.id.favoritas);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.VISIBLE, main.findViewById(R.id.Ivfavoritastar).getVisibility());
		// The menu marks quote 2, so 2 is the only favourite id.
		assertEquals("2", column("select _ID from mensajes where favorita='S'"));

		((TabHost) main.findViewById(R.id.tabHost)).setCurrentTab(0);
		DynamicListView favourites = (DynamicListView) main.findViewById(R.id.lVFavoritas);
		// dismiss(0) removes the first row as a swipe would; 2 s of looper time let its animation
		// finish before the table is read.
		favourites.dismiss(0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("", column("select _ID from mensajes where favorita='S'"));
		assertEquals(0, favourites.getAdapter().getCount());
	}

	@Test
	public void sharedQuotesAreListedInSharedTab() throws Exception {
		// Sharing as an image writes a file to external storage, so storage must be mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MyCoachActivity main = Harness.launch().get();
		shadowOf(main).clickMenuItem(R.id.compartirtexto);
		main.findViewById(R.id.btadelante).performClick();
		settle();
		shadowOf(main).clickMenuItem(R.id.menu_share);
		// Quote 1 was shared as text and quote 2 as an image, so both are flagged and column joins
		// their ids into "12".
		assertEquals("12", column("select _ID from mensajes where enviada='S' order by _ID"));
		ListAdapter shared = list(main, R.id.lVCompartidas);
		assertEquals(2, shared.getCount());
		// The list keeps sharing order, which puts quote 2 at position 1.
		assertEquals(Harness.quote(2).getString("CITAEN"), shared.getItem(1));
	}

	@Test
	public void quoteActionsOnlyOnQuotesTabAndListItemsOpenQuoteDialog() throws Exception {
		// Quote 2 alone is both favourite and shared, so position 0 in either list is quote 2.
		helper.getWritableDatabase().execSQL("UPDATE mensajes SET favorita='S', enviada='S' WHERE _ID=2");
		MyCoachActivity main = Harness.launch().get();
		TabHost tabs = (TabHost) main.findViewById(R.id.tabHost);
		Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
		FloatingActionButton fab = (FloatingActionButton) main.findViewById(R.id.fab);
		assertTrue(menu.findItem(R.id.compartirtexto).isVisible());
		assertEquals(View.VISIBLE, fab.getVisibility());

		// Tabs 0 and 2 hold the favourites and shared lists; tab 1, checked below, is the quotes
		// tab.
		for (int tab : new int[] {0, 2}) {
			tabs.setCurrentTab(tab);
			shadowOf(Looper.getMainLooper()).idle();
			// The menu is fetched again after each tab change because it may have been rebuilt.
			menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
			assertFalse(menu.findItem(R.id.compartirtexto).isVisible());
			assertFalse(menu.findItem(R.id.favoritas).isVisible());
			assertTrue(menu.findItem(R.id.menu_search).isVisible());
			assertEquals(View.INVISIBLE, fab.getVisibility());

			ListView list = (ListView) main.findViewById(tab == 0 ? R.id.lVFavoritas : R.id.lVCompartidas);
			list.performItemClick(null, 0, 0);
			// The dialog is reached through a static field of the activity.
			Dialog dialog = MyCoachActivity.dialog;
			assertTrue(dialog.isShowing());
			assertEquals(Harness.quote(2).getString("CITAEN"), ((TextView) dialog.findViewById(R.id.tVcitasugges)).getText().toString());
			assertEquals("Muhammad Ali", ((TextView) dialog.findViewById(R.id.tVAutorsugges)).getText().toString());
			dialog.findViewById(R.id.btback).performClick();
			assertFalse(dialog.isShowing());
		}
		tabs.setCurrentTab(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.compartirtexto).isVisible());
		assertEquals(View.VISIBLE, fab.getVisibility());
	}

	@Test
	public void ratingPromptOnEleventhAndTwentySecondStartUnlessRated() throws Exception {
		Harness.startQuoteService();
		SharedPreferences prefs = Harness.prefs();
		// Each launch adds one to the count. From 10 it reaches 11, the +1 screen opens, and the
		// count is then reset to 2.
		prefs.edit().putInt("CONTADORONEPLUS", 10).commit();
		Intent next = Harness.nextStarted(Harness.launch().get());
		assertEquals(OnePlusActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(2, prefs.getInt("CONTADORONEPLUS", 0));

		// From 21 the count reaches 22, which brings the second prompt.
		prefs.edit().putInt("CONTADORONEPLUS", 21).commit();
		next = Harness.nextStarted(Harness.launch().get());
		assertEquals(OnePlusActivity.class.getName(), next.getComponent().getClassName());

		// Once rated, the count goes from 10 to 11 with no prompt, and nothing is started.
		prefs.edit().putInt("CONTADORONEPLUS", 10).putString("RATE", "S").commit();
		assertNull(Harness.nextStarted(Harness.launch().get()));
		assertEquals(11, prefs.getInt("CONTADORONEPLUS", 0));
	}

	/** Opens the settings, checks the boxes as given and presses OK. */
	private static void settings(boolean autor, boolean numero, boolean onlynew) {
		// A freshly built settings screen shows the choices already saved.
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		((CheckBox) setting.findViewById(R.id.cBautor)).setChecked(autor);
		((CheckBox) setting.findViewById(R.id.cBnumero)).setChecked(numero);
		((CheckBox) setting.findViewById(R.id.cBonlynew)).setChecked(onlynew);
		setting.findViewById(R.id.sbtok).performClick();
		assertTrue(setting.isFinishing());
	}

	@Test
	public void settingsShowSavedChoicesAndApplyThemToMainScreen() throws Exception {
		// Only NUMERO is stored, so only that box should come up checked.
		Harness.prefs().edit().putString("NUMERO", "S").commit();
		MyCoachActivity main = Harness.launch().get();
		SettingActivity shown = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertFalse(((CheckBox) shown.findViewById(R.id.cBautor)).isChecked());
		assertTrue(((CheckBox) shown.findViewById(R.id.cBnumero)).isChecked());
		assertFalse(((CheckBox) shown.findViewById(R.id.cBonlynew)).isChecked());

		settings(true, false, true);
		SharedPreferences prefs = Harness.prefs();
		assertEquals("S", prefs.getString("AUTOR", ""));
		assertEquals("N", prefs.getString("NUMERO", ""));
		assertEquals("S", prefs.getString("SONLYNEW", ""));
		// These choices hide both the author and the id on the main screen that is already open,
		// without relaunching it.
		assertEquals(View.INVISIBLE, main.findViewById(R.id.tVAutor).getVisibility());
		assertEquals(View.INVISIBLE, main.findViewById(R.id.tVidcita).getVisibility());
		main.findViewById(R.id.btadelante).performClick();
		settle();
		// Quote 1 was shown at launch, so only-new moves forward to 2.
		assertEquals("2", text(main, R.id.tVidcita));

		// Only turning only-new off brings back the position it was turned on at.
		settings(false, false, true);
		// Only-new was turned on at position 1; the second "on" at position 2 does not move that
		// mark, so turning it off returns to 1.
		settings(false, false, false);
		assertEquals(1, prefs.getInt("CITAACTUAL", 0));
		main.findViewById(R.id.btadelante).performClick();
		settle();
		settings(false, true, false);
		// This time only-new was already off, so the position stays 2; turning numero on shows the
		// id again.
		assertEquals(2, prefs.getInt("CITAACTUAL", 0));
		assertEquals(View.VISIBLE, main.findViewById(R.id.tVidcita).getVisibility());
	}
}
