// Stand-in for the Leadbolt ad SDK's AdListener: the callbacks that the app implements.
package com.Leadbolt;

public interface AdListener {
	void onAdLoaded();
	void onAdProgress();
	void onAdCompleted();
	void onAdClosed();
	void onAdFailed();
	void onAdClicked();
}
