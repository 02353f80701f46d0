/*
 * Shows a small popup menu with Settings and Rate it entries and runs the chosen action when a
 * touch ends on an entry. drawMenu inflates the menumenu layout into a borderless dialog and hands
 * each row to playtouchevent. playtouchevent swaps the row's background and text colours as the
 * finger goes down, moves away or lifts. The class uses fields of QuariToActivity (menuDialog,
 * option_touch, moveY) and needs the Context passed in to be an Activity, because rateit casts it.
 */
package com.quarito.jozsefcsiza;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

public class DrawMenu extends QuariToActivity{
	Context context;
	
	public DrawMenu(Context ctx) {
		this.context = ctx;
	}
	
	public void drawMenu(){
		menuDialog = new Dialog(context);
		LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		View view2 = layoutInflater.inflate(R.layout.menumenu,null);
		menuDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		menuDialog.setContentView(view2);
		menuDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		menuDialog.setCanceledOnTouchOutside(true);
		menuDialog.show();
		
		view2.findViewById(R.id.menumenusettingsLayout).setBackgroundResource(R.drawable.gray);
		view2.findViewById(R.id.menumenurateitLayout).setBackgroundResource(R.drawable.gray);
		
		((TextView)view2.findViewById(R.id.menumenusettings)).setTextColor(Color.BLACK);
		((TextView)view2.findViewById(R.id.menumenurateit)).setTextColor(Color.BLACK);
		
		((TextView)view2.findViewById(R.id.menumenusettings)).setText("Settings");
		((TextView)view2.findViewById(R.id.menumenurateit)).setText("Rate it");
		
		playtouchevent((LinearLayout)view2.findViewById(R.id.menumenusettingsLayout), (TextView)view2.findViewById(R.id.menumenusettings), "SETTINGS");
		playtouchevent((LinearLayout)view2.findViewById(R.id.menumenurateitLayout), (TextView)view2.findViewById(R.id.menumenurateit), "RATEIT");
	}
		
	/**
	 * The listener returns true for every event so the row keeps receiving the move and up events
	 * that follow the down.
	 */
	private void playtouchevent(final LinearLayout layout, final TextView textView, final String tag){
		layout.setOnTouchListener(new View.OnTouchListener()  {
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					layout.setBackgroundDrawable(option_touch);
					if (textView != null) textView.setTextColor(Color.WHITE);
					break;
				case MotionEvent.ACTION_MOVE:
					moveY = (int)event.getRawY();
					int[] location2 = new int[2];
					v.getLocationOnScreen(location2);
					// Only the vertical position is tested: once the raw y leaves the row's span
					// the highlight is removed, and moving back in does not restore it.
					if ((location2[1] <= moveY) && (moveY <= (location2[1]+v.getHeight()))) {} else {
						layout.setBackgroundResource(R.drawable.gray);
						if (textView != null) textView.setTextColor(Color.BLACK);
					}
					break;
				case MotionEvent.ACTION_UP:
					moveY = (int)event.getRawY();
		    	    int[] location = new int[2];
		    	    v.getLocationOnScreen(location);
					layout.setBackgroundResource(R.drawable.gray);
					if (textView != null) textView.setTextColor(Color.BLACK);
					
					// The action runs only when the finger lifts inside the row's vertical span,
					// so dragging off an entry before lifting cancels it.
					if ((location[1] <= moveY) && (moveY <= (location[1]+v.getHeight()))) {
						if (tag.equals("RATEIT")) rateit();
						if (tag.equals("SETTINGS")) {
							Settings settings = new Settings(context);
							settings.drawSettings();
						}
					}
					break;
				case MotionEvent.ACTION_CANCEL:
					layout.setBackgroundResource(R.drawable.gray);
					if (textView != null) textView.setTextColor(Color.BLACK);
					break;
				}
				return true;
			}});		
	}
	
	public void rateit(){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The market: scheme opens the app's store listing; if no app can handle it, startActivity
        // throws ActivityNotFoundException.
        intent.setData(Uri.parse("market://details?id=com.quarito.jozsefcsiza"));
        ((Activity)context).startActivity(intent);
	}
}
