/*
 * Rebuilds the app's notification and alarm state whenever this receiver is triggered. It reads
 * the six settings from settings.txt over the same defaults AutoKill uses and maps the interval
 * setting to a position among the minute choices. It optionally posts the ongoing notification,
 * then cancels or reschedules the repeating alarm that fires MyAlarmReceiver. The settings and
 * interval list are rebuilt on every onReceive, so nothing carries over between broadcasts.
 */
package com.quarito.jozsefcsiza;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BootBroadcastReceiver extends BroadcastReceiver{

	int listacursor;
	AlarmManager mgr;
	List<String> settingslist;
	List<String> killineverylist;
    PendingIntent contentIntent;
    Intent autokillintent;
    PendingIntent autokill;
	NotificationManager mNotificationManager;
	Notification notification1;
	Notification notification2;   
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
        mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        settingslist = new ArrayList<String>();
        
		//Basic settings
		settingslist.add("1");
		settingslist.add("30");
		settingslist.add("0");
		settingslist.add("1");
		settingslist.add("1");
		settingslist.add("1");
		
		//Load up the settings file
	    try {
    	    File in = new File(context.getFilesDir()+File.separator+"settings.txt");
    	    try {
    	    	BufferedReader inr = new BufferedReader(new FileReader(in));
    	    	String data;
    	    	int i = 0;
    	    	while((data=inr.readLine()) != null) {
    	    		// Same positional loading as AutoKill.start: non-blank lines fill the slots
    	    		// from index 0 upward.
    	    		if (!data.trim().equals("")) {settingslist.set(i, data); i++;}
    	    	}
    	    	inr.close();
    	    	} catch (IOException e) { } 
    		} catch (Exception e) { }
    	
        killineverylist = new ArrayList<String>();
        killineverylist.add("0");
        killineverylist.add("1");
        killineverylist.add("3");
        killineverylist.add("5");
        killineverylist.add("15");
        killineverylist.add("30");
        killineverylist.add("60");
        killineverylist.add("180");
        killineverylist.add("360");
       
		listacursor = 0;
		
		//Find the proper cursor number
		for (int i=0; i<killineverylist.size(); i++){
			// listacursor becomes the index whose value equals setting 1 as an integer; for "30"
			// that is 5. A value not in the list leaves the cursor at 0, which means manual, and a
			// non-numeric value makes parseInt throw out of onReceive.
			if (Integer.parseInt(killineverylist.get(i))==Integer.parseInt(settingslist.get(1))) listacursor = i;
		}
		
		mNotificationManager = (NotificationManager)context.getSystemService(context.NOTIFICATION_SERVICE);
		
		//Notification1
		if (settingslist.get(5).equals("1") && settingslist.get(0).toString().trim().equals("1")) {
			// Posted only when settings 0 and 5 are both "1"; index 0 is trimmed before the
			// comparison, index 5 is not.
			setMood(context, R.drawable.icon2, "n1");
		}
		killinevery(context);
	}

	/**
	 * Only n1 builds an intent, one that opens QuariToActivity; for any other note the field is
	 * returned as it stands.
	 */
	public PendingIntent makeMoodIntent(Context context, int mood, String note) {
	 	    if (note.equals("n1")) contentIntent = PendingIntent.getActivity(context, 0, new Intent(context, QuariToActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("moodimg",mood), PendingIntent.FLAG_UPDATE_CURRENT);
		return contentIntent;
	}

	/**
	 * Uses the same ids as AutoKill.setMood, so an n1 notification from either class replaces the
	 * one from the other.
	 */
	public void setMood(Context context, int mood, String note) {
		if(note.equals("n1")){
			CharSequence message = context.getText(R.string.app_name);
			notification1 = new Notification(mood, message, System.currentTimeMillis());
			notification1.setLatestEventInfo(context, context.getText(R.string.app_name), "Touch to see running apps...", makeMoodIntent(context, mood, "n1"));
			notification1.flags = Notification.FLAG_ONGOING_EVENT;
			mNotificationManager.notify(R.layout.status_bar, notification1);
		}
		
		if(note.equals("n2")) {
			notification2 = new Notification(mood, "Task killer report", System.currentTimeMillis());
			notification2.setLatestEventInfo(context, "Task killer report", "Click to see the killed apps...", makeMoodIntent(context, mood, "n2"));
			notification2.flags = Notification.FLAG_ONLY_ALERT_ONCE;
			if (settingslist.get(3).equals("1")) {
				notification2.sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				notification2.defaults = Notification.DEFAULT_SOUND;
			}
			if (settingslist.get(4).equals("1")) {
				notification2.defaults = Notification.DEFAULT_VIBRATE;
			}
			mNotificationManager.notify(R.layout.notifications, notification2);
		}
	}
	
    /**
     * Both branches first cancel any pending alarm. getBroadcast with request code 0 and the same
     * MyAlarmReceiver intent finds the existing PendingIntent, and cancelling both it and the
     * alarm removes the old schedule; any failure there is swallowed.
     */
    public void killinevery(Context context) {
    	
    	//If set to manually, then cancel the alarm
    	if (listacursor==0) {
    		try {
    		    autokillintent = new Intent(context, MyAlarmReceiver.class);
    			autokill = PendingIntent.getBroadcast(context, 0, autokillintent, 0);
    			autokill.cancel();
    			mgr.cancel(autokill);
    		} catch (Exception e) {} 
    	}
    	
    	//If set to something else, then cancel the old alarm and start a new one
    	if (listacursor!=0) {
    		try {
    		    autokillintent = new Intent(context, MyAlarmReceiver.class);
    			autokill = PendingIntent.getBroadcast(context, 0, autokillintent, 0);
    			autokill.cancel();
    			mgr.cancel(autokill);
    		} catch (Exception e) {} 
    		// Converts minutes to milliseconds: for cursor 5, 30 * 60 * 1000 = 1,800,000 ms. The
    		// first alarm fires one interval from now and then repeats at that interval, waking
    		// the device.
    		long mytime = Long.parseLong(killineverylist.get(listacursor))*60*1000;
        	autokillintent = new Intent(context, MyAlarmReceiver.class);
        	// A fresh getBroadcast is needed because the PendingIntent above was cancelled and can
        	// no longer be delivered.
        	autokill = PendingIntent.getBroadcast(context, 0, autokillintent, 0);
        	mgr.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + mytime, mytime, autokill);
    	}
    }	
	
}
