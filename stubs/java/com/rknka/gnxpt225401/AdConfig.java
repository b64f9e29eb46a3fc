// Stand-in for the ad SDK's AdConfig (com.rknka.gnxpt225401), which no registry serves: it keeps
// the settings the app gives it and shows no ads.
package com.rknka.gnxpt225401;

public class AdConfig {

	public enum AdType {
		smartwall
	}

	static AdListener adListener;

	public static void setAppId(int appId) {
	}

	public static void setApiKey(String apiKey) {
	}

	public static void setAdListener(AdListener listener) {
		adListener = listener;
	}

	public static void setCachingEnabled(boolean cachingEnabled) {
	}

	public static void setPlacementId(int placementId) {
	}
}
