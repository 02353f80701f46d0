/*
 * Builds the shared drawables for list tiles, their shadows and touch highlights, with corner
 * radii sized from the screen width held in QuariToActivity's fields.
 */
package com.quarito.jozsefcsiza;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

public class Effects extends QuariToActivity {
	Context context;
	Dialog exportDialog;
	
	public Effects(Context ctx) {
		this.context = ctx;
	}
    
	@Override	
	//Initialising the color palette
	public void initialize() {
		// Fits four tiles across after 20 dp of margin: with width 480 and density 1.5, (480 - 30)
		// / 4 = 112.5, truncated to 112.
		gridwidth = (int) (((width-20*density))/4);
		
		shadow_gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {Color.rgb(210, 210, 210),Color.rgb(210, 210, 210)});
		// Radii come in x/y pairs for top-left, top-right, bottom-right and bottom-left, so the
		// zeros keep the top corners square. gridwidth / 30 is integer division, so a gridwidth of
		// 112 gives a radius of 3.
		shadow_gradient.setCornerRadii(new float[] {0,0,0,0,gridwidth/30,gridwidth/30,gridwidth/30,gridwidth/30});
		
		tasks_gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {Color.rgb(255, 255, 255),Color.rgb(255, 255, 255)});		
		tasks_gradient.setCornerRadii(new float[] {gridwidth/30,gridwidth/30,gridwidth/30,gridwidth/30,gridwidth/30,gridwidth/30,gridwidth/30,gridwidth/30});
		
		tasks_gradient_touch = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {Color.rgb(255, 186, 97),Color.rgb(255, 186, 97)});		
		tasks_gradient_touch.setCornerRadii(new float[] {gridwidth/30,gridwidth/30,gridwidth/30,gridwidth/30,gridwidth/30,gridwidth/30,gridwidth/30,gridwidth/30});
		
		option_touch = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {Color.rgb(117, 184, 210),Color.rgb(117, 184, 210)});	
	}
	
}
