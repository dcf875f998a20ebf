/*
 * Builds and shows a themed dialog from a custom layout and passes the user's button choice to the
 * listener. Header, body and buttons take colors from theme keys. The title is the app name in
 * test mode, otherwise the restaurant name, with the app name as fallback. The positive and
 * negative buttons call onOrderClearConfirmed with true or false and then dismiss. The optional
 * quit button dismisses without notifying anyone.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import app.util.AppUtil;
import app.util.ThemeColors;
import app.config.AppSession;

import com.imenu4u.restaurant.lovinghut.R;

/**
 * Themed confirmation dialog that reports the chosen button to a MenuCallback.
 */
public class DeliveryTypeDialog {
	private MenuCallback listener;
	/**
	 * Reassigned on each show call; the click handlers read this field when clicked, so they
	 * dismiss whichever dialog this instance created most recently.
	 */
	AlertDialog dialog;
	/**
	 * When true, show reveals the quit button, which closes the dialog without calling the
	 * listener.
	 */
	boolean showQuitButton = false;
	
	public DeliveryTypeDialog(MenuCallback _listener) {
		listener = _listener;
	}	

	public void show(Activity context, String msg, String positiveBtnLabel, String negativeBtnLabel ) {
        LayoutInflater inflater = context.getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.common_dialog_delivery_type_change, null);

        int themeColor = ThemeColors.getColor2(context, "APP_CUST_THEME_COLOR");
        int headerTextColor = ThemeColors.getColor2(context, "APP_CUST_HEADER_TEXT_COLOR");
        
        dialogLayout.findViewById(R.id.layoutHeader).setBackgroundColor(themeColor);
        dialogLayout.setBackgroundColor(ThemeColors.getColor2(context, "APP_CUST_BACKGROUND_COLOR"));
        
    	AlertDialog.Builder builder = new AlertDialog.Builder(context);
    	dialog = builder.create();
		dialog.setView(dialogLayout);
		
		boolean testMode = AppUtil.isTestMode();
		String title = null;
		// Test mode takes the app name; otherwise the session's restaurant name is used, and if
		// that is blank the app name is used anyway, so the header is never left empty.
		if(testMode) {
			title = context.getResources().getString(R.string.app_name);
		} else {
			title = AppSession.getInstance(context).getRestaurantName();
		}
		
		if(AppUtil.isBlank(title)) {
			title = context.getResources().getString(R.string.app_name);
		}
		TextView txtViewHeaderTitle = (TextView)dialogLayout.findViewById(R.id.txtViewHeaderTitle);
		
		// In test mode the title text is white whatever the theme; otherwise it uses the header
		// text theme color, the same one used for button labels.
		txtViewHeaderTitle.setTextColor(testMode ? Color.WHITE : ThemeColors.getColor2(context, "APP_CUST_HEADER_TEXT_COLOR"));
		txtViewHeaderTitle.setText(title);

		TextView msgTextBox = (TextView)dialogLayout.findViewById(R.id.txtViewDialogContent);
		msgTextBox.setTextColor(ThemeColors.getColor2(context, "APP_CUST_BODY_TEXT_COLOR"));
		msgTextBox.setText(msg);
		
		Button positiveBtn = (Button)dialogLayout.findViewById(R.id.btnPositive);
		positiveBtn.setBackgroundColor(themeColor);
		positiveBtn.setText(positiveBtnLabel);
		positiveBtn.setTextColor(headerTextColor);
		positiveBtn.setOnClickListener(new OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	listener.onOrderClearConfirmed(true);
				dialog.dismiss();
	        }
	    });  
		
		// A blank or null negative label hides that button entirely, leaving a single positive
		// choice that always reports true.
		if(!AppUtil.isBlank(negativeBtnLabel)) {
			Button negativeBtn = (Button)dialogLayout.findViewById(R.id.btnNegative);
			negativeBtn.setBackgroundColor(themeColor);
			negativeBtn.setTextColor(headerTextColor);
			negativeBtn.setText(negativeBtnLabel);
			negativeBtn.setOnClickListener(new OnClickListener() {
		        @Override
		        public void onClick(View v) {
		        	listener.onOrderClearConfirmed(false);
					dialog.dismiss();
		        }
		    });		
		} else {
			dialogLayout.findViewById(R.id.btnNegative).setVisibility(View.GONE);
		}
		
		if(showQuitButton){
			dialogLayout.findViewById(R.id.btnQuitPopup).setVisibility(View.VISIBLE);
			dialogLayout.findViewById(R.id.btnQuitPopup).setOnClickListener(new OnClickListener() {
								
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}

		// Showing a dialog over an activity that is finishing can raise a window error, so the
		// dialog is built but not shown in that case.
		if(!context.isFinishing()) {
			dialog.show();
		}
	}
}
