/*
 * Builds the main screen's banner area: a full-width container pinned to the bottom of the shared
 * main layout, holding a banner-sized ad view whose unit ID comes from string resources, then
 * requests an ad. The views live in inherited fields, so mainRelativelayout must be set first.
 */
package com.quarito.jozsefcsiza;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class CreateAd extends QuariToActivity {
	Context context;

	public CreateAd(Context context) {
		this.context = context;
	}

	// Puts the banner at the bottom of the main screen, below the list, once
	public void createAd() {
		// Returns early only while the container sits in the current main layout, so a repeated
		// call adds no second banner; if the layout was rebuilt, the old parent differs and a new
		// one is made.
		if (advertiseView != null && advertiseView.getParent() == mainRelativelayout) return;
		advertiseView = new LinearLayout(context);
		RelativeLayout.LayoutParams advertiseparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		advertiseparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mainRelativelayout.addView(advertiseView, advertiseparams);
		advertiseView.setGravity(Gravity.CENTER);
		adView = new AdView(context);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId(context.getString(R.string.ad_unit_id));
		advertiseView.addView(adView);
		adView.loadAd(new AdRequest.Builder().build());
	}
}
