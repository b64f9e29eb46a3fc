package com.obsafen.mycoach;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Shadows that implement nothing, so that the real TabHost code runs as on a phone. */
public class RealTabHost {

	/**
	 * Replaces Robolectric's own TabHost shadow with an empty one, so the real framework code
	 * runs. It extends ShadowViewGroup, so ordinary view-group shadowing still applies.
	 */
	@Implements(TabHost.class)
	public static class Host extends ShadowViewGroup {
	}

	/**
	 * No implementation, so every TabSpec call reaches the real class.
	 */
	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}
}
