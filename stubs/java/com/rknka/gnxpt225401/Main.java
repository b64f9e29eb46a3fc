// Stand-in for the ad SDK's Main (com.rknka.gnxpt225401), which no registry serves: no ad server
// is reached, so every request tells the listener that there is no ad.
package com.rknka.gnxpt225401;

import android.app.Activity;

public class Main {

	public Main(Activity activity) {
	}

	public void startInterstitialAd(AdConfig.AdType adType) {
		noAd();
	}

	public void start360BannerAd(Activity activity) {
		noAd();
	}

	public void remove360BannerAd(Activity activity) {
	}

	public void showCachedAd(AdConfig.AdType adType) {
		noAd();
	}

	private void noAd() {
		if (AdConfig.adListener != null) {
			AdConfig.adListener.noAdListener();
		}
	}
}
