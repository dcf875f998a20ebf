/*
 * Toggles whether an order is a favourite. An order whose message is "Y" gets a delete
 * confirmation; the answer comes back through onOrderClearConfirmed and starts FavouriteOrderTask
 * with action "N". Any other order gets a themed popup with a prefilled tag, and Save starts the
 * task with "Y" and that tag. The task calls OrderService.updateFavourite in the background, then
 * shows a toast, reloads the order history if it is showing and reports to the listener. The
 * marking flag and whether dialog was created record which path ran.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.exception.ServiceException;
import app.util.AppUtil;
import app.util.ThemeColors;
import app.util.TimeUtils;
import app.location.task.BaseTask;
import app.order.service.OrderService;
import app.data.model.PaymentDetails;

import com.imenu4u.restaurant.lovinghut.R;

import java.util.Date;

public class MarkFavouriteDialog implements View.OnClickListener, MenuCallback {
	Activity activity;
	PaymentDetails order;
	/**
	 * Stays null on the delete path; onPostExecute checks it to tell the two paths apart.
	 */
	AlertDialog dialog = null;
	View popupView;	
	/**
	 * Chooses between the "marked" and "deleted" success messages in onPostExecute.
	 */
	boolean marking = false;
	EditText tagInput;
	MenuCallback listener;
	
	public MarkFavouriteDialog(Activity parentActivity, MenuCallback listener, PaymentDetails order) {
		this.activity = parentActivity;
		this.listener = listener;
		this.order = order;
	}

	public void toggleFavourite(){
		// "Y" is matched ignoring case; a null message falls through to the mark path.
		if("Y".equalsIgnoreCase(order.getMessage())){
			//Show Delete Confirmation
			marking = false;
			AlertDialogBuilder helper = new AlertDialogBuilder(this);
			helper.show(activity, activity.getResources().getString(R.string.msgConfirmDeleteFavourite), "Yes", "No");
		} else {
			marking = true;
			//Show Edit Tag Dialog
			AlertDialog.Builder popupDialogBldr = new AlertDialog.Builder(activity);
			LayoutInflater inflater = activity.getLayoutInflater();
			popupView = inflater.inflate(R.layout.popup_markfavouriteorder_layout, null);

			int headerTextColor = ThemeColors.getColor2(activity, "APP_CUST_HEADER_TEXT_COLOR");
			int headerBkgColor = ThemeColors.getColor2(activity, "APP_CUST_THEME_COLOR");
			popupView.findViewById(R.id.layoutHeader).setBackgroundColor(headerBkgColor);
			
			Button btn = (Button)popupView.findViewById(R.id.btnSaveMarkFavouriteOrder);
			btn.setTextColor(headerTextColor);
			btn.setBackgroundColor(headerBkgColor);
			btn.setOnClickListener(this);
			
			btn = (Button)popupView.findViewById(R.id.btnCancel);
			btn.setTextColor(headerTextColor);
			btn.setBackgroundColor(headerBkgColor);
			btn.setOnClickListener(this);

			dialog = popupDialogBldr.create();
			dialog.setView(popupView, 0, 0, 0, 0);
			
			TextView titleText = (TextView) popupView.findViewById(R.id.txtViewHeaderTitle);
			titleText.setTextColor(AppUtil.isTestMode()?Color.WHITE:headerTextColor);
			titleText.setText(activity.getResources().getString(R.string.lblMarkFavouriteOrder));

			EditText tagText = (EditText) popupView.findViewById(R.id.editTxtFavouriteOrderTag);
			// The default tag is the order's timestamp formatted as ddMMMyyyy, with the cursor
			// placed at the end of the text.
			tagText.setText(TimeUtils.getDateFormat(activity, "ddMMMyyyy").format(new Date(order.getTimestamp())));
			tagText.setSelection(tagText.getText().length());
			popupView.findViewById(R.id.txtLblEnterTag).setVisibility(View.VISIBLE);
			
			// The popup is not shown if the activity is already finishing.
			if(!activity.isFinishing()) {
				dialog.show();
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		Resources res;
		switch(v.getId()){
		case R.id.btnCancel:
			tagInput = (EditText) popupView.findViewById(R.id.editTxtFavouriteOrderTag);
			AppUtil.hideKeyboardFromView(activity, tagInput);
			dialog.dismiss();
			break;			
		case R.id.btnSaveMarkFavouriteOrder:
			tagInput = (EditText) popupView.findViewById(R.id.editTxtFavouriteOrderTag);
			String tag = tagInput.getText().toString();
			// A blank tag only shows a toast and leaves the popup open; the keyboard is hidden
			// either way.
			if(AppUtil.isBlank(tag)) {
				res = activity.getResources();
				Toast.makeText(activity, res.getString(R.string.msgEnterFavouriteOrderTag), Toast.LENGTH_LONG).show();
			} else {
				// The popup stays open while the task runs; onPostExecute dismisses it.
				new FavouriteOrderTask(activity, true, "Y", tag).execute();
			}
			AppUtil.hideKeyboardFromView(activity, tagInput);
			break;
		}
	}

	/**
	 * Inner class: it reads the enclosing dialog's order, marking, dialog and listener.
	 */
	public class FavouriteOrderTask extends BaseTask {
		String action = null;
		String tag = null;
		boolean success;
		String errorMessage = null;
		public FavouriteOrderTask(Activity activity, boolean showProgressBar, String action, String tag) {
			super(activity, showProgressBar);
			this.action = action;
			this.tag = tag;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				OrderService orderService = new OrderService(appContext);
				success = orderService.updateFavourite(order.getServerOrderId(), order.getId(), action, tag);
			} catch (ServiceException e) {
				errorMessage = e.getMessage();
				success = false;
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			String msg = "";
			Resources res = null;
			// A server error message takes precedence; then success picks a message by marking;
			// anything else gets the generic error text.
			if(!AppUtil.isBlank(errorMessage)){
				msg = errorMessage;
			} else if(success && !marking) {
				res = activity.getResources();
				msg = res.getString(R.string.msgOrderDeleteFavouriteSuccess);
			} else if(success && marking) {
				res = activity.getResources();
				msg = res.getString(R.string.msgOrderMarkedFavouriteSuccess);
			} else if(success) {
				msg = "";
			} else {
				res = activity.getResources();
				msg = res.getString(R.string.msgErrorOccured);
			}
			Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
			// If the host is MyOrdersActivity showing OrderHistoryFragment, the history is
			// reloaded so the change shows.
			if((activity instanceof MyOrdersActivity)) {
				MyOrdersActivity activity2 = (MyOrdersActivity) activity;
				if(activity2.currentFragment instanceof OrderHistoryFragment){
					((OrderHistoryFragment)activity2.currentFragment).loadOrders();
				}
			}
			// The listener hears false after the mark path (and the popup is closed) and true
			// after the delete path, whether or not the server call succeeded.
			if(dialog != null) {
				dialog.dismiss();
				listener.onOrderClearConfirmed(false);
			} else {
				listener.onOrderClearConfirmed(true);
			}
		}

	}
	
	@Override
	public void onMenuEvent(String command, String value) {
		//Ignore
	}

	@Override
	public void onMenuSelected(int posInList, int menuItem, int navigateTo) {
		//Ignore
	}

	/**
	 * Called by AlertDialogBuilder with the Yes/No answer to the delete confirmation. The tag is a
	 * single space, not empty.
	 */
	@Override
	public void onOrderClearConfirmed(boolean confirmed) {
		// A "No" answer leaves the favourite unchanged.
		if(confirmed) {
			new FavouriteOrderTask(activity, true, "N", " ").execute();
		}
	}

}
