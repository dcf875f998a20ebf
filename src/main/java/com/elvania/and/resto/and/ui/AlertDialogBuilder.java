/*
 * Builds and shows a themed dialog from a custom layout and reports the user's answer to an
 * optional MenuCallback. The constructors only store the listener and three flags. show inflates
 * the layout, picks the header title, colours the text from theme values, wires the positive,
 * negative and optional quit buttons, and displays the dialog unless the activity is finishing.
 * Each show call replaces the dialog field that the click and cancel handlers dismiss, and
 * showMessage is the single-button form with the OK label.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.config.AppSession;
import app.util.AppUtil;
import app.util.ThemeColors;

import com.imenu4u.restaurant.lovinghut.R;

public class AlertDialogBuilder {
	/**
	 * Assigned on every show call; all button and cancel handlers dismiss the dialog through this
	 * field.
	 */
	AlertDialog dialog;
	/**
	 * The flags are fixed at construction: showQuitButton reveals the quit control, hideIcon
	 * clears the message icon, and dismissOnCancel reports a cancel as a negative answer.
	 */
	boolean showQuitButton = false, hideIcon = false, dismissOnCancel = false;
	/**
	 * May be null, in which case the buttons only dismiss the dialog.
	 */
	private MenuCallback listener;

	public AlertDialogBuilder(){
	}

	public AlertDialogBuilder(MenuCallback listener){
		this.listener = listener;
	}

	public AlertDialogBuilder(MenuCallback listener, boolean showQuitButton){
		this.listener = listener;
		this.showQuitButton = showQuitButton;
	}

	public AlertDialogBuilder(MenuCallback listener,boolean showQuitButton, boolean hideIcon, boolean dismissOnCancel) {
		this.listener = listener;
		this.showQuitButton = showQuitButton;
		this.hideIcon = hideIcon;
		this.dismissOnCancel = dismissOnCancel;
	}


	public void show(Activity act,String msg, String posBtnTxt, String negBtnTxt){

		LayoutInflater inflater  = act.getLayoutInflater();
		View dialoglayout = inflater.inflate(R.layout.common_alert_dialog, null);
		dialoglayout.setBackgroundColor(ThemeColors.getColor2(act,"APP_CUST_BACKGROUND_COLOR"));
		dialog  = new AlertDialog.Builder(act).create();
		dialog.setView(dialoglayout);

		// In test mode the title is always the app name, drawn in white. Otherwise the facility
		// name from the session is used, falling back to the app name when it is blank.
		boolean isTestMode =AppUtil.isTestMode();
		String headerTitle = "";
		if(isTestMode){
			headerTitle = act.getResources().getString(R.string.app_name);
		}else{
			headerTitle=AppSession.getInstance(act).getFacilityName();
		}
		if(AppUtil.isBlank(headerTitle)){
			headerTitle = act.getResources().getString(R.string.app_name);
		}

		TextView dialogTitle = (TextView) dialoglayout.findViewById(R.id.txtViewHeaderTitle);
		dialogTitle.setTextColor(isTestMode?Color.WHITE:ThemeColors.getColor2(act,"APP_CUST_HEADER_TEXT_COLOR"));
		dialogTitle.setText(headerTitle);

		TextView msgBody = (TextView) dialoglayout.findViewById(R.id.txtViewDialogContent);
		msgBody.setTextColor(ThemeColors.getColor2(act,"APP_CUST_BODY_TEXT_COLOR"));
		msgBody.setText(msg);

		// The help icon is added only when both button labels are non-blank, so a one-button
		// message keeps the layout's default drawable unless hideIcon is set.
		if(hideIcon){
			msgBody.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}else{
			if(!AppUtil.isBlank(posBtnTxt) && !AppUtil.isBlank(negBtnTxt)){
				msgBody.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_help, 0, 0, 0);	
			}
		}

		Button positivebtn = (Button) dialoglayout.findViewById(R.id.btnPositive);
		positivebtn.setText(posBtnTxt);
		// The positive button reports true to the listener before dismissing.
		positivebtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener!=null){
					listener.onOrderClearConfirmed(true);
				}
				dialog.dismiss();
			}
		});

		// A blank negative label hides that button and leaves a one-button dialog.
		if(!AppUtil.isBlank(negBtnTxt)){
			Button negativebtn = (Button) dialoglayout.findViewById(R.id.btnNegative);
			negativebtn.setText(negBtnTxt);
			negativebtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(listener!=null){
						listener.onOrderClearConfirmed(false);
					}
					dialog.dismiss();
				}
			});
		}else {
			Button negativebtn = (Button) dialoglayout.findViewById(R.id.btnNegative);
			negativebtn.setVisibility(View.GONE);
		}

		if(showQuitButton){
			View quitBtn = dialoglayout.findViewById(R.id.btnQuitPopup);
			quitBtn.setVisibility(View.VISIBLE);
			quitBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}

		// Without this listener, a cancel closes the dialog and the listener is never told.
		if(dismissOnCancel){
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// The outer class name is needed here because the parameter shadows the dialog
					// field.
					AlertDialogBuilder.this.dialog.dismiss();
					if(listener!=null){
						listener.onOrderClearConfirmed(false);
					}
				}
			});
		}

		//If activity is finished then don't show the dialog
		if(!act.isFinishing()){
			dialog.show();
		}
	}
	
	/**
	 * Passes null as the negative label, so the negative button is hidden and only OK remains.
	 */
	public void showMessage(Activity activity, String message){
		show(activity,message,activity.getString(R.string.lblOk),null);
	}

}
