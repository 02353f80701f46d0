/*
 * Runs one full AutoKill pass, with a new instance, each time the repeating alarm broadcast
 * arrives.
 */
package com.quarito.jozsefcsiza;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MyAlarmReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		AutoKill autoKill = new AutoKill(context);
		autoKill.autokill(context);
	}
	
}
