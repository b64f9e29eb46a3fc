/*
 * Robolectric test that launches MyCoachActivity through Harness and checks the first screen: the
 * tVcita view, three tabs with the second selected, a search view in the toolbar menu, and
 * IdiomaActivity as the next activity started.
 */
package com.obsafen.mycoach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.TabHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() throws Exception {
		// Runs before each test, so every launch happens after Harness.pointAtThisMachine.
		Harness.pointAtThisMachine();
	}

	@Test
	public void launcherStartsMainScreenThenAsksLanguage() {
		MyCoachActivity activity = Harness.launch().get();

		assertNotNull(activity.findViewById(R.id.tVcita));
		TabHost tabs = (TabHost) activity.findViewById(R.id.tabHost);
		assertEquals(3, tabs.getTabWidget().getChildCount());
		// Tab indices start at zero, so 1 is the middle of the three tabs.
		assertEquals(1, tabs.getCurrentTab());
		Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
		assertNotNull((SearchView) menu.findItem(R.id.menu_search).getActionView());
		// If no activity was started, getNextStartedActivity yields null and this line throws
		// rather than failing the assertion.
		assertEquals(IdiomaActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
