/*
 * Collects a fund raiser code in an AlertDialog, validates it off the main thread through
 * OrderService, and reports the outcome to the MenuCallback given to the constructor.
 * showFundRaiserDialog builds and shows the dialog, and its Apply button starts
 * ApplyFundRaiserTask. On success the task dismisses the dialog and calls the listener with true.
 * Cancelling by back press or the Cancel button calls the listener with false. The dialog field is
 * shared between the builder method and the task, so the task must only run after
 * showFundRaiserDialog.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.location.task.BaseTask;
import app.order.service.OrderService;
import app.exception.ServiceException;
import app.util.AppUtil;
import app.util.ThemeColors;
import app.util2.TextUtils2;

import com.imenu4u.restaurant.lovinghut.R;

public class FundRaiserDialog implements MenuCallback {
	
	Activity activity;
	AlertDialog dialog;
	MenuCallback listener;
	
	public FundRaiserDialog(Activity act, MenuCallback listener){
		this.activity = act;
		this.listener = listener;
	}
	
	public void showFundRaiserDialog(){
		LayoutInflater inflater = activity.getLayoutInflater();
		// Reuses the favourite-order popup layout; the hint, header text and button label are
		// overwritten below to suit a fund raiser code.
		final View layout = inflater.inflate(R.layout.popup_markfavouriteorder_layout, null);
		int headertextColor = ThemeColors.getColor2(activity, "APP_CUST_HEADER_TEXT_COLOR");
		int themeColor = ThemeColors.getColor2(activity, "APP_CUST_THEME_COLOR");
		View layoutHeader = layout.findViewById(R.id.layoutHeader);
		layoutHeader.setBackgroundColor(themeColor);
		final EditText editrxtFavouriteOrderTag = (EditText)layout.findViewById(R.id.editTxtFavouriteOrderTag);
		
		AlertDialog.Builder popupBuilder = new AlertDialog.Builder(activity);
		dialog = popupBuilder.create();
		dialog.setView(layout, 0, 0, 0, 0);
		// Fires on back press or an outside touch. The Cancel button calls dismiss, which does not
		// trigger this listener, so that button reports false itself.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				listener.onOrderClearConfirmed(false);
				
			}
		});
		
		editrxtFavouriteOrderTag.setHint("Enter Fund Raiser Code");
		
		TextView textviewHeader = (TextView)layout.findViewById(R.id.txtViewHeaderTitle);
		// In test mode the header text is forced to white instead of the theme header colour.
		textviewHeader.setTextColor(AppUtil.isTestMode()?Color.WHITE:headertextColor);
		textviewHeader.setText(activity.getResources().getString(R.string.lblApplyFrCode));
		
		Button btnSaveFavouriteOrder = (Button) layout.findViewById(R.id.btnSaveMarkFavouriteOrder);
		btnSaveFavouriteOrder.setTextColor(headertextColor);
		btnSaveFavouriteOrder.setBackgroundColor(themeColor);
		btnSaveFavouriteOrder.setText("Apply");
		btnSaveFavouriteOrder.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String code = editrxtFavouriteOrderTag.getText().toString();
				
				// A blank code never reaches the server; the user gets an alert asking for one
				// instead.
				if(!AppUtil.isBlank(code)){
					new ApplyFundRaiserTask(activity, true, code).execute();
				}else{
					new AlertDialogBuilder(FundRaiserDialog.this).show(activity, activity.getResources().getString(R.string.msgEnterFRCode), activity.getResources().getString(R.string.lblOk), null);
				}
				
			}
		});
		
		Button btnCancel = (Button) layout.findViewById(R.id.btnCancel);
		btnCancel.setTextColor(headertextColor);
		btnCancel.setBackgroundColor(themeColor);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				listener.onOrderClearConfirmed(false);
			}
		});
		
		// Showing a dialog on a finishing activity would fail because its window is going away.
		if(!activity.isFinishing()) {
			dialog.show();
		}
	}
	
	/**
	 * These callbacks exist only so this class can be passed to AlertDialogBuilder; the alerts it
	 * raises need no follow-up.
	 */
	@Override
	public void onMenuSelected(int selectedMenu, int optionSelected, int modiifersSize) {
	}

	@Override
	public void onOrderClearConfirmed(boolean isCleared) {
		
	}

	@Override
	public void onMenuEvent(String event, String extraInfo) {
		
	}
	public class ApplyFundRaiserTask extends BaseTask {
		
		String code = "";
		String result, errorMessage = null;
		public ApplyFundRaiserTask(Activity activity, boolean isCancellable, String code) {
			super(activity, isCancellable);
			this.code = code;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			// this.result is the field set in doInBackground, not the Void parameter that shadows
			// it; a non-empty value is the name the code was applied for.
			if(!TextUtils2.isEmpty(this.result)){
				new AlertDialogBuilder(FundRaiserDialog.this, false, true, true).show(
						activity, "Fund Raiser Code is applied for "+this.result, 
						activity.getResources().getString(R.string.lblOk), 
						null);
				dialog.dismiss();
				listener.onOrderClearConfirmed(true);
			}else{
				// Falls back to a generic message when the service gave no error text; the dialog
				// stays open so the user can try another code.
				new AlertDialogBuilder(FundRaiserDialog.this).show(activity,
						AppUtil.isBlank(errorMessage)?"Invalid Fund Raiser Code!!":errorMessage, 
						activity.getResources().getString(R.string.lblOk), 
						null);
			}
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			// Runs on the background thread; a ServiceException clears the result and keeps its
			// message for onPostExecute.
			try {
				this.result = new OrderService(appContext).validateFrCode(code);
			} catch (ServiceException e) {
				result = null;
				this.errorMessage = e.getMessage();
			}
			return null;
		}
	}

}
