package com.obsafen.mycoach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.TabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherStartsMainScreenThenAsksLanguage() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.obsafen.mycoach");
		MyCoachActivity activity = Robolectric.buildActivity(MyCoachActivity.class, launch).setup().get();

		assertNotNull(activity.findViewById(R.id.tVcita));
		TabHost tabs = (TabHost) activity.findViewById(R.id.tabHost);
		assertEquals(3, tabs.getTabWidget().getChildCount());
		assertEquals(1, tabs.getCurrentTab());
		Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
		assertNotNull((SearchView) menu.findItem(R.id.menu_search).getActionView());
		assertEquals(IdiomaActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
