/*
 * Shows a popup with the user's loyalty point balance, fetched by LoyaltyPointsTask through
 * LoyaltyApi. showLoyaltyPopup builds the view and the PopupDialog, then starts the task. The
 * popup itself is shown only from the task's onPostExecute, and not at all when the fetch reports
 * an error. Logged-in users see balances and collection hints, while others see a register button
 * that starts login. Actions that need confirmation set pendingAction before raising an
 * AlertDialogBuilder with this class as callback, and onOrderClearConfirmed carries out the chosen
 * action.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.location.task.BaseTask;
import app.config.AppSession;
import app.order.service.LoyaltyApi;
import app.order.service.OrderService;
import app.order.service.UserAccountService;
import app.exception.ServiceException;
import app.util.AppUtil;
import app.util.ThemeColors;
import app.util.TimeUtils;
import app.util2.TextUtils2;

import com.imenu4u.restaurant.lovinghut.R;

import java.util.Date;

public class LoyaltyPointsPopup2 implements MenuCallback {
	
	private Activity activity;
	private View rootView;
	int pendingAction = 0;
	boolean isLoggedIn = false;
	int availablePoints = 0;
	int themeColor, headerTextColor;
	/**
	 * Static, so every instance shares it; it limits how often a popup can be built within the app
	 * process.
	 */
	static long lastShownTime;
	PopupDialog popup;
	String infoText;
	
	public LoyaltyPointsPopup2(Activity act){
		activity = act;
		// Login type 1 counts as logged in; the flag is read once here and not refreshed later.
		isLoggedIn = (AppUtil.getLoginType(act) == 1);
	}

	public void showLoyaltyPopup(boolean showAllRest){
		
		long currentTime = new Date().getTime();
		
		// Builds a popup only on the first call, or when TimeUtils.secondsBetween reports a
		// positive gap since the last one; otherwise the call does nothing.
		if(   lastShownTime == 0 ||
			  TimeUtils.secondsBetween(currentTime, lastShownTime) > 0) {
		
		lastShownTime = currentTime;
		
		LayoutInflater inflater = activity.getLayoutInflater();
		rootView = inflater.inflate(R.layout.popup_loyaltipoint_layout_new, null);
		View linear = rootView.findViewById(R.id.popupLoyatipointLinearLayout2);
		linear.setBackgroundColor(ThemeColors.getColor2(activity, "APP_CUST_BACKGROUND_COLOR"));
		themeColor = ThemeColors.getColor2(activity, "APP_CUST_THEME_COLOR");
		headerTextColor = ThemeColors.getColor2(activity, "APP_CUST_HEADER_TEXT_COLOR");
		Button btnLPHistory = (Button) rootView.findViewById(R.id.btnLPHistory);
		btnLPHistory.setText(Html.fromHtml(activity.getString(R.string.lblLoyaltyPointHistory)));
		
		rootView.setBackgroundColor(ThemeColors.getColor2(activity, "APP_CUST_BACKGROUND_COLOR"));
		
		ThemeColors.getColor2(activity, "APP_CUST_BODY_TEXT_COLOR");
		((TextView)rootView.findViewById(R.id.txtLblAvailablePoint)).setText("Available \nPoints");
		
		popup = new PopupDialog(activity,R.style.DialogStyle,rootView);
		View btnInfo = rootView.findViewById(R.id.btnInfo);
		btnInfo.setVisibility(View.VISIBLE);
		btnInfo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The info dialog shows infoText, which the task fills from pointsData[2]; until
				// the task finishes it is null.
				popup.dismiss();
				LoyaltyPointsPopup infoDialog = new LoyaltyPointsPopup(activity, infoText);
				infoDialog.show();
			}
		});
		
		ImageView imgClose = (ImageView)rootView.findViewById(R.id.imgClose);
		imgClose.setVisibility(View.VISIBLE);
		imgClose.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popup.dismiss();
			}
		});
		
		// The all-restaurants button appears only in test mode and only when the caller asks for
		// it.
		if(AppUtil.isTestMode() && showAllRest){
			Button btnLP4AllRest = (Button) rootView.findViewById(R.id.btnLP4AllRest);
			btnLP4AllRest.setVisibility(View.VISIBLE);
			btnLP4AllRest.setText(Html.fromHtml(activity.getString(R.string.lblSeeLP4AllRest)));
			btnLP4AllRest.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(isLoggedIn){
						// Opening the all-restaurant loyalty screen would clear an active order,
						// so the user confirms first; pendingAction 2 tells onOrderClearConfirmed
						// to remove the order.
						if(AppSession.getInstance(activity).getCurrentOrderId() > 0){
							pendingAction = 2;
							new AlertDialogBuilder(LoyaltyPointsPopup2.this).show(activity, 
									"There is currently active order.This will clear current order.Do you want to continue?", 
									activity.getResources().getString(R.string.lblYesNo_Yes), 
									activity.getResources().getString(R.string.lblYesNo_NO));
						}else{
							popup.dismiss();
							new LoyaltyApi(activity).openLoyaltyScreen(true);
						}
					}else{
						// pendingAction 1 makes a confirmed alert start login.
						pendingAction = 1;
						new AlertDialogBuilder(LoyaltyPointsPopup2.this).show(activity, 
								activity.getResources().getString(R.string.msgLoginUser), 
								"Login", 
								"OK");
					}
				}
			});
		}
		
		Button btnLPHistory2 = (Button) rootView.findViewById(R.id.btnLPHistory);
		
		// This task shows the popup once the points arrive; nothing here shows it.
		new LoyaltyPointsTask(activity, true).execute();
		
		btnLPHistory2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Reads the balance back from the text the task wrote, so the value passed on
				// depends on that view's current text.
				float availablePoints = AppUtil.parseFloatSafe(((TextView)rootView.findViewById(R.id.txtViewAvailablePoint)).getText().toString());
				Intent intent = new Intent(activity, LoyaltyPointDetailActivity.class);
				intent.putExtra("availableLP", availablePoints);
				activity.startActivity(intent);
			}
		});

	    }
	}
	
	@Override
	public void onOrderClearConfirmed(boolean isCleared) {
		// Only a call with true acts. In every case pendingAction resets to 0, so a later alert
		// cannot replay an old action.
		if(isCleared){
			if(pendingAction == 1){
				new UserAccountService(activity).startLogin(false);
			}else if(pendingAction == 2){
				popup.dismiss();
				new OrderService(activity).removeOrder(0, AppSession.getInstance(activity).getCurrentOrderId());
				new LoyaltyApi(activity).openLoyaltyScreen(true);
			}
		}
		pendingAction = 0;
	}

	@Override
	public void onMenuSelected(int selectedMenu, int optionSelected,
			int modiifersSize) {
		
		
	}

	@Override
	public void onMenuEvent(String event, String extraInfo) {
		
	}
	
	public class LoyaltyPointsTask extends BaseTask {
		String errorMessage = null;
		/**
		 * Defaults used when the fetch fails. Index 0 fills the available-points view, 1 the
		 * 30-day expiry view, 2 the info text, 3 the points needed to redeem, 4 the cash amount
		 * per point and 5 the credit amount.
		 */
		String[] pointsData = {"0", "0", "", "0", "0", "0"} ;
		
		public LoyaltyPointsTask(Activity activity, boolean canRetry){
			super(activity, canRetry);
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Also runs after a failed fetch, so in that case the defaults fill the views.
			infoText = pointsData[2];
			if(isLoggedIn){
				((TextView)rootView.findViewById(R.id.txtViewAvailablePoint)).setText(pointsData[0]);
				((TextView)rootView.findViewById(R.id.txtViewPointExpIn30Days)).setText(pointsData[1]);
				availablePoints = TextUtils2.parseInt(pointsData[0]);
				int collectionLimit = TextUtils2.parseInt(pointsData[3]);
				
				String cashAmount = AppSession.getInstance(activity).getCurrencySymbol()+pointsData[4];
				String arrow1 = "Get 1 point for every "+cashAmount;
				SpannableString spannableString1 = new SpannableString(arrow1);
				ForegroundColorSpan foregroundColorSpan1 = new ForegroundColorSpan(activity.getResources().getColor(R.color.newBtnBag1));
				// Offset 21 is the space after "every" in the fixed prefix "Get 1 point for every
				// ", so the span colours the currency symbol and amount; with "$" and "10" it
				// covers " $10".
				spannableString1.setSpan(foregroundColorSpan1, 21,arrow1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				
				TextView txtViewArrow1 = (TextView)rootView.findViewById(R.id.txtViewArrow1);
				txtViewArrow1.setText(spannableString1);
				txtViewArrow1.setVisibility(View.VISIBLE);
				
				String arrow2 = "Collect "+pointsData[3]+" points and Get "+AppSession.getInstance(activity).getCurrencySymbol()+pointsData[5]+" credit";
				SpannableString spannableString2 = new SpannableString(arrow2);
				ForegroundColorSpan foregroundColorSpan2 = new ForegroundColorSpan(activity.getResources().getColor(R.color.newBtnBag1));
				// These spans use fixed character offsets into arrow2, so they colour the same
				// positions whatever the lengths of the limit, symbol and credit values.
				spannableString2.setSpan(foregroundColorSpan2, 7, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				
				ForegroundColorSpan foregroundColorSpan3 = new ForegroundColorSpan(activity.getResources().getColor(R.color.newBtnBag1));
				spannableString2.setSpan(foregroundColorSpan3, 26, 31, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						
				TextView txtViewArrow2 = (TextView)rootView.findViewById(R.id.txtViewArrow2);
				txtViewArrow2.setText(spannableString2);
				txtViewArrow2.setVisibility(View.VISIBLE);
				
				TextView txtLblLPMsg = (TextView)rootView.findViewById(R.id.txtLblLPMsg);
				txtLblLPMsg.setVisibility(View.VISIBLE);
				// For example, 40 available with a limit of 100 gives "60 points away for free
				// food."; with the default limit of 0, any balance reads as redeemable.
				txtLblLPMsg.setText(availablePoints >= collectionLimit?"You can now redeem these points to get free food.":(collectionLimit - availablePoints) +" points away for free food.");
			}else{
				// Logged-out users get no point details, only a button that closes the popup and
				// starts login.
				rootView.findViewById(R.id.popupLotipointScrollView).setVisibility(View.GONE);
				Button btnReg4LoyaltyPoint = (Button) rootView.findViewById(R.id.btnReg4LoyaltyPoint);
				btnReg4LoyaltyPoint.setBackgroundColor(themeColor);
				btnReg4LoyaltyPoint.setTextColor(headerTextColor);
				
				btnReg4LoyaltyPoint.setVisibility(View.VISIBLE);
				btnReg4LoyaltyPoint.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						popup.dismiss();
						new UserAccountService(activity).startLogin(false);
					}
				});
			}
			// When there is an error message, only the toast appears and the popup is never shown;
			// the isFinishing check avoids showing it on an activity being torn down.
			if(!AppUtil.isBlank(errorMessage)){
				Toast.makeText(appContext, errorMessage, Toast.LENGTH_LONG).show();
			} else if(!activity.isFinishing()) {
				popup.show();
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			// A ServiceException leaves pointsData at its defaults and keeps the message for
			// onPostExecute.
			try {
				LoyaltyApi api = new LoyaltyApi(appContext);
				pointsData = api.fetchPointsSummary();
			} catch (ServiceException e) {
				errorMessage = e.getMessage();
			}
			return null;
		}
	}

}
