/*
 * Runs one pass that finds running apps, stops those not on the user's exclusion file, and can
 * report them in a notification. autokill first calls start, which loads the installed packages,
 * running processes, settings and exclusion list and sizes the static parallel arrays. It then
 * fills appidlist, pidlist and packagenamelist with the matches and walks them until the first -1
 * slot. For each app it stops, it appends a Base64 PNG icon to iconlist and a label to labellist
 * at the same index, and makeMoodIntent hands both lists to ShowKilledApps through the report
 * notification. The lists and arrays are static, so every instance shares the ones from the latest
 * start.
 */
package com.quarito.jozsefcsiza;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AutoKill {
	Context context;
	NotificationManager mNotificationManager;
	ActivityManager activityManager;
	PendingIntent contentIntent;
	List<PackageInfo> packages;
	PackageManager packagemanager;
	List<ActivityManager.RunningAppProcessInfo> processes;
	/**
	 * Parallel arrays with one slot per installed package: appidlist holds an index into packages,
	 * pidlist the matching process id and packagenamelist its process name; -1 and "0" mark empty
	 * slots, and the filled ones are packed from index 0.
	 */
	static int appidlist[];
	static int pidlist[];
	static String packagenamelist[];
	/**
	 * Lines of appsnottokill.txt exactly as read, untrimmed; the kill loop trims each line before
	 * comparing.
	 */
	static List<String> packagenamelistimport;
	/**
	 * iconlist and labellist grow together, one entry per stopped app, so index k of each
	 * describes the same app.
	 */
	static List<String> iconlist;
	static List<String> labellist;
	/**
	 * Settings read by position: index 2 turns the report notification on, 3 its sound and 4 its
	 * vibration; the boot receiver also reads 0, 1 and 5.
	 */
	static List<String> settingslist;
	/**
	 * Interval choices in minutes, where "0" stands for manual; the setting at index 1 is matched
	 * against these values.
	 */
	static List<String> killineverylist;
	static Notification notification1;
	static Notification notification2; 
	
	public AutoKill(Context context) {
		super();
		this.context = context;
	}

	/**
	 * The system services must be fetched before start, because start queries them, and start must
	 * run before the arrays are touched, because it allocates them. labellist and iconlist are
	 * created afresh on each pass.
	 */
	public void autokill(Context context) {
		mNotificationManager = (NotificationManager)context.getSystemService(context.NOTIFICATION_SERVICE);
		activityManager = (ActivityManager) context.getSystemService(context.ACTIVITY_SERVICE);
		packagemanager = context.getPackageManager();
		packages = packagemanager.getInstalledPackages(0);
		processes = activityManager.getRunningAppProcesses();
		// start re-reads packages and processes and allocates the arrays, so the array sizes and
		// the loop bounds below come from the same package list.
		start(context);
		
		for (int i=0;i<packages.size();i++) {
			appidlist[i]=-1;
			pidlist[i]=-1;
			packagenamelist[i]="0";
		}
		
		//Collect the running user apps and the listed system apps
		int j=0;
		// j counts matches, so the filled slots occupy 0 to j-1 with no gaps; the kill loop relies
		// on this when it stops at the first -1.
		for(int i=0;i<packages.size();i++) {
			PackageInfo pi = packages.get(i);
			ApplicationInfo ai;
			try {
				ai = packagemanager.getApplicationInfo(pi.packageName, 0);
				// A package qualifies when it lacks FLAG_SYSTEM, or when its label contains one of
				// the fixed substrings below, which lets some preinstalled apps be stopped too.
				if ((ai.flags&ApplicationInfo.FLAG_SYSTEM) == 0 || packages.get(i).applicationInfo.loadLabel(context.getPackageManager()).toString().contains("Clock")||
						packages.get(i).applicationInfo.loadLabel(context.getPackageManager()).toString().contains("Google Play Store")||
						packages.get(i).applicationInfo.loadLabel(context.getPackageManager()).toString().contains("Google Search")||
						packages.get(i).applicationInfo.loadLabel(context.getPackageManager()).toString().contains("Maps")||
						packages.get(i).applicationInfo.loadLabel(context.getPackageManager()).toString().contains("Voice Dialer")||
						packages.get(i).applicationInfo.loadLabel(context.getPackageManager()).toString().contains("Social Hub")||
						packages.get(i).applicationInfo.loadLabel(context.getPackageManager()).toString().contains("Email")||
						packages.get(i).applicationInfo.loadLabel(context.getPackageManager()).toString().contains("Music")||
						packages.get(i).applicationInfo.loadLabel(context.getPackageManager()).toString().contains("Gallery")||
						packages.get(i).applicationInfo.loadLabel(context.getPackageManager()).toString().contains("Calculator")||
						packages.get(i).applicationInfo.loadLabel(context.getPackageManager()).toString().contains("Camera")||
						packages.get(i).applicationInfo.loadLabel(context.getPackageManager()).toString().contains("Gmail")||
						packages.get(i).applicationInfo.loadLabel(context.getPackageManager()).toString().contains("My Files")||
						packages.get(i).applicationInfo.loadLabel(context.getPackageManager()).toString().contains("Videos")||
						packages.get(i).applicationInfo.loadLabel(context.getPackageManager()).toString().contains("Latitude")||
						packages.get(i).applicationInfo.loadLabel(context.getPackageManager()).toString().contains("Navigation")||
						packages.get(i).applicationInfo.loadLabel(context.getPackageManager()).toString().contains("Photo Editor")||
						packages.get(i).applicationInfo.loadLabel(context.getPackageManager()).toString().contains("Diary")||
						packages.get(i).applicationInfo.loadLabel(context.getPackageManager()).toString().contains("Radio")||
						packages.get(i).applicationInfo.loadLabel(context.getPackageManager()).toString().contains("Memo")||
						packages.get(i).applicationInfo.loadLabel(context.getPackageManager()).toString().contains("Translate")||
						packages.get(i).applicationInfo.loadLabel(context.getPackageManager()).toString().contains("Googles")||
						packages.get(i).applicationInfo.loadLabel(context.getPackageManager()).toString().contains("Internet")) {
					// A package counts as running when some process has exactly its
					// applicationInfo.processName. The slot stores i, the position in packages and
					// not a uid, so packages.get(appidlist[k]) recovers the package later.
					for (int ii=0;ii<processes.size();ii++) {
						if (processes.get(ii).processName.equals(packages.get(i).applicationInfo.processName)) {
							appidlist[j]=i; pidlist[j]=processes.get(ii).pid; packagenamelist[j]=packages.get(i).applicationInfo.processName;j++;
						}
					}
				}
			} catch (PackageManager.NameNotFoundException e) {
				// Thrown when the package disappeared after the list was taken; it is only logged,
				// and that package is skipped.
				e.printStackTrace();
			}
		}
		
		//Kill the collected apps that are not excluded
		int i = 0;
		labellist = new ArrayList<String>();
		iconlist = new ArrayList<String>();
		
		// Stops at the first -1, which marks the end of the packed matches; the length test covers
		// the case where every slot is filled.
		while (i<appidlist.length && appidlist[i]!=-1) {
			// Skips the process whose name is exactly this app's package name.
			if (!packagenamelist[i].equals("com.quarito.jozsefcsiza")) {
				boolean talalt=false;
				if (!packagenamelistimport.isEmpty()) {
					// talalt turns true when any trimmed line of the exclusion file equals the
					// process name. An excluded app keeps running and gets no icon or label entry.
					for (int ii=0;ii<packagenamelistimport.size();ii++) {
						if (packagenamelistimport.get(ii).toString().trim().equals(packagenamelist[i])) talalt=true;
					}
				}
				if (talalt==false) {
					try {
						  // The icon is rendered, PNG-encoded (the quality value is ignored for
						  // the lossless PNG format) and stored as a Base64 string so it can
						  // travel in a string-list extra.
						  Bitmap bitmap = iconBitmap(packages.get(appidlist[i]).applicationInfo.loadIcon(packagemanager));
							ByteArrayOutputStream stream = new ByteArrayOutputStream();
							bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
							byte[] image = stream.toByteArray();
							String encodedImage = Base64.encodeToString(image, Base64.DEFAULT);
							iconlist.add(encodedImage);
						  } catch (OutOfMemoryError e) {
								 // On OutOfMemoryError a collection is requested and the encoding
								 // is tried once more. A second failure adds an empty string so
								 // iconlist stays index-aligned with labellist.
								 System.gc();
								 try{
									 Bitmap bitmap = iconBitmap(packages.get(appidlist[i]).applicationInfo.loadIcon(packagemanager));
										ByteArrayOutputStream stream = new ByteArrayOutputStream();
									 bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
									 byte[] image = stream.toByteArray();
									 String encodedImage = Base64.encodeToString(image, Base64.DEFAULT);
							 		 iconlist.add(encodedImage);
								 } catch (OutOfMemoryError e1) {System.gc(); iconlist.add("");}
						  }
					labellist.add(packages.get(appidlist[i]).applicationInfo.loadLabel(context.getPackageManager()).toString());
					
					// Three stopping steps follow, in order: background processes of the package
					// named by the process name, restartPackage on the same name, and then a
					// direct kill of the recorded pid.
					activityManager.killBackgroundProcesses(packagenamelist[i]);
					activityManager.restartPackage(packagenamelist[i]);
					android.os.Process.killProcess(pidlist[i]);
					// Clearing the slot does not end this loop, because i has already passed it.
					// After the pass, the slots that still hold an index are the apps that were
					// skipped.
					appidlist[i]=-1; packagenamelist[i]="0";
				}
			}
			i++;
		}
		// With setting 2 on, the old report is cancelled and a new one is posted, so the
		// notification carries this pass's lists.
		if (settingslist.get(2).equals("1")) {
			removeMood(R.drawable.icon2, "n2");
			setMood(R.drawable.icon2, "n2", context);
		}
	}
	
	//Draws an icon of any kind (adaptive ones too) into a bitmap
	Bitmap iconBitmap(Drawable icon) {
		// Uses the drawable's intrinsic size. Both dimensions must be positive: createBitmap
		// throws IllegalArgumentException for 0 or -1, and the OutOfMemoryError handlers in
		// autokill do not catch that exception.
		Bitmap bitmap = Bitmap.createBitmap(icon.getIntrinsicWidth(), icon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		icon.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
		icon.draw(new Canvas(bitmap));
		return bitmap;
	}
	
	/**
	 * Cancels by the same id that setMood posts under: R.layout.status_bar for n1 and
	 * R.layout.notifications for n2.
	 */
	public void removeMood(int mood, String note) {
		if (note.equals("n1")) mNotificationManager.cancel(R.layout.status_bar);
		if (note.equals("n2")) mNotificationManager.cancel(R.layout.notifications);
	}

	/**
	 * n1 opens QuariToActivity, and FLAG_UPDATE_CURRENT keeps an existing pending intent while
	 * refreshing its extras. n2 opens ShowKilledApps with the current lists, and
	 * FLAG_CANCEL_CURRENT drops the old pending intent so the new lists are delivered. Any other
	 * note returns contentIntent as it already stands.
	 */
	public PendingIntent makeMoodIntent(int mood, String note, Context context) {
		if (note.equals("n1")) contentIntent = PendingIntent.getActivity(context, 0, new Intent(context, QuariToActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("moodimg",mood), PendingIntent.FLAG_UPDATE_CURRENT);	
		if (note.equals("n2")) {
			Bundle b = new Bundle();
			// The casts hold because autokill creates both lists as ArrayList; calling n2 before
			// any autokill pass leaves them null.
			b.putStringArrayList("labellist", (ArrayList<String>) labellist);
			b.putStringArrayList("iconlist", (ArrayList<String>) iconlist);
			Intent intent = new Intent(context, ShowKilledApps.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("moodimg",mood);
			intent.putExtras(b);
			contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		}
	    return contentIntent;
	}

	/**
	 * n1 posts an ongoing entry under R.layout.status_bar, and n2 posts the report under
	 * R.layout.notifications, replacing any earlier report that has the same id.
	 */
	public void setMood(int mood, String note, Context context) {
		if(note.equals("n1")){
			CharSequence message = context.getText(R.string.app_name);
			notification1 = new Notification(mood, message, System.currentTimeMillis());
			notification1.setLatestEventInfo(context, context.getText(R.string.app_name), "Kill background processes...", makeMoodIntent(mood, "n1", context));
			notification1.flags = Notification.FLAG_ONGOING_EVENT;
			mNotificationManager.notify(R.layout.status_bar, notification1);
		}
		
		if(note.equals("n2")) {
			notification2 = new Notification(mood, "Task killer report", System.currentTimeMillis());
			notification2.setLatestEventInfo(context, "Task killer report", "Click to see the killed apps...", makeMoodIntent(mood, "n2", context));
			notification2.flags = Notification.FLAG_ONLY_ALERT_ONCE;
			// Setting 3 turns on the default notification sound and setting 4 turns on vibration.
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
     * Sizes the arrays to the current package count and resets them to the empty markers. It then
     * rebuilds the settings and exclusions from files under getFilesDir, so each call discards
     * what the previous call loaded. packagemanager and activityManager must already be set.
     */
    public void start(Context context) {
    	
        packages = packagemanager.getInstalledPackages(0);
        processes = activityManager.getRunningAppProcesses();
        appidlist = new int[packages.size()];
        pidlist = new int[packages.size()];
        packagenamelist = new String[packages.size()];
        packagenamelistimport = new ArrayList<String>();
        settingslist = new ArrayList<String>();
        
		for (int i=0;i<packages.size();i++) {
			appidlist[i]=-1;
			pidlist[i]=-1;
			packagenamelist[i]="0";
		}
    	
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
    
      //Apps not to kill
        try {
        	// If the file is missing or unreadable, the exclusion list stays empty; every line is
        	// stored, blank ones included.
        	File in = new File(context.getFilesDir()+File.separator+"appsnottokill.txt");
        	try {
        		BufferedReader inr = new BufferedReader(new FileReader(in));
        		String data;
        		while((data=inr.readLine()) != null) {
        			packagenamelistimport.add(data);
        		}
        		inr.close();
            } catch (IOException e) { } 
        } catch (Exception e) { }
        
        //Basic settings
		settingslist.add("1");
		// Defaults in index order. For example, index 1 is "30", an interval of 30 minutes, and
		// index 2 is "0", so no report is posted unless the file turns it on.
		settingslist.add("30");
		settingslist.add("0");
		settingslist.add("1");
		settingslist.add("1");
		settingslist.add("1");
		
		//Load up settings
	    try {
        	File in = new File(context.getFilesDir()+File.separator+"settings.txt");
        	try {
        		BufferedReader inr = new BufferedReader(new FileReader(in));
        		String data;
        		int i = 0;
        		// Non-blank lines overwrite slots from index 0 in order, so a file with the two
        		// lines "1" and "15" changes only the first two settings. A seventh non-blank line
        		// makes set throw IndexOutOfBoundsException; the outer handler catches it, and the
        		// first six values stay applied.
        		while((data=inr.readLine()) != null) {
        			if (!data.trim().equals("")) {settingslist.set(i, data); i++;}
        		}
        		inr.close();
            } catch (IOException e) { } 
	    } catch (Exception e) { }
	        
    }
}
