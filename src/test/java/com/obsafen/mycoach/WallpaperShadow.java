package com.obsafen.mycoach;

import android.app.WallpaperManager;
import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Keeps the wallpaper that the app sets. Robolectric 4.18.1's own WallpaperManager shadow names
 * a class that SDK 35 lacks (android.app.wallpaper.WallpaperDescription) and can't be loaded.
 */
@Implements(WallpaperManager.class)
public class WallpaperShadow {

	/**
	 * Static, so it outlives the manager and test code can read it; reset() sets it back to null.
	 */
	static Bitmap wallpaper;

	@Implementation
	public void setBitmap(Bitmap bitmap) {
		wallpaper = bitmap;
	}

	@Resetter
	public static void reset() {
		wallpaper = null;
	}
}
