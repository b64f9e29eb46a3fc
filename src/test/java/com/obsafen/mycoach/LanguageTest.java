package com.obsafen.mycoach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Job 18: the language screen switches the app between English and Spanish. */
@RunWith(RobolectricTestRunner.class)
public class LanguageTest {

	@Before
	public void setUp() throws Exception {
		Harness.pointAtThisMachine();
	}

	@Test
	public void spanishChosenBringsMainScreenBackInSpanish() throws Exception {
		Harness.storeQuotes(3, "en");
		ActivityController<MyCoachActivity> main = Harness.launch();
		NavigationView nav = (NavigationView) main.get().findViewById(R.id.nav_view);
		nav.getMenu().performIdentifierAction(R.id.nav_changelenguage, 0);
		Intent idioma = Harness.nextStarted(main.get());
		// Stopping main as another screen would do makes the later restart run its return path.
		main.pause().stop();

		IdiomaActivity picker = Robolectric.buildActivity(IdiomaActivity.class, idioma).setup().get();
		CheckBox es = (CheckBox) picker.findViewById(R.id.checkBoxes);
		CheckBox en = (CheckBox) picker.findViewById(R.id.checkBoxen);
		assertTrue(en.isChecked());
		// A touch outside the picker must not dismiss it.
		picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
		assertFalse(picker.isFinishing());
		// The two boxes exclude each other: checking Spanish clears English.
		es.performClick();
		assertTrue(es.isChecked());
		assertFalse(en.isChecked());
		picker.findViewById(R.id.btokchanidiomas).performClick();

		// On return, main finishes itself and starts a new copy, which shows quote 1 in Spanish.
		main.restart().start().resume();
		assertTrue(main.get().isFinishing());
		MyCoachActivity shown = Robolectric.buildActivity(MyCoachActivity.class, Harness.nextStarted(main.get())).setup().get();
		assertEquals(Harness.quote(1).getString("CITAES"), ((TextView) shown.findViewById(R.id.tVcita)).getText().toString());
		// Resources now resolve in Spanish, so the app's locale changed, not only the quote
		// column.
		assertEquals("Citas", shown.getString(R.string.citas));
	}
}
