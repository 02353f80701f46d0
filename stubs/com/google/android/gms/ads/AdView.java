package com.google.android.gms.ads;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * Stand-in for the Google Mobile Ads banner (an ad service, not rebuilt here):
 * an empty view that shows and loads nothing.
 */
public class AdView extends LinearLayout {

	public AdView(Context context) {
		super(context);
	}

	public void loadAd(AdRequest request) {
	}

	public void resume() {
	}

	public void pause() {
	}

	public void destroy() {
	}
}
