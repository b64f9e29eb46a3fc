/*
 * Checks loading quotes from the local quote service, both on a first start and on a later one.
 * firstStart launches on an empty database, which opens the language screen. It then picks the box
 * and OK, and resumes the main screen, which is where the tests expect the download to start. The
 * tests start the service before or after this to cover success and retry. They then wait on the
 * main looper until the main screen finishes or the table fills.
 */
package com.obsafen.mycoach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1 and 2: the quotes come from the quote service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class QuoteServiceTest {

	@Before
	public void setUp() throws Exception {
		Harness.pointAtThisMachine();
	}

	@After
	public void tearDown() {
		// Stops the service so the port is free for the next test.
		Harness.stopQuoteService();
	}

	/** Launches on an empty database, picks Spanish, and comes back from the language screen. */
	private ActivityController<MyCoachActivity> firstStart() {
		ActivityController<MyCoachActivity> main = Harness.launch();
		Intent idioma = Harness.nextStarted(main.get());
		// The main screen is paused and stopped, as if the language screen covered it.
		main.pause().stop();
		IdiomaActivity picker = Robolectric.buildActivity(IdiomaActivity.class, idioma).setup().get();
				picker.findViewById(R.id.checkBoxes).performClick();
		picker.findViewById(R.id.btokchanidiomas).performClick();
		assertTrue(picker.isFinishing());
		return main.restart().start().resume();
	}

	private static long stored(Manejadorsql helper) {
		// The number of rows in mensajes.
		return DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), "mensajes");
	}

	@Test
	public void firstStartStoresEveryQuoteAndComesBackOnQuoteOne() throws Exception {
		Harness.startQuoteService();
		final MyCoachActivity main = firstStart().get();
		// A progress dialog is expected while the download runs.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		Harness.waitFor(() -> main.isFinishing());
		// The test expects 6 rows, every quote the quotes file holds.
		assertEquals(6, stored(new Manejadorsql(main)));

		// The main screen finishes and starts itself again, and the new instance shows quote 1 in
		// Spanish.
		Intent again = Harness.nextStarted(main);
		MyCoachActivity shown = Robolectric.buildActivity(MyCoachActivity.class, again).setup().get();
		assertEquals(Harness.quote(1).getString("CITAES"), ((TextView) shown.findViewById(R.id.tVcita)).getText().toString());
		assertEquals("Robert Collier", ((TextView) shown.findViewById(R.id.tVAutor)).getText().toString());
		assertEquals("1", ((TextView) shown.findViewById(R.id.tVidcita)).getText().toString());
		assertFalse(shown.isFinishing());
		assertEquals("Citas", shown.getString(R.string.citas));
	}

	@Test
	public void firstStartWithServiceDownOffersRetryThatLoads() throws Exception {
		// The service is not started, so nothing listens on the proxy port and the download fails.
		final MyCoachActivity main = firstStart().get();
		Harness.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(main.getString(R.string.descargardatos), ShadowToast.getTextOfLatestToast());
		Dialog retry = ShadowDialog.getLatestDialog();
		assertTrue(retry.isShowing());

		// The service is started only now, so the retry button finds it running.
		Harness.startQuoteService();
		retry.findViewById(R.id.btinternet).performClick();
		Harness.waitFor(() -> main.isFinishing());
		assertEquals(6, stored(new Manejadorsql(main)));
	}

	@Test
	public void laterStartFetchesOnlyNewQuotesAndCountsThem() throws Exception {
		Manejadorsql helper = Harness.storeQuotes(3, "en");
		// All stored quotes are marked seen and VISTASTODAS is set, so the launch fetches only the
		// quotes not yet stored.
		helper.getWritableDatabase().execSQL("UPDATE mensajes SET vista='S'");
		Harness.prefs().edit().putString("VISTASTODAS", "S").commit();
		Harness.startQuoteService();

		final MyCoachActivity main = Harness.launch().get();
		Harness.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
		// Quotes 4 to 6 are new, so the message counts 3.
		assertEquals("3 " + main.getString(R.string.cnew), message.getText().toString());
		// The row count is polled because rows may land after the dialog appears.
		Harness.waitFor(() -> stored(helper) == 6);
		assertEquals(3, Harness.prefs().getInt("CMAXCITA", 0));
	}
}
