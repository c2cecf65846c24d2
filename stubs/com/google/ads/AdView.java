// Stand-in for the AdMob SDK's AdView: a plain "Ad" banner. A click on it stands for the user opening
// the ad: the listener hears onPresentScreen, onLeaveApplication and onDismissScreen, in that order.
package com.google.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class AdView extends TextView implements Ad {
	private AdListener listener;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setText("Ad");
		setGravity(Gravity.CENTER);
		setTextColor(Color.BLACK);
		setBackgroundColor(Color.LTGRAY);
		setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (listener == null) return;
				listener.onPresentScreen(AdView.this);
				listener.onLeaveApplication(AdView.this);
				listener.onDismissScreen(AdView.this);
			}
		});
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	/**
	 * Reports success at once; the AdMob SDK fetches an ad over the network and may report
	 * failure.
	 */
	public void loadAd(AdRequest request) {
		if (listener != null) listener.onReceiveAd(this);
	}
}
