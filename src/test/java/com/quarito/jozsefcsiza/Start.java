/*
 * Reads the screen through the static helpers of QuariToTaskKillerTest, whose setUp does not run
 * here, so no fake packages or processes are added. Each row prints as label, package and version,
 * and [x] when ticked for killing.
 */
package com.quarito.jozsefcsiza;

import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

// Starts the app in its host, Robolectric, and prints what its task list shows
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() {
		QuariToActivity activity = Robolectric.buildActivity(QuariToActivity.class).setup().get();
		// Lets the posted list loading finish before the screen is read.
		QuariToTaskKillerTest.idle(100);
		System.out.println(((TextView) activity.findViewById(R.id.meminfotext)).getText());
		for (Map.Entry<String, ViewGroup> row : QuariToTaskKillerTest.rows().entrySet()) {
			System.out.println(row.getKey() + " | " + QuariToTaskKillerTest.text(row.getValue(), 1, 1) + " | " + (QuariToTaskKillerTest.ticked(row.getValue()) ? "[x]" : "[ ]"));
		}
	}
}
