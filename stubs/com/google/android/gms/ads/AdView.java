package com.google.android.gms.ads;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * Stand-in for the Google Mobile Ads banner (an ad service, not rebuilt here):
 * an empty view that shows and loads nothing, and like the banner it stands for,
 * refuses to load before its size and ad unit ID are set.
 */
public class AdView extends LinearLayout {
	private AdSize adSize;
	private String adUnitId;

	public AdView(Context context) {
		super(context);
	}

	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	/**
	 * Requests nothing, unlike the real banner.
	 */
	public void loadAd(AdRequest request) {
		if (adSize == null || adUnitId == null) throw new IllegalStateException("The ad size and ad unit ID must be set before loadAd is called.");
	}

	public void resume() {
	}

	public void pause() {
	}

	public void destroy() {
	}
}
