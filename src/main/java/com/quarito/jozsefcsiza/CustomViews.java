/*
 * Holds a ScrollView subclass whose vertical overscroll distance is raised to a fixed limit scaled
 * by screen density.
 */
package com.quarito.jozsefcsiza;

import android.content.Context;
import android.widget.ScrollView;

public class CustomViews {

	// A ScrollView that lets the list run past its ends and springs back when released
	public static class BounceScrollView extends ScrollView {
		static final int MAX_OVERSCROLL_DP = 100;
		int maxOverscroll;

		public BounceScrollView(Context context) {
			super(context);
			// Converts the dp limit to pixels, so 100 dp at density 2.0 gives 200 px.
			maxOverscroll = (int) (MAX_OVERSCROLL_DP * context.getResources().getDisplayMetrics().density);
			setOverScrollMode(OVER_SCROLL_ALWAYS);
		}

		@Override
		protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
			// Passes every argument through unchanged except the vertical limit, which is replaced
			// by maxOverscroll.
			return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverscroll, isTouchEvent);
		}
	}
}
