// Stand-in for the Leadbolt ad SDK's AdController: no ad network here, so requests are only logged
// and nothing is shown.
package com.Leadbolt;

import android.content.Context;
import android.util.Log;

public class AdController {
	private final String sectionId;
	private final AdListener listener;

	public AdController(Context context, String sectionId) {
		this(context, sectionId, null);
	}

	public AdController(Context context, String sectionId, AdListener listener) {
		this.sectionId = sectionId;
		this.listener = listener;
	}

	public void setAsynchTask(boolean asynch) {
		Log.i("AdController", "setAsynchTask " + asynch + " " + sectionId);
	}

	public void loadNotification() {
		Log.i("AdController", "loadNotification " + sectionId);
	}

	public void loadIcon() {
		Log.i("AdController", "loadIcon " + sectionId);
	}

	/** No ad network here: the listener hears that the ad failed. */
	public void loadAd() {
		Log.i("AdController", "loadAd " + sectionId);
		if (listener != null) listener.onAdFailed();
	}

	public void destroyAd() {
		Log.i("AdController", "destroyAd " + sectionId);
	}

	/** No ad is on screen, so the back key is never taken. */
	public boolean onBackPressed() {
		return false;
	}
}
