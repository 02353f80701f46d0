/*
 * Rebuilds the scrolling list of apps, one row per entry of appidlist, and keeps each row's
 * checkbox in step with packagenamelistimport and the appsnottokill.txt file. redrawTasks throws
 * away the previous row container and places each row by absolute top margin. A row is marked
 * unchecked when its package name is in packagenamelistimport and checked otherwise. Listeners
 * attached by playtouchevent toggle the checkbox when a tap is released inside the row, then pass
 * the new state to appclick, which edits the list and rewrites the file; a long press opens the
 * system app details screen instead. All data and view fields come from QuariToActivity, and
 * appidlist and packagenamelist are read at the same index.
 */
package com.quarito.jozsefcsiza;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

/**
 * Keeps the Context used to build views, load the font asset and reach system services; every
 * other field it touches is inherited.
 */
public class RedrawTasks extends QuariToActivity{
	Context context;
	public RedrawTasks(Context context)
	{
		this.context=context;
	}
	public void redrawTasks()
	{
		// Any exception from removing the previous container is ignored, so the redraw still goes
		// ahead.
		try{
			mainScrollView.removeView(appsRelativeLayout);
		}catch (Exception e) { }
		appsRelativeLayout=new RelativeLayout(context);									
		LinearLayout.LayoutParams appsRelativeLayoutPRM=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		mainScrollView.addView(appsRelativeLayout,appsRelativeLayoutPRM);
		int place=0;
		// For example, with height 800 and density 1.5 this gives (int)92.16 - 9 = 83, and with
		// width 480 the width is (int)(480 - 15) = 465.
		gridheight=(int)(height/8.68)-(int)(6.0f*density);
		gridwidth=(int)(width-10.0f*density);
		int shadowLayoutMarginLeft=(int)(5.0f*density);
		int shadowLayoutMarginTop=(int)(4.0f*density);
		Typeface myTypeface=Typeface.createFromAsset(context.getAssets(), font);
		// A -1 entry ends the list before the array's end, and place is the row index shared by
		// appidlist, packagenamelist and the row tag.
		while(place<appidlist.length && appidlist[place]!=-1)
		{
			LinearLayout shadowlayout=new LinearLayout(context);	
			// The strip is added before the row so the row draws over it. With gridwidth 465 and
			// density 1.5 it is 3 + 15 = 18 high and starts 15 above the row's bottom, so only its
			// last 3 pixels show below the row.
			RelativeLayout.LayoutParams shadowlayoutparams=new RelativeLayout.LayoutParams(gridwidth, (int)(2.0f*density)+(gridwidth/30));
			shadowlayoutparams.setMargins(shadowLayoutMarginLeft, gridheight+shadowLayoutMarginTop-(gridwidth/30), -10000, -10000);
			appsRelativeLayout.addView(shadowlayout, shadowlayoutparams);
			shadowlayout.setGravity(Gravity.CENTER);
			shadowlayout.setBackgroundDrawable(shadow_gradient);
			
			
			
		
			LinearLayout alaplayout=new LinearLayout(context);
			RelativeLayout.LayoutParams alaplayoutparams=new RelativeLayout.LayoutParams(gridwidth, gridheight);
			alaplayoutparams.setMargins(shadowLayoutMarginLeft, shadowLayoutMarginTop, -10000, -10000);
			appsRelativeLayout.addView(alaplayout, alaplayoutparams);
			alaplayout.setGravity(Gravity.CENTER);
			alaplayout.setOrientation(LinearLayout.HORIZONTAL);
			alaplayout.setBackgroundDrawable(tasks_gradient);
			// The row index is stored as a string so the listeners and runAppProperties can parse
			// it back with Integer.parseInt.
			alaplayout.setTag(Integer.toString(place));
			
	
			LinearLayout logolayout=new LinearLayout(context);	
			LinearLayout.LayoutParams logolayoutparams=new LinearLayout.LayoutParams((int)(gridheight/1.2), (int)(gridheight/1.2));
			logolayoutparams.gravity=Gravity.CENTER;
			logolayout.setOrientation(LinearLayout.VERTICAL);
			alaplayout.addView(logolayout, logolayoutparams);
			logolayout.setGravity(Gravity.CENTER);
	
			
			
			
			ImageView logo=new ImageView(context);	
			LinearLayout.LayoutParams logoparams=new LinearLayout.LayoutParams((int)(gridheight/1.5), (int)(gridheight/1.5));
			logoparams.gravity=Gravity.CENTER;
			logolayout.addView(logo, logoparams);	
			// If loading the icon runs out of memory, a garbage collection is requested and the
			// load is tried once more; if that also fails, the row is drawn without an icon.
			try{
				logo.setBackgroundDrawable(packages.get(appidlist[place]).applicationInfo.loadIcon(packagemanager));
			}catch (OutOfMemoryError e) { 
				System.gc();
				try{
					logo.setBackgroundDrawable(packages.get(appidlist[place]).applicationInfo.loadIcon(packagemanager));
				}catch (OutOfMemoryError retryError) { 
					System.gc();
				}
			}
			
			
					
			
			// The text column takes whatever width is left after the icon box (gridheight/1.2) and
			// the 25dp checkbox box.
			int leiraslayoutwidth=gridwidth-(int)(gridheight/1.2)-(int)(25.0f*density);
			LinearLayout leiraslayout=new LinearLayout(context);
			LinearLayout.LayoutParams leiraslayoutparams=new LinearLayout.LayoutParams(leiraslayoutwidth, gridheight);
			leiraslayoutparams.gravity=Gravity.CENTER;
			leiraslayout.setOrientation(LinearLayout.VERTICAL);
			alaplayout.addView(leiraslayout, leiraslayoutparams);
			leiraslayout.setGravity(Gravity.CENTER);
			
			TextView appname= new TextView(context);
			LinearLayout.LayoutParams appnameparams=new LinearLayout.LayoutParams(leiraslayoutwidth, LinearLayout.LayoutParams.WRAP_CONTENT);
			leiraslayout.addView(appname, appnameparams);
			appname.setTextAppearance(context, android.R.style.TextAppearance_Small);
			appname.setGravity(Gravity.CENTER);
			appname.setText(packages.get(appidlist[place]).applicationInfo.loadLabel(context.getPackageManager()).toString());
			appname.setTextColor(Color.BLACK);
			// The second line shows the task affinity and version name, for example
			// "com.example.app - Ver:1.2" when both are set.
			String appinfotext=packages.get(appidlist[place]).applicationInfo.taskAffinity+" - Ver:"+packages.get(appidlist[place]).versionName;
			TextView appcomtext=new TextView(context);
			LinearLayout.LayoutParams appcomparams=new LinearLayout.LayoutParams(leiraslayoutwidth, LinearLayout.LayoutParams.WRAP_CONTENT);
			leiraslayout.addView(appcomtext, appcomparams);
			appcomtext.setGravity(Gravity.CENTER);
			appcomtext.setText(appinfotext);
			appcomtext.setTextColor(Color.BLACK);
			appcomtext.setTypeface(myTypeface);
			appcomtext.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			LinearLayout checkboxlayout=new LinearLayout(context);
			LinearLayout.LayoutParams checkboxparams=new LinearLayout.LayoutParams((int)(25.0f*density), (int)(25.0f*density));
			checkboxparams.gravity=Gravity.CENTER;
			checkboxlayout.setOrientation(LinearLayout.VERTICAL);
			alaplayout.addView(checkboxlayout, checkboxparams);
			checkboxlayout.setGravity(Gravity.CENTER);
			ImageView checkbox=new ImageView(context);
			LinearLayout.LayoutParams checkboxparams1=new LinearLayout.LayoutParams((int)(20.0f*density), (int)(20.0f*density));
			checkboxparams1.gravity=Gravity.CENTER;
			checkboxlayout.addView(checkbox, checkboxparams1);
			// Entries are trimmed before they are compared, but packagenamelist[place] is not; a
			// match gives unchecked with tag "0", and no match gives checked with tag "1".
			boolean talalt=false;
			try{
				if(!packagenamelistimport.isEmpty())
				{
		    		for(int ii=0;ii<packagenamelistimport.size();ii++)
		    		{
	    				if(packagenamelistimport.get(ii).toString().trim().equals(packagenamelist[place]))
		    				{
	    					checkbox.setBackgroundResource(R.drawable.unchecked);
	    		    		checkbox.setTag("0");
		    					talalt=true;
		    				}
		    		}
				}
				
				if(!talalt)
	    		{	    			
					checkbox.setBackgroundResource(R.drawable.checked);
	    			checkbox.setTag("1");
	    		}
			}catch (OutOfMemoryError e) { 
				System.gc();
				talalt=false;
				try{
					if(!packagenamelistimport.isEmpty())
					{
			    		for(int ii=0;ii<packagenamelistimport.size();ii++)
			    		{
		    				if(packagenamelistimport.get(ii).toString().trim().equals(packagenamelist[place]))
			    				{
		    					checkbox.setBackgroundResource(R.drawable.unchecked);
		    					checkbox.setTag("0");
			    					talalt=true;
			    				}
			    		}
					}
					
					if(!talalt)
		    		{	    			
						checkbox.setBackgroundResource(R.drawable.checked);
		    			checkbox.setTag("1");
		    		}
				}catch (OutOfMemoryError retryError) { 
					System.gc();
				}
			}
					
			// The checkbox tag set above is the state the touch handler reads and flips.
			playtouchevent(alaplayout,checkbox);
			
			
			place++;
			
			// Each row moves down by its height plus two 4dp gaps, for example 83 + 6*2 = 95 with
			// density 1.5.
			shadowLayoutMarginTop+=gridheight+((int)(4.0f*density))*2;
		}

		
		// An empty 50dp block is placed after the last row, starting 3dp above the running top
		// margin.
		LinearLayout shadowlayout=new LinearLayout(context);	
		RelativeLayout.LayoutParams shadowlayoutparams=new RelativeLayout.LayoutParams(gridwidth, (int)(50.0f*density));
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The block's height drops to zero when getActiveNetworkInfo returns null.
        if(connMgr.getActiveNetworkInfo()==null){shadowlayoutparams.height=0;}
		shadowlayoutparams.setMargins(shadowLayoutMarginLeft, shadowLayoutMarginTop-((int)(3.0f*density)), -10000, -10000);
		appsRelativeLayout.addView(shadowlayout, shadowlayoutparams);
		shadowlayout.setGravity(Gravity.CENTER);
		
		
		meminfoText.setText(memtext);
		
		
		// Layout is requested on the new container and on both ancestors so the rebuilt rows are
		// measured and shown.
		appsRelativeLayout.requestLayout();
		mainScrollView.requestLayout();	
		mainRelativelayout.requestLayout();
		
	}
	/**
	 * Wires one row so that a short tap toggles its checkbox and saves the change, and a long
	 * press opens that app's settings; the shared longclick field tells the two paths apart.
	 */
	private void playtouchevent(final LinearLayout layout, final ImageView imageView)
    {
		layout.setOnTouchListener(new OnTouchListener()
		{
            public boolean onTouch(View v, MotionEvent event) {
        		
            	switch (event.getAction()){
                case MotionEvent.ACTION_DOWN:    
                	// A new touch clears the long-click flag, so only a long press during this
                	// gesture can block the toggle on release.
                	longclick=0;
                    layout.setBackgroundDrawable(null);
                    layout.setBackgroundDrawable(tasks_gradient_touch);
                    break;
                case MotionEvent.ACTION_UP:
	                	// Raw Y is in screen coordinates, so it is compared with the row's
	                	// on-screen top from getLocationOnScreen; releasing outside the row only
	                	// restores the background.
	                	moveY=(int)event.getRawY();              	
	                	int[] loc=new int[2];
	                	v.getLocationOnScreen(loc);
	                	
	                	// Toggle only when released inside the row and not after a long click
	                	if(loc[1]<=moveY && moveY<=loc[1]+v.getHeight() && longclick==0)
	                	{
	                		// Tag "1" (checked) becomes "0" and appclick gets false; otherwise the
	                		// row becomes checked and appclick gets true.
	                		if(imageView.getTag().toString().equals("1")){
	                			imageView.setBackgroundDrawable(null);
	                			imageView.setBackgroundResource(R.drawable.unchecked);
	                			imageView.setTag("0");
	                		appclick(false,Integer.parseInt(layout.getTag().toString()));
	                			
	                		}else{
	                			imageView.setBackgroundDrawable(null);
	                			imageView.setBackgroundResource(R.drawable.checked);
	                			imageView.setTag("1");
	                		appclick(true,Integer.parseInt(layout.getTag().toString()));
	                			
	                		}             		
	                		
	                	}
	                    layout.setBackgroundDrawable(null);
	                    layout.setBackgroundDrawable(tasks_gradient);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    layout.setBackgroundDrawable(null);
                    layout.setBackgroundDrawable(tasks_gradient);
                    break;
                case MotionEvent.ACTION_MOVE:
	                	moveY=(int)event.getRawY();             	
	                	int[] loc1=new int[2];
	                	v.getLocationOnScreen(loc1);
	                	
	                	// Drop the highlight once the finger leaves the row
	                	if(!(loc1[1]<=moveY && moveY<=loc1[1]+v.getHeight()))
	                	{
		                    layout.setBackgroundDrawable(null);
		                    layout.setBackgroundDrawable(tasks_gradient);              		
		                		
		                }
                    break;
                }
        		// Returning false lets the view's own touch handling run, which is what detects
        		// the long press that sets longclick.
        		return false;
            }
        });
		layout.setOnLongClickListener(new OnLongClickListener()
		{
            public boolean onLongClick(View v) {
            	// Setting the flag here makes the ACTION_UP that ends this press skip the toggle.
            	longclick=1;
            	

                v.setBackgroundDrawable(null);
                v.setBackgroundDrawable(tasks_gradient);
        		runAppProperties(Integer.parseInt(v.getTag().toString()));
            	return false;
            }
        });
		layout.setLongClickable(true);
    }
	/**
	 * Opens the system app details screen for the package at the given row index, in a new task.
	 */
	private void runAppProperties(int appLayoutId)
	{
		final Intent i = new Intent();
		i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.setData(Uri.parse("package:" + packagenamelist[appLayoutId]));
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Any failure to start the screen, including when the context is not an Activity, is
		// swallowed.
		try{
		((Activity) context).startActivity(i);

		}catch (Exception e) {
		
			
		}		

	}
	
	/**
	 * Updates packagenamelistimport for the toggled app and rewrites appsnottokill.txt with the
	 * whole list. Unchecking adds the package name unless a trimmed entry already equals it, and
	 * checking removes a matching entry.
	 */
	public void appclick(boolean isChecked,int appID)
	{
		int ii;
		if(!isChecked){
			int notvolt=0;

	    	if(!packagenamelistimport.isEmpty())
			{
	    		for(ii=0;ii<packagenamelistimport.size();ii++)
	    		{
    				if(packagenamelistimport.get(ii).toString().trim().equals(packagenamelist[appID]))
	    				{
	    					notvolt=1;
	    				}
	    		}
			}

	    	if(notvolt==0)
			{
				packagenamelistimport.add(packagenamelist[appID]);
			}
			
		}else{
			// If several entries match, notvolt ends at the last one, so only that one is removed.
			int notvolt=-1;

	    	if(!packagenamelistimport.isEmpty())
			{
	    		for(ii=0;ii<packagenamelistimport.size();ii++)
	    		{
    				if(packagenamelistimport.get(ii).toString().trim().equals(packagenamelist[appID]))
	    				{
	    					notvolt=ii;
	    				}
	    		}
			}

	    	if(notvolt!=-1)
			{
				// notvolt is an int, so the entry is removed by its position.
				packagenamelistimport.remove(notvolt);
			}
			
		}
		
		// Entries are joined with newlines and no trailing newline, so ["a", "b"] is written as
		// "a\nb", and an empty list writes an empty file.
		String dataki="";
		if(!packagenamelistimport.isEmpty())
		{
    		for(ii=0;ii<packagenamelistimport.size();ii++)
    		{
    			if(ii<packagenamelistimport.size()-1)
    			{
    				dataki+=packagenamelistimport.get(ii).toString().trim()+"\n";
    			}else
    			{
    				dataki+=packagenamelistimport.get(ii).toString().trim();
    			}
    		
    		}
		}
		
		FileOutputStream out = null;
		try {
   	        // The file in the app's internal files directory is overwritten completely each time,
   	        // not appended to.
   	        out = new FileOutputStream(new File(context.getFilesDir()+File.separator+"appsnottokill.txt"));
   	        OutputStreamWriter osw = new OutputStreamWriter(out);

   	        osw.write(dataki);
   	        osw.flush();
   	        osw.close();
   	        out.close();

		} catch (Exception e) {
			Toast.makeText(context, "The apps not to kill could not be saved", Toast.LENGTH_SHORT).show();
		} finally {
			// This closes the stream when an exception skipped the close in the try block; after a
			// normal run, closing the already closed stream has no effect.
			try { if (out != null) out.close(); } catch (IOException e) { }
		}
	}
}
