/*
 * Shows a settings dialog whose rows switch flags kept by position in settingslist, and saves
 * every change to settings.txt in the app's files directory. drawSettings inflates the layout and
 * wires each row through playtouchevent with a tag that picks the index it edits. It then paints
 * each check image from the stored value. A tap on a toggle row flips that value, repaints its
 * image and calls beallitasokKiir. The KIE row instead opens singleChoiceDialog, whose rows set
 * listacursor, store the chosen interval at index 1, save, and call killinevery to cancel and
 * reschedule the repeating alarm. drawSettings must run before any touch arrives, because the
 * listeners use the view fields it assigns.
 */
package com.quarito.jozsefcsiza;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

/**
 * Keeps the Context it is given and uses that for every inflation, dialog, resource lookup and
 * file path, not the instance itself.
 */
public class Settings extends QuariToActivity {
	
	/**
	 * Check images for the rows tagged EN, AS, EN2, ENS and ENV; the KIE row has none.
	 */
	ImageView enimage, asimage, en2image, ensimage, envimage;
	Dialog settingsDialog;
	Context context;
	/**
	 * Row labels, recoloured on touch and greyed when their row is disabled.
	 */
	TextView en, as, kie, en2, ens, env;
	LinearLayout kielayout, envlayout, enslayout, en2layout, aslayout, enlayout;
	/**
	 * Labels for the interval dialog, reloaded from R.array.kill_in_every on each KIE tap.
	 */
	String[]  string_array;
	
	public Settings(Context c) {
		context = c;
	}
	
	/**
	 * Builds a new dialog on each call, so every field assigned here points at the views of the
	 * most recent dialog.
	 */
	public void drawSettings() {
		settingsDialog = new Dialog(context);
		LayoutInflater inflater =(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.settings, null);
		
		settingsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		settingsDialog.setContentView(layout);
		settingsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		settingsDialog.setCanceledOnTouchOutside(true);
	
		en = (TextView)layout.findViewById(R.id.enabletaskkilerinstatusbar);
		as = (TextView)layout.findViewById(R.id.autostartapp);
		
		en2 = (TextView)layout.findViewById(R.id.enablenotification);
		ens = (TextView)layout.findViewById(R.id.enablenotificationsound);
		env = (TextView)layout.findViewById(R.id.enablenotificationvibrate);
		
		kie = (TextView)layout.findViewById(R.id.autokill);
		
		enimage = (ImageView)layout.findViewById(R.id.enabletaskkilerinstatusbarimage);
		asimage = (ImageView)layout.findViewById(R.id.autostartappimage);
		
		en2image = (ImageView)layout.findViewById(R.id.enablenotificationimage);
		ensimage = (ImageView)layout.findViewById(R.id.enablenotificationsoundimage);
		envimage = (ImageView)layout.findViewById(R.id.enablenotificationvibrateimage);
		
		aslayout = (LinearLayout)layout.findViewById(R.id.autostartappLayout);
		
		enlayout= (LinearLayout)layout.findViewById(R.id.enabletaskkilerinstatusbarLayout);
		en2layout= (LinearLayout)layout.findViewById(R.id.enablenotificationLayout);
		enslayout= (LinearLayout)layout.findViewById(R.id.enablenotificationsoundLayout);
		envlayout= (LinearLayout)layout.findViewById(R.id.enablenotificationvibrateLayout);
		
		kielayout = (LinearLayout)layout.findViewById(R.id.autokillLayout);
	
		// The tag string is what the touch handler compares to decide which settingslist index a
		// tap edits.
		playtouchevent(enlayout,en,enimage,"EN");
		playtouchevent(aslayout,as,asimage,"AS");
		
		playtouchevent(en2layout,en2,en2image,"EN2");
		playtouchevent(enslayout,ens,ensimage,"ENS");
		playtouchevent(envlayout,env,envimage,"ENV");
		
		playtouchevent(kielayout,kie,null,"KIE");

		enlayout.setBackgroundResource(R.drawable.gray);
		
		en2layout.setBackgroundResource(R.drawable.gray);
		enslayout.setBackgroundResource(R.drawable.gray);
		envlayout.setBackgroundResource(R.drawable.gray);
		
		kielayout.setBackgroundResource(R.drawable.gray);
		aslayout.setBackgroundResource(R.drawable.gray);
		
		as.setTextColor(Color.BLACK);
		en.setTextColor(Color.BLACK);
		en2.setTextColor(Color.BLACK);
		ens.setTextColor(Color.BLACK);
		env.setTextColor(Color.BLACK);
		kie.setTextColor(Color.BLACK);
		
		as.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		en.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		en2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		ens.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		env.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		kie.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		
		// Stored values are trimmed before comparing; a value that is neither "0" nor "1" leaves
		// the image as the layout defines it.
		if (settingslist.get(0).toString().trim().equals("1"))
			enimage.setBackgroundResource(R.drawable.checked);	
		
		if (settingslist.get(0).toString().trim().equals("0"))
			enimage.setBackgroundResource(R.drawable.unchecked);
		
		if (settingslist.get(2).toString().trim().equals("1"))
			en2image.setBackgroundResource(R.drawable.checked);
		
		// With index 2 off, the sound and vibrate rows are disabled and greyed, and a disabled
		// view does not deliver touches to its OnTouchListener. Their images are set unchecked
		// here, but the checks on indices 3 and 4 that follow can still repaint them as checked.
		if (settingslist.get(2).toString().trim().equals("0")) {
			en2image.setBackgroundResource(R.drawable.unchecked);
			ensimage.setBackgroundResource(R.drawable.unchecked);
			envimage.setBackgroundResource(R.drawable.unchecked);
			
			enslayout.setEnabled(false);
			envlayout.setEnabled(false);
			
			ens.setTextColor(Color.GRAY);
			env.setTextColor(Color.GRAY);
		}
		
		if (settingslist.get(3).toString().trim().equals("1"))
			ensimage.setBackgroundResource(R.drawable.checked);	
		
		if (settingslist.get(3).toString().trim().equals("0"))
			ensimage.setBackgroundResource(R.drawable.unchecked);	
		
		if (settingslist.get(4).toString().trim().equals("1"))
			envimage.setBackgroundResource(R.drawable.checked);	
		
		if (settingslist.get(4).toString().trim().equals("0"))
			envimage.setBackgroundResource(R.drawable.unchecked);	

		if (settingslist.get(5).toString().trim().equals("1"))
			asimage.setBackgroundResource(R.drawable.checked);	
		
		if (settingslist.get(5).toString().trim().equals("0"))
			asimage.setBackgroundResource(R.drawable.unchecked);
		
		settingsDialog.show();
	}
	
	/**
	 * Gives a row pressed-state feedback and acts only when the finger is lifted inside the row's
	 * vertical span. imageview may be null only for the KIE tag, whose branch never touches it.
	 */
	private void playtouchevent(final LinearLayout layout, final TextView textview, final ImageView imageview, final String tag) {

		layout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					// Pressed look: option_touch background with white text, undone on leaving the
					// row, on release or on cancel.
					layout.setBackgroundDrawable(option_touch);
					if (textview != null)
						textview.setTextColor(Color.WHITE);
					 
					break;
					
				case MotionEvent.ACTION_MOVE:
					moveY = (int) event.getRawY();
					int[] location = new int[2];
					v.getLocationOnScreen(location);
					// Only the Y coordinate is checked, so sliding sideways off the row still
					// counts as inside.
					if (!(location[1] <= moveY && moveY <= (location[1] + v.getHeight()))){               
		            layout.setBackgroundResource(R.drawable.gray);
		            if (textview != null)
						textview.setTextColor(Color.BLACK);
		            }
					
					break;
					
				case MotionEvent.ACTION_UP:
					moveY = (int) event.getRawY();
					int[] loc_one = new int[2];
					v.getLocationOnScreen(loc_one);
					layout.setBackgroundResource(R.drawable.gray);
					
					if (textview != null)
						textview.setTextColor(Color.BLACK);
					
					if (loc_one[1] <= moveY && moveY <= (loc_one[1] + v.getHeight())){               

						if (tag.equals("AS")) {
							// Unlike drawSettings, this comparison is untrimmed, so any value
							// other than exactly "0", such as "1 ", is treated as on and switched
							// to "0".
							if (settingslist.get(5).equals("0")) {
								imageview.setBackgroundResource(R.drawable.checked);
								settingslist.set(5, "1");
								beallitasokKiir();
							}
							else {
								imageview.setBackgroundResource(R.drawable.unchecked);
								settingslist.set(5, "0");
								beallitasokKiir();
							}
						}
						
						// Besides saving, index 0 also calls setMood when switched on and
						// removeMood when switched off, both with icon2 and key "n1".
						if (tag.equals("EN")) {
							if (settingslist.get(0).equals("0")) {
								imageview.setBackgroundResource(R.drawable.checked);
								settingslist.set(0, "1");
								beallitasokKiir();
								
								setMood(Settings.this.context, R.drawable.icon2,"n1");
							}
							else {
								imageview.setBackgroundResource(R.drawable.unchecked);
								settingslist.set(0, "0");
								beallitasokKiir();
								removeMood(Settings.this.context, R.drawable.icon2,"n1");
							}
						}
						
						if (tag.equals("EN2")) {
							if (settingslist.get(2).equals("0")) {
								imageview.setBackgroundResource(R.drawable.checked);
								
								// Re-enabling the sound and vibrate rows lets their touch
								// listeners fire again; their stored values at indices 3 and 4 are
								// left as they were.
								enslayout.setEnabled(true);
								envlayout.setEnabled(true);
								
								ens.setTextColor(Color.BLACK);
								env.setTextColor(Color.BLACK);
								
								settingslist.set(2, "1");
								beallitasokKiir();
								
							}
							else {
								imageview.setBackgroundResource(R.drawable.unchecked);
								
								enslayout.setEnabled(false);
								envlayout.setEnabled(false);
								
								ens.setTextColor(Color.GRAY);
								env.setTextColor(Color.GRAY);

								settingslist.set(2, "0");
								beallitasokKiir();
							}
						}
						
						if (tag.equals("ENS")) {
							if (settingslist.get(3).equals("0")) {
								imageview.setBackgroundResource(R.drawable.checked);
								
								settingslist.set(3, "1");
								beallitasokKiir();
							}
							else {
								imageview.setBackgroundResource(R.drawable.unchecked);	

								settingslist.set(3, "0");
								beallitasokKiir();
							}
						}
						
						if (tag.equals("ENV")) {
							if (settingslist.get(4).equals("0")) {
								imageview.setBackgroundResource(R.drawable.checked);
								
								settingslist.set(4, "1");
								beallitasokKiir();
							}
							else {
								imageview.setBackgroundResource(R.drawable.unchecked);	

								settingslist.set(4, "0");
								beallitasokKiir();
							}
						}
			
						if (tag.equals("KIE")) {
							
							string_array = context.getResources().getStringArray(R.array.kill_in_every);
				        			
							// listacursor restarts at 0, so a stored interval missing from
							// killineverylist highlights the first entry.
							listacursor=0;
							
							if (!killineverylist.isEmpty()) {
							
								for (int i=0; i < killineverylist.size(); i++) {
									// Values are compared as integers, so "05" matches "5"; a
									// non-numeric entry throws NumberFormatException. If several
									// entries match, the last one wins.
									if (Integer.parseInt(killineverylist.get(i)) == Integer.parseInt(settingslist.get(1)))
										listacursor = i;
								}

							}
							
							// The dialog takes a 1-based position. Example: killineverylist
							// ["0","15","30"] with index 1 holding "30" gives listacursor 2, so 3
							// is passed.
							singleChoiceDialog(string_array,"KIE",listacursor+1);

						}
					}
					
					break;
					
				case MotionEvent.ACTION_CANCEL:
					layout.setBackgroundResource(R.drawable.gray);
					
					if (textview != null)
						textview.setTextColor(Color.BLACK);
					
					break;
				}
				// Returning true consumes ACTION_DOWN, which is what makes the later MOVE, UP and
				// CANCEL events reach this listener.
				return true;
			}
		});
	}

	/**
	 * Reads the shared listacursor, not a parameter; index 0 of killineverylist means no automatic
	 * kill. Both branches first cancel the broadcast PendingIntent for MyAlarmReceiver with
	 * request code 0 and remove it from mgr. Any exception from that is ignored.
	 */
	public void killinevery(Context context) {
		if (listacursor == 0) {
			try {
				autokillintent = new Intent(context, MyAlarmReceiver.class);
				autokill = PendingIntent.getBroadcast(context, 0, autokillintent, 0);
				autokill.cancel();
				mgr.cancel(autokill);
			} catch (Exception e) {}
		}
		if (listacursor != 0) {
			try {
				autokillintent = new Intent(context, MyAlarmReceiver.class);
				autokill = PendingIntent.getBroadcast(context, 0, autokillintent, 0);
				autokill.cancel();
				mgr.cancel(autokill);
			} catch (Exception e) {}
			// Entries are minutes. Example: "15" gives 15*60*1000 = 900000 ms.
			long interval = Long.parseLong(killineverylist.get(listacursor))*60*1000; // Milliseconds;
			autokillintent = new Intent(context, MyAlarmReceiver.class);
			autokill = PendingIntent.getBroadcast(context, 0, autokillintent, 0);
			// The first alarm fires one interval from now, not immediately, and then repeats every
			// interval while waking the device.
			mgr.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+interval, interval, autokill);

		}
	}

	Dialog singleChoiceDialog;
	/**
	 * listview_position is 1-based and marks the radio button shown as on. Each entry becomes a
	 * tagged row, and the selection is handled by playtoucheventSingleChoiceDialog.
	 */
	public void singleChoiceDialog(final String[] string_list, final String id, final int listview_position) {

		singleChoiceDialog = new Dialog(context);
		LayoutInflater inflater =(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.singlechoicelist, null);
		
		singleChoiceDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		singleChoiceDialog.setContentView(layout);
		singleChoiceDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Dialog width is width/2 + width/3 in integer steps; for width 720 that is 360 + 240 =
		// 600 pixels.
		singleChoiceDialog.getWindow().setLayout(width/2+width/3, LayoutParams.WRAP_CONTENT);
		
		layout.findViewById(R.id.singlechoicelistscrollView).setHorizontalFadingEdgeEnabled(false);
		layout.findViewById(R.id.singlechoicelistscrollView).setHorizontalScrollBarEnabled(false);
		layout.findViewById(R.id.singlechoicelistscrollView).setVerticalFadingEdgeEnabled(false);
		layout.findViewById(R.id.singlechoicelistscrollView).setVerticalScrollBarEnabled(false);
		
		LinearLayout contentslayout = (LinearLayout)layout.findViewById(R.id.singlechoicelistcontentsLinearLayout);
		for (int i=0; i < string_list.length; i++) {
			
			// A 1-pixel divider goes before every row except the first, which the scroll offset
			// below has to count.
			if (i > 0) {

			LinearLayout.LayoutParams lp;
			lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
			lp.gravity = Gravity.CENTER;

			LinearLayout singlechoicelistdivider = new LinearLayout(context);
			contentslayout.addView(singlechoicelistdivider,lp);
			singlechoicelistdivider.setOrientation(LinearLayout.VERTICAL);
			singlechoicelistdivider.setBackgroundColor(divider_color);
			
			}
			
			{
			LinearLayout.LayoutParams lp;
			lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (45 * density));
			lp.gravity = Gravity.CENTER;

			LinearLayout singlechoicelistlayoutcontents = new LinearLayout(context);
			contentslayout.addView(singlechoicelistlayoutcontents,lp);
			singlechoicelistlayoutcontents.setOrientation(LinearLayout.HORIZONTAL);
			singlechoicelistlayoutcontents.setGravity(Gravity.CENTER);
			singlechoicelistlayoutcontents.setBackgroundResource(R.drawable.gray);

			// The row index is stored as a string tag; the row's listener parses it back into
			// listacursor.
			singlechoicelistlayoutcontents.setTag(Integer.toString(i));
			
			{
				LinearLayout.LayoutParams p;
				p = new LinearLayout.LayoutParams((int) (27* density), (int) (27 * density));
				p.leftMargin = (int) (5 * density);

				ImageView image = new ImageView(context);
				singlechoicelistlayoutcontents.addView(image,p);
				

				try {
					// Converts the 1-based position back to the 0-based row index.
					if ((listview_position-1) == i )
						image.setBackgroundResource(R.drawable.radiobuttonon);
					else 
						image.setBackgroundResource(R.drawable.radiobuttonoff);
						
					}
					catch (OutOfMemoryError error) {
					// On OutOfMemoryError, a garbage collection is requested and the same drawable
					// is tried once more; a second failure leaves the image blank.
					System.gc();
					try {
						if ((listview_position-1) == i )
							image.setBackgroundResource(R.drawable.radiobuttonon);
						else 
							image.setBackgroundResource(R.drawable.radiobuttonoff);
					}
					catch (OutOfMemoryError error2) {
						System.gc();
					}
					
				}
			}
			{
				LinearLayout.LayoutParams p;
				p = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				p.leftMargin = (int) (5 * density);
				p.rightMargin = (int) (10 * density);

				TextView text = new TextView(context);
				singlechoicelistlayoutcontents.addView(text,p);

				text.setTextColor(Color.BLACK);
				text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				text.setText(string_list[i]);
				text.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
				
			}
			// getChildAt(0) and getChildAt(1) depend on the image being added to the row before
			// the text.
			playtoucheventSingleChoiceDialog(singlechoicelistlayoutcontents,(ImageView)singlechoicelistlayoutcontents.getChildAt(0),(TextView)singlechoicelistlayoutcontents.getChildAt(1),id);
			}
		}
		
		singleChoiceDialog.show();
		
		// Posted so the scroll runs after the freshly shown dialog has been laid out.
		singleChoiceDialog.findViewById(R.id.singlechoicelistscrollView).post(new Runnable() {
			@Override
			public void run() {
				// Offset = row height times rows above plus one pixel per divider above. Example:
				// density 2, position 3 gives 90*2 + 2 = 182.
				singleChoiceDialog.findViewById(R.id.singlechoicelistscrollView).scrollTo(0, (int)((45*density))*(listview_position-1)+listview_position-1);
			}
		});
	}
	
	
	private void playtoucheventSingleChoiceDialog(final LinearLayout layout, 
			final ImageView imageview, final TextView textview,final String id) {

		layout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					layout.setBackgroundDrawable(option_touch);
					textview.setTextColor(Color.WHITE);
					
					// listacursor is set on press, so a press that is then dragged off and
					// released outside still leaves it at this row's index.
					listacursor = Integer.parseInt(layout.getTag().toString());
					
					break;
				case MotionEvent.ACTION_MOVE:
					moveY = (int) event.getRawY();
					int[] location = new int[2];
					v.getLocationOnScreen(location);
					if (!(location[1] <= moveY && moveY <= (location[1] + v.getHeight()))){               
		            layout.setBackgroundResource(R.drawable.gray);
		            textview.setTextColor(Color.BLACK);
		            }
					
					break;
					
				case MotionEvent.ACTION_UP:
					moveY = (int) event.getRawY();
					int[] loc_one = new int[2];
					layout.getLocationOnScreen(loc_one);
					// The release counts only inside the row's vertical span; otherwise the dialog
					// stays open and nothing is saved.
					if (loc_one[1] <= moveY && moveY <= (loc_one[1] + v.getHeight())){               
						{
							try {
								imageview.setBackgroundResource(R.drawable.radiobuttonon);
							}
							catch (OutOfMemoryError error) {
								System.gc();
								try {
									imageview.setBackgroundResource(R.drawable.radiobuttonon);
								}
								catch (OutOfMemoryError error2) {
									System.gc();
								}
								
							}
						}						
						// Indexes killineverylist with the row index, so the kill_in_every labels
						// must line up one to one with killineverylist.
						settingslist.set(1,killineverylist.get(listacursor));		
						beallitasokKiir();
						
						// Reschedules from the new listacursor right after saving; choosing row 0
						// cancels the alarm and sets none.
						killinevery(context);
						{
							layout.setBackgroundResource(R.drawable.gray);
							textview.setTextColor(Color.BLACK);
							singleChoiceDialog.dismiss();
						}
						
					}
					
					break;
					
				case MotionEvent.ACTION_CANCEL:
					layout.setBackgroundResource(R.drawable.gray);
					textview.setTextColor(Color.BLACK);
					
					break;
				}
				return true;
			}
		});
	}
	
	/**
	 * Rewrites settings.txt from scratch, one trimmed value per line with no trailing newline.
	 * Example: ["1","15","0","0","0","1"] becomes "1\n15\n0\n0\n0\n1". An empty list writes an
	 * empty file.
	 */
	private void beallitasokKiir() {
		// Létrehozzuk a kilistázandó szöveget, ezt egy String típusú változóban fogjuk tárolni
		String dataki = "";

		if (!settingslist.isEmpty()) {

			for (int ii=0; ii < settingslist.size(); ii++) {
				// Every entry except the last is followed by "\n".
				if (ii < settingslist.size()-1) 
					dataki = dataki + settingslist.get(ii).toString().trim() + "\n";
				else 
					dataki = dataki + settingslist.get(ii).toString().trim();
			}

		}

		// Declared outside the try so the finally block can close the stream even when writing
		// fails.
		FileOutputStream fout = null;
		try {                                                                               
			// settings.txt nevü fájl írása és elkészítése
			fout = new FileOutputStream(new File(context.getFilesDir() + File.separator + "settings.txt"));

			// Új OutputStreamWriter osztály példányosítása   
			OutputStreamWriter osw = new OutputStreamWriter(fout);  

			osw.write(dataki);  

			osw.flush();

			osw.close(); 
			fout.close(); 
		}
		catch (Exception e) { 
			// Any failure while opening or writing only shows a short toast; the in-memory
			// settingslist keeps the new value anyway.
			Toast.makeText(context, "The settings could not be saved", Toast.LENGTH_SHORT).show();
		}
		finally {
			// Closing again after a successful close does nothing more; an IOException here is
			// ignored.
			try { if (fout != null) fout.close(); } catch (IOException e) { }
		}

	}


}
