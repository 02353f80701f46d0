package com.quarito.jozsefcsiza;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

// Starts the app in its host, Robolectric, and prints what its task list shows
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() {
		QuariToActivity activity = Robolectric.buildActivity(QuariToActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		System.out.println(((TextView) activity.findViewById(R.id.meminfotext)).getText());
		for (int i = 0; i < QuariToActivity.appsRelativeLayout.getChildCount(); i++) {
			ViewGroup row = (ViewGroup) QuariToActivity.appsRelativeLayout.getChildAt(i);
			if (row.getTag() == null) continue;
			ViewGroup texts = (ViewGroup) row.getChildAt(1);
			Object ticked = ((ViewGroup) row.getChildAt(2)).getChildAt(0).getTag();
			System.out.println(((TextView) texts.getChildAt(0)).getText() + " | " + ((TextView) texts.getChildAt(1)).getText() + " | " + ("1".equals(ticked) ? "[x]" : "[ ]"));
		}
	}
}
