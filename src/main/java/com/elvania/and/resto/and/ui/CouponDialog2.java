/*
 * Builds a themed popup with one text field, checks its contents with CouponService through the
 * inner AddCouponTask, and reports the outcome on the activity. showAddCouponDialog wires the
 * buttons. A non-blank code starts the task and closes the popup at once, so the result is shown
 * later by the task's onPostExecute. The task reads the outer activity, resultListener and
 * parentDialog fields. Its outcome travels from doInBackground to onPostExecute through the
 * succeeded and errorMessage fields.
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
import android.widget.Toast;

import app.order.service.CouponService;
import app.exception.ServiceException;
import app.location.task.BaseTask;
import app.util.AppUtil;
import app.util.ThemeColors;

import com.imenu4u.restaurant.lovinghut.R;

/**
 * Dialog that takes a coupon code and checks it in the background. A valid code is reported to
 * resultListener through onOrderClearConfirmed(true). Its own MenuCallback methods do nothing; it
 * implements the interface so it can be handed to AlertDialogBuilder.
 */
public class CouponDialog2 implements MenuCallback{

	/**
	 * dialog is created anew on each showAddCouponDialog call; parentDialog may be null, and then
	 * a successful check leaves no other dialog to close.
	 */
	AlertDialog dialog, parentDialog = null;
	
	Activity activity = null;
	
	MenuCallback resultListener = null;;
	
	public CouponDialog2(Activity activity, MenuCallback resultListener, AlertDialog parentDialog){
		this.activity = activity;
		this.resultListener = resultListener;
		this.parentDialog = parentDialog;
	}
	
	@Override
	public void onMenuSelected(int levelSeq, int menuSeq, int quantity) {
		
	}
	
	/**
	 * The layout is shared with the favourite-order popup, so the header, hint and save button
	 * text are overwritten here to read as a coupon form.
	 */
	public void showAddCouponDialog() {
		LayoutInflater layoutInflater = activity.getLayoutInflater();
		final View dialogView =  layoutInflater.inflate(R.layout.popup_markfavouriteorder_layout, null);
		
		dialogView.setBackgroundColor(ThemeColors.getColor2(activity, "APP_CUST_BACKGROUND_COLOR"));
		int headerTextColor = ThemeColors.getColor2(activity, "APP_CUST_HEADER_TEXT_COLOR");
		int themeColor = ThemeColors.getColor2(activity, "APP_CUST_THEME_COLOR");
		dialogView.findViewById(R.id.layoutHeader).setBackgroundColor(themeColor);
		
		TextView lblEnterTag = (TextView)dialogView.findViewById(R.id.txtLblEnterTag); 
		lblEnterTag.setTextColor(ThemeColors.getColor2(activity, "APP_CUST_BODY_TEXT_COLOR"));

		final EditText couponCodeText = (EditText) dialogView.findViewById(R.id.editTxtFavouriteOrderTag);

		dialog = new AlertDialog.Builder(activity).create();
		dialog.setView(dialogView, 0, 0, 0, 0);
		// Hides the keyboard on every dismissal, including a back press that bypasses both
		// buttons.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface arg0) {				
				AppUtil.hideKeyboard(activity);
			}
		});

		couponCodeText.setHint("Enter Coupon Code");

		TextView txtViewHeaderTitle = (TextView) dialogView.findViewById(R.id.txtViewHeaderTitle);
		// In test mode the title is forced to white instead of the themed header color.
		txtViewHeaderTitle.setTextColor(AppUtil.isTestMode() ? Color.WHITE : headerTextColor);
		txtViewHeaderTitle.setText("Add Coupon");

		Button btnMarkFavouriteOrder = (Button) dialogView.findViewById(R.id.btnSaveMarkFavouriteOrder);
		btnMarkFavouriteOrder.setTextColor(headerTextColor);
		btnMarkFavouriteOrder.setBackgroundColor(themeColor);
		btnMarkFavouriteOrder.setText("Add Coupon");

		btnMarkFavouriteOrder.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				String couponCode = couponCodeText.getText().toString();
				// Blank input does not start the task; it shows an alert with this object as its
				// callback and leaves the popup open for another try.
				if (!AppUtil.isBlank(couponCode)) {
					// The popup is dismissed right after the task starts, without waiting for the
					// check, so a failure is reported later in a separate alert.
					new AddCouponTask(activity, true, couponCode).execute();
					AppUtil.hideKeyboardInDialog(activity, dialog);
					dialog.dismiss();
				} else {
					AlertDialogBuilder alertHelper = new AlertDialogBuilder(CouponDialog2.this);
					alertHelper.show(activity, activity.getResources().getString(R.string.msgEnterCouponCode),
						activity.getResources().getString(R.string.lblOk), null);
				}				
			}
		});

		Button btnCancelMarkFavouriteDialog = (Button) dialogView.findViewById(R.id.btnCancel);
		btnCancelMarkFavouriteDialog.setTextColor(headerTextColor);
		btnCancelMarkFavouriteDialog.setBackgroundColor(themeColor);
		btnCancelMarkFavouriteDialog.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AppUtil.hideKeyboardInDialog(activity, dialog);
				dialog.dismiss();
			}
		});

		// Skips showing when the activity is finishing, since a dialog cannot be attached to a
		// closing window.
		if(!activity.isFinishing()){
			dialog.show();
		}
	}
	
	/**
	 * Inner rather than static, so onPostExecute can reach the outer activity, resultListener and
	 * parentDialog.
	 */
	public class AddCouponTask extends BaseTask {
		
		String couponCode = null;
		
		String errorMessage = null;
		
		boolean succeeded = false;
		
		public AddCouponTask(Activity activity, boolean isMobile, String couponCode) {
			super(activity, isMobile);
			this.couponCode = couponCode;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(succeeded) {
				Toast.makeText(activity, "Coupon added successfully", Toast.LENGTH_LONG).show();
				resultListener.onOrderClearConfirmed(true);
				if(!activity.isFinishing() && parentDialog != null) {
					parentDialog.dismiss();
				}
			} else {
				AlertDialogBuilder alertHelper = new AlertDialogBuilder(CouponDialog2.this);
				alertHelper.show(activity, AppUtil.isBlank(errorMessage) ? "Invalid Coupon Code"
						: errorMessage, activity.getResources()
						.getString(R.string.lblOk), null);
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			// A ServiceException is kept as errorMessage for onPostExecute instead of propagating,
			// and succeeded keeps its false default in that case.
			try {
				CouponService couponService = new CouponService(appContext);
				succeeded = couponService.isValidCouponCode(couponCode);
			} catch (ServiceException e) {
				errorMessage = e.getMessage();				
			}
			return null;
		}

	}
	
	@Override
	public void onOrderClearConfirmed(boolean selectedOK) {
		
	}

	@Override
	public void onMenuEvent(String eventName, String arg) {
		
	}


}
