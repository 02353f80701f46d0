/*
 * Shows, in a window with no title bar, the app labels and Base64-encoded icons passed in through
 * the launching intent's "labellist" and "iconlist" extras. onCreate sizes the content column from
 * the screen width, reads both lists and then calls kirajzol to build the rows. Each row gets
 * playtouchevent, which swaps the row's background drawable as a finger presses on it and slides
 * off it. A touch released on the outer layout, or a Back key release, closes the screen. The two
 * lists are matched by index, so iconlist must hold at least as many entries as labellist.
 */
package com.quarito.jozsefcsiza;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ShowKilledApps extends Activity{
	/**
	 * Last raw screen Y of a touch, written by the row listener on move and up. It is static, so
	 * every row and every instance shares it.
	 */
	static int moveY;
	Display display;
	/**
	 * Static, so it is rewritten by each onCreate.
	 */
	static int screenWidth;
	static int screenHeight;
	LinearLayout headerLayout;
	LinearLayout mainLayout;
	TextView textview;
	static DisplayMetrics displaymetrics;
	ScrollView scrollview;
	/**
	 * Read together in kirajzol, where label i and icon i belong to the same row.
	 */
	static List<String> labellist;
	static List<String> iconlist;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.killedapps);
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		screenWidth = size.x;
		screenHeight = size.y;
		headerLayout = (LinearLayout) findViewById(R.id.killedappsheaderLayout);
		textview = (TextView) findViewById(R.id.killedappsheader);
		textview.setTextColor(Color.BLACK);
		headerLayout.setBackgroundColor(Color.LTGRAY);
		mainLayout = (LinearLayout) findViewById(R.id.linearLayoutkilledappsmain);
		LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Five-sixths of the screen width, built from two integer divisions. On a 1080-pixel-wide
		// screen this is 540 + 360 = 900 pixels.
		layoutparams.width = ((screenWidth/2)+(screenWidth/3));
		scrollview = (ScrollView) findViewById(R.id.scrollViewkilledapps);
		scrollview.setHorizontalFadingEdgeEnabled(false);
		scrollview.setHorizontalScrollBarEnabled(false);
		scrollview.setVerticalFadingEdgeEnabled(false);
		scrollview.setVerticalScrollBarEnabled(false);
		mainLayout.setLayoutParams(layoutparams);
		// A touch released on the outer layout that reaches this listener finishes the activity.
		playtoucheventmain((LinearLayout) ShowKilledApps.this.findViewById(R.id.mainLayoutkilledapps));
		// Stored before kirajzol, which scales every row dimension by its density.
		displaymetrics = getResources().getDisplayMetrics();
		labellist = new ArrayList<String>();
		iconlist = new ArrayList<String>();
		// Both extras must be present as string array lists, because kirajzol reads their sizes
		// and reads their elements by the same index.
		Bundle b = getIntent().getExtras();
		labellist = b.getStringArrayList("labellist");
		iconlist = b.getStringArrayList("iconlist");
		b.clear();
		// Runs only after both lists and displaymetrics are set.
		kirajzol();
	}
	
	// Builds one row per killed app (icon + label), or a single "Nothing to kill" row
	private void kirajzol(){
		// Rows and separators are appended to this container in order.
		LinearLayout layout = (LinearLayout) ShowKilledApps.this.findViewById(R.id.linearLayoutkilledapps);
		// For an empty list, one 45 dp row holds only the text, with no icon and no separator.
		if (labellist.size() == 0){
			LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutparams.gravity=Gravity.LEFT|Gravity.CENTER_VERTICAL;
			// Row height in pixels is 45 dp times density, truncated. At density 2.0 that is 90
			// pixels.
			layoutparams.height=(int) (45 * displaymetrics.density);
			LinearLayout alertLayout = new LinearLayout(ShowKilledApps.this);
			layout.addView(alertLayout,layoutparams);
			alertLayout.setOrientation(LinearLayout.HORIZONTAL);
			alertLayout.setGravity(Gravity.LEFT);
			playtouchevent(alertLayout);
			LinearLayout.LayoutParams layoutparams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutparams2.gravity=Gravity.LEFT|Gravity.CENTER_VERTICAL;
			layoutparams2.rightMargin = (int) (5 * displaymetrics.density);
			layoutparams2.leftMargin = (int) (5 * displaymetrics.density);
			TextView textView = new TextView(ShowKilledApps.this);
			alertLayout.addView(textView,layoutparams2);
			textView.setText("Nothing to kill");
			textView.setTextAppearance(ShowKilledApps.this, android.R.style.TextAppearance_Small);
			textView.setTextColor(Color.BLACK);
			textView.setGravity(Gravity.LEFT);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
			}

		// This branch and the empty case never both run, because the size is either 0 or positive.
		if( labellist.size()>0 ){
			 for (int i=0; i<labellist.size() ; i++){
				LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutparams.gravity=Gravity.LEFT|Gravity.CENTER_VERTICAL;
				layoutparams.height=(int) (45 * displaymetrics.density);
				LinearLayout alertLayout = new LinearLayout(ShowKilledApps.this);
				layout.addView(alertLayout,layoutparams);
				alertLayout.setOrientation(LinearLayout.HORIZONTAL);
				alertLayout.setGravity(Gravity.LEFT);
				playtouchevent(alertLayout);

				LinearLayout.LayoutParams layoutparams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutparams1.gravity=Gravity.CENTER;
				// The icon is a 36 dp square that fits inside the 45 dp row. At density 1.5 it is
				// 54 by 54 pixels.
				layoutparams1.width=(int) (36 * displaymetrics.density);
				layoutparams1.height=(int) (36 * displaymetrics.density);
				ImageView newView = new ImageView(ShowKilledApps.this);
				alertLayout.addView(newView,layoutparams1);
				// On OutOfMemoryError the code requests garbage collection and decodes once more.
				// If that also fails, the row keeps an empty ImageView and the label is still
				// added. If BitmapFactory cannot decode the bytes, it returns null, which also
				// leaves the image empty.
				try {
					byte[] decodedString = Base64.decode(iconlist.get(i), Base64.DEFAULT);
					newView.setImageBitmap(BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length));
				} catch (OutOfMemoryError o){
					System.gc();
					try {
						byte[] decodedString = Base64.decode(iconlist.get(i), Base64.DEFAULT);
						newView.setImageBitmap(BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length));
					} catch (OutOfMemoryError e){
						System.gc();
					}
				}
				LinearLayout.LayoutParams layoutparams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutparams2.gravity=Gravity.LEFT|Gravity.CENTER_VERTICAL;
				layoutparams2.rightMargin = (int) (5 * displaymetrics.density);
				layoutparams2.leftMargin = (int) (5 * displaymetrics.density);
				TextView textView = new TextView(ShowKilledApps.this);
				alertLayout.addView(textView,layoutparams2);
				textView.setText(labellist.get(i));
				textView.setTextAppearance(ShowKilledApps.this, android.R.style.TextAppearance_Small);
				textView.setTextColor(Color.BLACK);
				textView.setGravity(Gravity.LEFT);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
				
				// thin separator line between rows
				if (i < labellist.size()-1) {
					// A height of 1 is raw pixels and is not scaled by density.
					LinearLayout.LayoutParams layoutparams3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
					layoutparams3.gravity=Gravity.CENTER;
					LinearLayout separatorlayout= new LinearLayout(ShowKilledApps.this);
					layout.addView(separatorlayout,layoutparams3);
					// The colour comes from a static field on QuariToActivity.
					separatorlayout.setBackgroundColor(QuariToActivity.divider_color);
					separatorlayout.setGravity(Gravity.CENTER);
			    }
			}
		}
	}	

	private void playtoucheventmain(final LinearLayout layout){
	layout.setOnTouchListener(new OnTouchListener() {
	    @Override
	    public boolean onTouch(View v, MotionEvent event) {

	        int action = event.getAction();
	        switch (action) {
	            case MotionEvent.ACTION_DOWN: {
	            	break;
	            }
	            case MotionEvent.ACTION_MOVE:{
	            	break;
	            }
	            case MotionEvent.ACTION_UP: {
	            	ShowKilledApps.this.finish();
					break;
	            }
	            case MotionEvent.ACTION_CANCEL: {
	                break;
	            }
	        }
	        // Returning true consumes the event, so the MOVE and UP events that follow keep
	        // arriving here.
	        return true;
	    }
	});
	}
	/**
	 * Gives a row pressed feedback: the ics drawable on press, then gray once the finger leaves
	 * the row's vertical span, and gray again on release or cancel. Rows trigger nothing else.
	 */
	private void playtouchevent(final LinearLayout layout){
	layout.setOnTouchListener(new OnTouchListener() {
	    @Override
	    public boolean onTouch(View v, MotionEvent event) {

	        int action = event.getAction();
	        switch (action) {
	            case MotionEvent.ACTION_DOWN: {
	                layout.setBackgroundResource(R.drawable.ics);
	                break;
	            }
	            case MotionEvent.ACTION_MOVE:{
	        		// The hit test is vertical only: raw Y is compared, inclusively, with the
	        		// row's top on screen and with top plus height. A row at screen Y 300 with
	        		// height 90 counts Y 300 to 390 as inside. Horizontal position is ignored.
	        		moveY = (int) event.getRawY();
	    			int[] location = new int[2];
	    			v.getLocationOnScreen(location);
	            	// While the finger stays inside the row, the pressed drawable stays.
	            	if ( location[1] <= moveY & moveY <= location[1]+v.getHeight() )
	            	{
		            	}
	            	else
	            	{
	            		layout.setBackgroundResource(R.drawable.gray);
	            	}
	            	break;
	            }
	            case MotionEvent.ACTION_UP: {
	        		moveY = (int) event.getRawY();
	    			int[] location = new int[2];
	    			v.getLocationOnScreen(location);
	            	// Both outcomes set gray, so a release always ends the pressed look wherever
	            	// the finger is.
	            	if ( location[1] <= moveY & moveY <= location[1]+v.getHeight() )
	            	{
	    	        layout.setBackgroundResource(R.drawable.gray);
		            	}
	            	else
	            	{
	            		layout.setBackgroundResource(R.drawable.gray);
	            	}
					break;
	            }
	            // A cancel, for example when the enclosing ScrollView takes over a drag, also
	            // restores gray.
	            case MotionEvent.ACTION_CANCEL: {
	                layout.setBackgroundResource(R.drawable.gray);
	                break;
	            }
	        }
	        return true;
	    }
	});
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back closes the screen on key release. False is returned for every key, Back included.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ShowKilledApps.this.finish();
		}
		return false;
	}
}
