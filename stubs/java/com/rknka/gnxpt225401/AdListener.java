// Stand-in for the ad SDK's AdListener (com.rknka.gnxpt225401), which no registry serves: the
// callbacks the app implements.
package com.rknka.gnxpt225401;

public interface AdListener {

	void onAdCached(AdConfig.AdType adType);

	void onIntegrationError(String error);

	void onAdError(String error);

	void noAdListener();

	void onAdShowing();

	void onAdClosed();

	void onAdLoadingListener();

	void onAdLoadedListener();

	void onCloseListener();

	void onAdExpandedListner();

	void onAdClickedListener();
}
