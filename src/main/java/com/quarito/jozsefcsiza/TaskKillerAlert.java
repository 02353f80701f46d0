/*
 * Shows and hides a "Please wait..." dialog, built from the pleasewait layout over a transparent
 * window background, on the Context given to the constructor. Each call to taskKillerPleaseWait
 * creates and shows a new dialog and stores it in pleaseWait. taskKillerPleaseWaitCancel dismisses
 * whichever dialog was stored last, so the show call must come first.
 */
package com.quarito.jozsefcsiza;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TaskKillerAlert extends QuariToActivity{
	Dialog singleChoiceDialog;
	Dialog OkCancelDialog;
	Dialog pleaseWait;
	/**
	 * The dialog and its inflated views are built on this context, not on this object.
	 */
	Context context;
	int position;

	public TaskKillerAlert(Context context){
		this.context = context;
	}

	public void taskKillerPleaseWait(){
		pleaseWait = new Dialog(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View view = inflater.inflate(R.layout.pleasewait, null);
		view.findViewById(R.id.pleasewaitLayout).setBackgroundResource(R.drawable.gray);
		pleaseWait.requestWindowFeature(Window.FEATURE_NO_TITLE);
		pleaseWait.setContentView(view);
		// The transparent window background leaves the layout's own gray background as the visible
		// frame.
		pleaseWait.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		((TextView) view.findViewById(R.id.pleasewaittext)).setTextColor(Color.BLACK);
		((TextView) view.findViewById(R.id.pleasewaittext)).setText("Please wait...");
		LinearLayout.LayoutParams pleasewaittextparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		pleasewaittextparams.gravity=Gravity.CENTER;
		// Ten dp margins on each side, using density from QuariToActivity. At density 3.0 each
		// margin is 30 pixels.
		pleasewaittextparams.bottomMargin=(int) (10 * density);
		pleasewaittextparams.topMargin=(int) (10 * density);
		pleasewaittextparams.leftMargin=(int) (10 * density);
		pleasewaittextparams.rightMargin=(int) (10 * density);
		((TextView) view.findViewById(R.id.pleasewaittext)).setLayoutParams(pleasewaittextparams);
		pleaseWait.show();
	}
	public void taskKillerPleaseWaitCancel(){
		// Dismisses only the dialog stored by the latest taskKillerPleaseWait call. Before any
		// such call, pleaseWait is null.
		pleaseWait.dismiss();
	}

}
