/*
 * Lists running user apps, plus system apps whose labels match a fixed set of names, and lets the
 * user refresh that list or kill those processes. It also keeps an optional status-bar
 * notification and a repeating alarm. Most state lives in static fields shared across the class.
 * onCreate reads settings through initialize first, then after a 100 ms delay calls
 * refreshTaskList, which fills the parallel process arrays that killapps walks. RedrawTasks
 * presents the result after each refresh, while TaskKillerAlert covers the wait with a dialog. The
 * REFRESH and KILL buttons repeat the same sequence, and KILL calls killapps first.
 */
package com.quarito.jozsefcsiza;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;



public class QuariToActivity extends Activity{
	
	//INTERNAL VARIABLES
	static Context context;
	static int width;
	static int height;
	/**
	 * Index into killineverylist of the interval chosen in settingslist entry 1. 0 means no
	 * automatic kill is scheduled.
	 */
	static int listacursor;
	static PackageManager packagemanager;	
	/**
	 * Trimmed lines of appsnottokill.txt. killapps compares them with process names to skip those
	 * processes.
	 */
	static List<String> packagenamelistimport;
	/**
	 * Six string settings, read positionally. Defaults are set in initialize and then overwritten
	 * line by line from settings.txt.
	 */
	static List<String> settingslist;
	static List<PackageInfo> packages; 
	/**
	 * appidlist, pidlist and packagenamelist are parallel arrays sized to the installed-package
	 * count. Matched entries are packed from index 0, and the first appidlist slot still -1 marks
	 * the end of the valid entries.
	 */
	static int[] appidlist;
	static int[] pidlist;
	static String[] packagenamelist;
	static ActivityManager activityManager; 
	static List<ActivityManager.RunningAppProcessInfo> processes;
	static List<String> iconlist;
	static List<String> labellist;
	/**
	 * Selectable auto-kill intervals in minutes, kept as strings. Entry 0 ("0") stands for no
	 * interval.
	 */
	static List<String> killineverylist;
	/**
	 * Free memory in whole mebibytes, recomputed after every refresh or kill.
	 */
	static long availableMemory;
	static int moveY;
	static AlarmManager mgr;
	static PendingIntent autokill;
	static Intent autokillintent;
	static int longclick;
	
	//ADVERTISE
	static LinearLayout advertiseView;
	static AdView adView;
	
	//MENU
	static Dialog menuDialog;
	
	//LAYOUT
	static LinearLayout headerLayout;
	static LinearLayout mainLayout;
	static LinearLayout killLayout;
	static LinearLayout refreshLayout;
	static  CustomViews.BounceScrollView mainScrollView;
	static RelativeLayout appsRelativeLayout;
	static RelativeLayout mainRelativelayout;
	static LinearLayout mainScrollViewLinearLayout;
	static LinearLayout meminfoLayout;
	static TextView meminfoText;
	static String memtext;
	
	//OTHERS
	static int divider_color=Color.rgb(210, 210, 210);
	static GradientDrawable tasks_gradient;
	static GradientDrawable tasks_gradient_touch;
	static GradientDrawable shadow_gradient;
	static GradientDrawable option_touch;
	static float density;
	static String font;
	
	//NOTIFICATIONS
	static NotificationManager mNotificationManager;
    static PendingIntent contentIntent;
    static Display display;
    static Notification notification1;
    static Notification notification2;
    static int gridwidth;
    static int gridheight;

    

    
    
    
	

	/**
	 * Call order matters here: the window flags and the no-title request come before
	 * setContentView, because Android rejects requestWindowFeature once content is set. initialize
	 * must run before refreshTaskList, since the latter reads mgr, listacursor and
	 * killineverylist.
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		context=this;
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,         
	            WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		font="fonts/robotolight.ttf";
		// APP DRAW LAYOUT VARIABLES
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
	    display.getSize(size);
	    width = size.x;
	    height = size.y;
	    density=context.getResources().getDisplayMetrics().density;
	    mainScrollViewLinearLayout=(LinearLayout) findViewById(R.id.mainScrollViewLinearLayout);
		headerLayout=(LinearLayout) findViewById(R.id.headerLayout);
		killLayout=(LinearLayout) findViewById(R.id.killLayout);
		refreshLayout=(LinearLayout) findViewById(R.id.refreshLayout);
		mainRelativelayout=(RelativeLayout) findViewById(R.id.mainRelativeLayout);
		mainLayout=(LinearLayout) findViewById(R.id.mainLayout);
		meminfoLayout=(LinearLayout) findViewById(R.id.meminfoLayout);
		meminfoText=(TextView) findViewById(R.id.meminfotext);
		// APP DRAW LAYOUT
		addScrollViewAndRelativeLayout();
		mainLayout.setBackgroundColor(Color.rgb(230, 230, 230)); 
		headerLayout.setBackgroundColor(Color.rgb(255, 255, 255));
		// Meminfo width is the screen width minus two 40dp margins and 2 px. For example, width
		// 720 and density 2 give 720-(80*2+2)=558 px.
		int w=width-(((int)(40*density)*2)+2);
		LinearLayout.LayoutParams meminfoLayoutparams=new LinearLayout.LayoutParams(w,LinearLayout.LayoutParams.WRAP_CONTENT);
		meminfoLayoutparams.gravity=Gravity.CENTER;
		meminfoLayout.setLayoutParams(meminfoLayoutparams);
		refreshandkilltouch(refreshLayout, "REFRESH");
		refreshandkilltouch(killLayout, "KILL");
		Effects effects=new Effects(context);
	    effects.initialize();
		initialize();
		final TaskKillerAlert al=new TaskKillerAlert(context);
		al.taskKillerPleaseWait();
	    // The heavy package scan runs 100 ms later on the main thread, so the please-wait dialog
	    // can appear first. The dialog is dismissed once the list is redrawn.
	    Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            
            public void run() {
            	refreshTaskList();
        		RedrawTasks rt=new RedrawTasks(context);
        		rt.redrawTasks();
        		CreateAd ca=new CreateAd(context);
        		ca.createAd();
        		al.taskKillerPleaseWaitCancel();
        		
            	
            }
        }, 100);
	    // An ad is requested here right away and again inside the delayed task.
	    CreateAd ca=new CreateAd(context);
	    ca.createAd();
    }// ON_CREATE  
	
	/**
	 * Inserts the bouncing scroll view into its holder layout at full size, with scroll bars and
	 * fading edges turned off.
	 */
	private void addScrollViewAndRelativeLayout() {
	    mainScrollView = new CustomViews.BounceScrollView(context);
	    LinearLayout.LayoutParams LLparams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
		mainScrollViewLinearLayout.addView(mainScrollView, LLparams);
		mainScrollView.setHorizontalFadingEdgeEnabled(false);
		mainScrollView.setHorizontalScrollBarEnabled(false);
		mainScrollView.setVerticalFadingEdgeEnabled(false);
		mainScrollView.setVerticalScrollBarEnabled(false);
		mainScrollView.setWillNotDraw(true);
	  }
	
	/**
	 * Loads the settings and the interval table, works out listacursor, then shows or removes the
	 * ongoing notification according to settingslist entry 0.
	 */
	public void initialize(){
		mgr = (AlarmManager)getSystemService(ALARM_SERVICE);
		settingslist=new ArrayList<String>();
		killineverylist=new ArrayList<String>();
		killineverylist.add("0");
		killineverylist.add("1");
		killineverylist.add("3");
		killineverylist.add("5");
		killineverylist.add("15");
		killineverylist.add("30");
		killineverylist.add("60");
		killineverylist.add("180");
		killineverylist.add("360");
		// 0 - mood config
		// 1 - kill every time config
		// 3 - sound enabled
		// 4 - vibrate enabled
		settingslist.add("1");
		settingslist.add("30");
		settingslist.add("0");
		settingslist.add("1");
		settingslist.add("1");
		settingslist.add("1");
		// Each non-blank line replaces the next default in order, so a file with three lines
		// leaves entries 3 to 5 at their defaults. A missing file ends up in the inner IOException
		// catch and keeps every default.
		try{
			File in=new File(context.getFilesDir() + File.separator + "settings.txt");
			String data;
			int i;
			try {
				BufferedReader inr=new BufferedReader(new FileReader(in));
				i=0;
				while ((data = inr.readLine()) != null) {
					if(!data.trim().equals("")){
						settingslist.set(i, data);
						i++;
					}
				}inr.close();
			} catch (IOException e) {}
		}catch(Exception e){}
			listacursor=0;
			// Matching is numeric, so "030" in the file still selects "30" at index 5. A value not
			// in the table leaves listacursor at 0, which disables the alarm.
			for(int i=0;i<killineverylist.size();i++){
				if(Integer.parseInt(killineverylist.get(i)) == Integer.parseInt(settingslist.get(1))){
					listacursor=i;
				}
			}
			mNotificationManager = (NotificationManager) getSystemService(context.NOTIFICATION_SERVICE);
			// Any value other than "1" or "0" in entry 0 leaves the notification state untouched.
			if(settingslist.get(0).toString().trim().equals("1")){
				setMood(context, R.drawable.icon2,"n1");
			}
			if(settingslist.get(0).toString().trim().equals("0")){
				removeMood(context,R.drawable.icon2,"n1");
			}
			
			
	}
	/**
	 * Rebuilds the kill candidates from scratch: reads the exclusion file, scans installed
	 * packages against running processes, updates the memory text and reschedules the auto-kill
	 * alarm.
	 */
	public void refreshTaskList(){
		packagenamelistimport=new ArrayList<String>();
		try{
			File in=new File(context.getFilesDir() + File.separator + "appsnottokill.txt");
			String data;
			try {
				BufferedReader inr=new BufferedReader(new FileReader(in));
				while ((data = inr.readLine()) != null) {
					packagenamelistimport.add(data);
				}inr.close();
			} catch (IOException e) {}
		}catch(Exception e){}
		packagemanager = context.getPackageManager();
		packages=
				packagemanager.getInstalledPackages(0);
					// Every slot is reset to -1 / "0" so that leftovers from an earlier scan
					// cannot extend the packed list that killapps walks.
					appidlist=new int[packages.size()];
					pidlist=new int[packages.size()];
					packagenamelist=new String[packages.size()];
					for(int i=0;i<packages.size();i++){
						appidlist[i]=-1;
						pidlist[i]=-1;
						packagenamelist[i]="0";
					}
					ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
					activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
					activityManager.getMemoryInfo(mi);
					// Bytes are divided by 1048576 to get MiB. For example, 524288000 bytes
					// becomes 500, shown as "Available Memory: 500M".
					availableMemory = mi.availMem / 1048576L;
					memtext="Available Memory: "+Long.toString(availableMemory)+"M";
					processes=activityManager.getRunningAppProcesses();
					// j counts the packed entries. It advances once for every running process
					// whose name equals the package's process name.
					int j=0;
					ApplicationInfo ai;
					for (int i=0; i<packages.size();i++){
						PackageInfo pi = packages.get(i);
						try { 
							ai = packagemanager.getApplicationInfo(pi.packageName, 0); 
							// A package qualifies if it is not a system app, or if its label
							// contains one of the listed substrings. Any exception for a package
							// skips just that package.
							if(((ai.flags & ApplicationInfo.FLAG_SYSTEM) == 0) || packages.get(i).applicationInfo.loadLabel(context.getPackageManager()).toString().contains("Clock") || packages.get(i).applicationInfo.loadLabel(context.getPackageManager()).toString().contains("Google Play Store") || packages.get(i).applicationInfo.loadLabel(context.getPackageManager()).toString().contains("Google Search")|| packages.get(i).applicationInfo.loadLabel(context.getPackageManager()).toString().contains("Maps")|| packages.get(i).applicationInfo.loadLabel(context.getPackageManager()).toString().contains("Voice Dialer")|| packages.get(i).applicationInfo.loadLabel(context.getPackageManager()).toString().contains("Social Hub")|| packages.get(i).applicationInfo.loadLabel(context.getPackageManager()).toString().contains("Email")|| packages.get(i).applicationInfo.loadLabel(context.getPackageManager()).toString().contains("Music")|| packages.get(i).applicationInfo.loadLabel(context.getPackageManager()).toString().contains("Gallery")|| packages.get(i).applicationInfo.loadLabel(context.getPackageManager()).toString().contains("Calculator")|| packages.get(i).applicationInfo.loadLabel(context.getPackageManager()).toString().contains("Camera")|| packages.get(i).applicationInfo.loadLabel(context.getPackageManager()).toString().contains("Gmail")|| packages.get(i).applicationInfo.loadLabel(context.getPackageManager()).toString().contains("My Files")|| packages.get(i).applicationInfo.loadLabel(context.getPackageManager()).toString().contains("Videos")|| packages.get(i).applicationInfo.loadLabel(context.getPackageManager()).toString().contains("Latitude")|| packages.get(i).applicationInfo.loadLabel(context.getPackageManager()).toString().contains("Navigation")|| packages.get(i).applicationInfo.loadLabel(context.getPackageManager()).toString().contains("Photo Editor")|| packages.get(i).applicationInfo.loadLabel(context.getPackageManager()).toString().contains("Diary")|| packages.get(i).applicationInfo.loadLabel(context.getPackageManager()).toString().contains("Radio")|| packages.get(i).applicationInfo.loadLabel(context.getPackageManager()).toString().contains("Memo")|| packages.get(i).applicationInfo.loadLabel(context.getPackageManager()).toString().contains("Translate")|| packages.get(i).applicationInfo.loadLabel(context.getPackageManager()).toString().contains("Googles")|| packages.get(i).applicationInfo.loadLabel(context.getPackageManager()).toString().contains("Internet")){
							for(int ii=0; ii<processes.size();ii++){
								if(processes.get(ii).processName.equals(packages.get(i).applicationInfo.processName)){
									appidlist[j]=i;
									pidlist[j]=processes.get(ii).pid;
									packagenamelist[j]=packages.get(i).applicationInfo.processName;
									j++;
								}
							}
							}
							} catch (Exception e) {} 
						}
					// Any pending auto-kill broadcast is cancelled first, so a setting of 0 leaves
					// no alarm active.
					try{
						autokillintent = new Intent(context, MyAlarmReceiver.class);
						autokill = PendingIntent.getBroadcast(context, 0, autokillintent, 0);
						autokill.cancel();
						mgr.cancel(autokill);
					}catch (Exception e) {}
					if(listacursor!=0){
					try{
						autokillintent = new Intent(context, MyAlarmReceiver.class);
						autokill = PendingIntent.getBroadcast(context, 0, autokillintent, 0);
						autokill.cancel();
						mgr.cancel(autokill);
					}catch (Exception e) {}
					// Minutes are converted to milliseconds. For example, 30 gives 30*60*1000 =
					// 1,800,000 ms for both the first delay and the repeat period, and the
					// RTC_WAKEUP alarm wakes the device.
					long time=Long.parseLong(killineverylist.get(listacursor))*60*1000;
					autokillintent = new Intent(context, MyAlarmReceiver.class);
					autokill = PendingIntent.getBroadcast(context, 0, autokillintent, 0);
					mgr.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+time,time, autokill);
					}
		}

	/**
	 * Walks the packed entries until the first -1. It kills each process not named in the
	 * exclusion list. This app's own process is cleared from the arrays and remembered, so the
	 * activity finishes only after the loop.
	 */
	public void killapps(){
		boolean talalt;
		int i=0;
		int killmyprocess=0;
		while(i<appidlist.length && appidlist[i]!=-1){
			talalt=false;
			if(!packagenamelistimport.isEmpty()){
				for(int ii=0;ii<packagenamelistimport.size();ii++){
					// An exact match after trimming marks the process as protected. Protected
					// entries keep their array slots.
					if(packagenamelistimport.get(ii).toString().trim().equals(packagenamelist[i])){talalt=true;}
				}
			}
				// this app's own process is not killed here; the activity is finished instead
				if(talalt==false && !packagenamelist[i].equals(getPackageName())){
					activityManager.killBackgroundProcesses(packagenamelist[i]);
					activityManager.restartPackage(packagenamelist[i]);
					// The process is killed by the pid recorded at the last refresh, so a process
					// restarted since then under a new pid is not reached through this call.
					android.os.Process.killProcess(pidlist[i]);
					appidlist[i]=-1;
					packagenamelist[i]="0";
				}
				if(talalt==false && packagenamelist[i].equals(getPackageName())){
					appidlist[i]=-1;
					packagenamelist[i]="0";
					killmyprocess=1;
				}
		i++;
		}
		if(killmyprocess==1){
			finishmyapp();
		}
	}
	/**
	 * Cancels the ongoing notification and then closes this activity. The moodId argument plays no
	 * part in removeMood.
	 */
	public void finishmyapp(){
		removeMood(context,R.layout.status_bar,"n1");
		finish();
	}
	/**
	 * Shared touch handler for the REFRESH and KILL bars, selected by tag. Returning true consumes
	 * every event, which keeps MOVE and UP coming after DOWN.
	 */
	private void refreshandkilltouch(final LinearLayout layout, final String tag){
		layout.setOnTouchListener(new View.OnTouchListener() {
			 
			public boolean onTouch(View v, MotionEvent event) {
				final int action = event.getAction();
				
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					layout.setBackgroundColor(Color.rgb(255, 186, 97));
					break;
				case MotionEvent.ACTION_MOVE: {
					// Only the vertical position is checked: dragging above or below the bar drops
					// the highlight, but sideways drift does not.
					moveY = (int)event.getRawY();
	    			int[] loc=new int[2];
	    			v.getLocationOnScreen(loc);
	    			if(!(loc[1] <= moveY && moveY <= loc[1] + v.getHeight())){layout.setBackgroundColor(Color.TRANSPARENT);}
					break;
				}
				case MotionEvent.ACTION_CANCEL:
					layout.setBackgroundColor(Color.TRANSPARENT);
					break;
				case MotionEvent.ACTION_UP: {
			        		
				        	moveY = (int)event.getRawY();
			    			int[] loc=new int[2];
			    			v.getLocationOnScreen(loc);
			    			// act only when the finger is released over the button
			    			if(loc[1] <= moveY && moveY <= loc[1] + v.getHeight()){
			    				if(tag.equals("REFRESH")){
			    					final TaskKillerAlert al=new TaskKillerAlert(context);
			    					al.taskKillerPleaseWait();
			    				    Handler handler = new Handler();
			    			        // The work is delayed 100 ms so the highlight and please-wait
			    			        // dialog are drawn before the blocking rescan.
			    			        handler.postDelayed(new Runnable() {
			    			            public void run() {
			    			            	layout.setBackgroundColor(Color.TRANSPARENT);
			    		        			refreshTaskList();
			    		        			RedrawTasks rt=new RedrawTasks(context);
			    		                    rt.redrawTasks();
			    		                    al.taskKillerPleaseWaitCancel();
			    		        			ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
			    		        			activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			    		        			activityManager.getMemoryInfo(mi);
			    		        			availableMemory = mi.availMem / 1048576L;
			    		        			memtext="Available Memory: "+Long.toString(availableMemory)+"M";
			    		        			meminfoText.setText(memtext);
			    			            	
			    			            }
			    			        }, 100);
			    					
			    				}	
			    				if(tag.equals("KILL")){
			    					final TaskKillerAlert al=new TaskKillerAlert(context);
			    					al.taskKillerPleaseWait();
			    				    Handler handler = new Handler();
			    			        // Kill comes before refresh, so the redrawn list and memory
			    			        // figure show the state after the processes are killed.
			    			        handler.postDelayed(new Runnable() {
			    			            public void run() {
			    			            	layout.setBackgroundColor(Color.TRANSPARENT);
					    					killapps();
					    					refreshTaskList();
					    					RedrawTasks rt=new RedrawTasks(context);
					                        rt.redrawTasks();
					                        al.taskKillerPleaseWaitCancel();
					                        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
					                        activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
					                        activityManager.getMemoryInfo(mi);
					                        availableMemory = mi.availMem / 1048576L;
					                        memtext="Available Memory: "+Long.toString(availableMemory)+"M";
					                        meminfoText.setText(memtext);
			    			            }
			    			        }, 100);
			    					
			    				}
			    			}
			    			break;
				}
			    }
			    return true;
			    }
			});
	}
	
	/**
	 * Builds the tap action for a notification. "n1" reopens this activity. "n2" opens
	 * ShowKilledApps, passing labellist and iconlist as bundle extras; the casts require both
	 * lists to be ArrayList instances. FLAG_UPDATE_CURRENT replaces the extras of an existing
	 * matching PendingIntent. Any other id returns the previously stored contentIntent.
	 */
	public PendingIntent makeMoodIntent(Context context, int moodId, String id) {
		if(id.equals("n1")){
			contentIntent = PendingIntent.getActivity(
	                context, 0, new Intent(context, QuariToActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("moodimg", moodId), 
	                PendingIntent.FLAG_UPDATE_CURRENT);
		}
		if(id.equals("n2")){
			Bundle b=new Bundle();
			b.putStringArrayList("labellist", (ArrayList<String>)labellist);
			b.putStringArrayList("iconlist", (ArrayList<String>)iconlist);
			Intent intent=new Intent(context, ShowKilledApps.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("moodimg", moodId);
			intent.putExtras(b);
			contentIntent = PendingIntent.getActivity(context, 0, 
					intent, PendingIntent.FLAG_UPDATE_CURRENT);
		}
        return contentIntent;
    }
    /**
     * "n1" posts an ongoing notification under id R.layout.status_bar. "n2" posts the kill report
     * under R.layout.notifications, and settings entries 3 and 4 decide sound and vibration.
     */
    public void setMood(Context context, int moodId, String id) {
		if(id.equals("n1")){	
        CharSequence tickerText = context.getText(R.string.app_name);
        notification1 = new Notification(moodId, tickerText, System.currentTimeMillis());
        notification1.setLatestEventInfo(context, context.getText(R.string.app_name), "Touch to see running apps...", makeMoodIntent(context, moodId, "n1"));
        notification1.flags=Notification.FLAG_ONGOING_EVENT;
        mNotificationManager.notify(R.layout.status_bar, notification1);
		}
		if(id.equals("n2")){
		        notification2 = new Notification(moodId, "Task killer report", System.currentTimeMillis());
		        notification2.setLatestEventInfo(context, "Task killer report", "Click to see the killed apps...", makeMoodIntent(context, moodId, "n2"));
		        notification2.flags=Notification.FLAG_ONLY_ALERT_ONCE;
		        if(settingslist.get(3).equals("1")){notification2.sound= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);notification2.defaults = Notification.DEFAULT_SOUND;}
		        // defaults is assigned rather than combined, so with both settings on only
		        // DEFAULT_VIBRATE remains in defaults, while the explicit sound URI stays set.
		        if(settingslist.get(4).equals("1")){notification2.defaults = Notification.DEFAULT_VIBRATE;}
		        mNotificationManager.notify(R.layout.notifications, notification2);
		}
    }
	
    /**
     * Cancels by the same notification ids setMood uses; moodId does not affect which notification
     * is removed.
     */
    public void removeMood(Context context, int moodId, String id){
		if(id.equals("n1")){
	        mNotificationManager.cancel(R.layout.status_bar);
		}
		if(id.equals("n2")){
			mNotificationManager.cancel(R.layout.notifications);
		}
    }
	
	/**
	 * Back closes the activity and Menu opens the custom menu. Returning true marks every key-up
	 * as handled.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			finish();
		}
		if(keyCode==KeyEvent.KEYCODE_MENU){
			DrawMenu menu=new DrawMenu(context);
			menu.drawMenu();
		}
		return true;
	}

	/**
	 * The ad is resumed, paused and destroyed alongside the activity, and only when adView has
	 * been set.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (adView!= null) {
			adView.resume();
		}
	}
	
	@Override
	  public void onPause() {
	    if (adView!= null) {
	      adView.pause();
	    }
	    super.onPause();
	  }
	
	@Override
	  public void onDestroy() {
	    // Destroy the AdView.
	    if (adView!= null) {
	      adView.destroy();
	    }
	    super.onDestroy();
	  }

}
