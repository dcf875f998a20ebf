/*
 * Runs a feedback screen where the user rates and comments, and can switch to a feedback-history
 * view. onCreate fills the form: for a logged-in user (login type 1) it hides any contact field
 * the stored profile already covers. onClickSubmitFeedbackButton validates the input, packs it
 * into a Ticket and sends it through SubmitFeedbackTask. toggleFeedbackForm opens the history,
 * either directly, after a LoadFormTask sync, or by first asking a guest to log in. Both submit
 * and login set pendingMarketLaunch, which onOrderClearConfirmed reads once a dialog is confirmed,
 * to open the menu list or start login.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.app.NotificationManager;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import app.exception.ServiceException;
import app.util.AppUtil;
import app.util.ThemeColors;
import app.location.task.BaseTask;
import app.data.model.ProfileDetails;
import app.data.model.Ticket;
import app.order.service.FeedbackService;
import app.order.service.OrderService;
import app.order.service.UserAccountService;
import app.config.AppNavigator;
import app.config.AppSession;

import com.imenu4u.restaurant.lovinghut.R;

import java.util.Locale;

public class FeedbackActivity extends BaseActivity implements MenuCallback {

	Button submitButton;
	/**
	 * Set in onPrepareOptionsMenu, so it stays null until the options menu has been prepared.
	 */
	MenuItem feedbackHistoryItem;
	/**
	 * Loaded only for login type 1 and left null for guests, so on submit every contact value then
	 * comes from the form.
	 */
	ProfileDetails customerInfo;
	boolean guest;
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback_layout);

		this.initToolbar();
		
        setTitleText(getString(R.string.lblFeedback));
        
        // Any login type other than 1 counts as a guest, and a guest must log in before seeing the
        // history.
        guest = (AppUtil.getLoginType(getApplicationContext()) != 1);
                       
        findViewById(R.id.parentLayout).setBackgroundColor(ThemeColors.getColor2(getApplicationContext(), "APP_CUST_BACKGROUND_COLOR"));
        ThemeColors.getColor2(getApplicationContext(), "APP_CUST_HEADER_TEXT_COLOR");
        
		// Set rating if any
		float rating = getIntent().getFloatExtra("custRating", 0);
		// The extra defaults to 0, so the bar keeps its layout value unless the caller passed a
		// positive rating.
		if (rating > 0)	((RatingBar) findViewById(R.id.ratingBar)).setRating(rating);
				
		//Customize view
		submitButton = (Button) findViewById(R.id.btnSubmitFeedback);
		
		//If user is logged in, do not collect name, email and phone
		if (AppUtil.getLoginType(getApplicationContext()) == 1) {
			
			customerInfo = new UserAccountService(getApplicationContext()).getCurrentPerson();
			
			EditText editTxtPersonName 	= (EditText) findViewById(R.id.editTxtPersonName);
	        EditText editTxtPersonEmail 		= (EditText) findViewById(R.id.editTxtPersonEmail);
            EditText editTxtPersonContactNo		= (EditText) findViewById(R.id.editTxtPersonContactNo);

	        // Each contact field is shown only when the matching profile value is blank. The email
	        // field checks getStreet, which is also the value submit uses as the email.
	        editTxtPersonName.setVisibility(AppUtil.isBlank(customerInfo.getName()) ? View.VISIBLE : View.GONE);
	        editTxtPersonEmail.setVisibility(AppUtil.isBlank(customerInfo.getStreet()) ? View.VISIBLE : View.GONE);
            editTxtPersonContactNo.setVisibility(AppUtil.isBlank(customerInfo.getPhone()) ? View.VISIBLE : View.GONE);
		}
		
		((EditText)findViewById(R.id.editTxtPersonContactNo)).addTextChangedListener(new PhoneNumberFormattingTextWatcher(Locale.US.getCountry()));
		
		boolean isFromNotification = getIntent().getBooleanExtra("isFromNotification", false);
		if (isFromNotification) {
			NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			// Clears notification 1006, and the call below with both flags false goes straight to
			// the history.
			manager.cancel(1006);
			
			View scrollViewFbForm	= findViewById(R.id.scrollViewFbForm);
			toggleFeedbackForm(scrollViewFbForm, false, false);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.findItem(R.id.action_home).setVisible(false);
		menu.findItem(R.id.action_review_order).setVisible(false);
		// setVisible returns the same item, so this both shows it and keeps a reference for
		// toggleFeedbackForm.
		feedbackHistoryItem = menu.findItem(R.id.action_FeedbackHistory).setVisible(true);
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		int id = item.getItemId();
		if (id == R.id.action_FeedbackHistory) {
			
			// Hide keyboard
			AppUtil.hideKeyboardFromView(this, (EditText) findViewById(R.id.editTxtFeedback));			
			
			View scrollViewFbForm	= findViewById(R.id.scrollViewFbForm);
			// A hidden form means the history is showing, so toggleFeedbackForm's first branch
			// brings the form back; otherwise it opens the history.
			boolean isHistoryMode	= !(scrollViewFbForm.getVisibility() == View.VISIBLE);
			toggleFeedbackForm(scrollViewFbForm, isHistoryMode, false);
			
			return true;
		} else if (id == android.R.id.home) {
			
			View scrollViewFbForm	= findViewById(R.id.scrollViewFbForm);
			boolean isHistoryMode	= !(scrollViewFbForm.getVisibility() == View.VISIBLE);
			// Home only returns to the form from history mode; from the form it falls through to
			// the default handling below.
			if (isHistoryMode) {
				toggleFeedbackForm(scrollViewFbForm, isHistoryMode, true);
				return true;
			}
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * isHistoryMode true restores the form. Otherwise, unless backPressed is set, it opens the
	 * history; with backPressed and no history mode it does nothing.
	 */
	private void toggleFeedbackForm(View view, boolean isHistoryMode, boolean backPressed) {
		
		if (isHistoryMode) {
		
			setTitleText(getString(R.string.lblFeedback));			
			findViewById(R.id.listviewRecentFeedbacks).setVisibility(View.GONE);
			view.setVisibility(View.VISIBLE);
			findViewById(R.id.layoutDataNA).setVisibility(View.GONE);
			// Guarded because the menu may not have been prepared yet, leaving feedbackHistoryItem
			// null.
			feedbackHistoryItem	= feedbackHistoryItem != null ? feedbackHistoryItem.setVisible(true) : null; 
		
		} else if (!backPressed){
			
			if (guest) {
				
				if (AppUtil.isDineInMode(this)) {
					AppNavigator.openMyReviews(this);
				} else {
					// Marks the login choice, so onOrderClearConfirmed starts login once the user
					// confirms this dialog.
					pendingMarketLaunch	= 2;
					AlertDialogBuilder dialog = new AlertDialogBuilder(this);
					dialog.show(this, getString(R.string.msgLoginUser), "Login", getResources().getString(R.string.lblOk));
				}
			} else {
				// For signed-in users this sync runs first; its onPostExecute then opens the
				// history.
				new LoadFormTask(this, true).execute();
			} 				
		}
	}
	
	@Override
	public void onBackPressed() {
		
		View scrollViewFbForm	= findViewById(R.id.scrollViewFbForm);
		boolean isHistoryMode	= !(scrollViewFbForm.getVisibility() == View.VISIBLE);
		
		// Called with backPressed true, so from the form this does nothing and the normal back
		// handling below runs.
		toggleFeedbackForm(scrollViewFbForm, isHistoryMode, true);
		if (isHistoryMode) return;
		
		super.onBackPressed();
	}

	@Override
	public void onMenuSelected(int parentPos, int header, int childPos) {}

	@Override
	public void onMenuEvent(String type, String itemId) {}

	@Override
	public void onOrderClearConfirmed(boolean clearedOrder) {
		// Each branch resets pendingMarketLaunch to 0 before acting, so a repeated confirmation
		// does not reopen the menu or login.
		if (clearedOrder) {
			
			if (pendingMarketLaunch == 1) {
				pendingMarketLaunch = 0;				
				new OrderService(this).openMenuList();
			}
			
			if (pendingMarketLaunch == 2) {
				pendingMarketLaunch = 0;
				UserAccountService userService = new UserAccountService(this);					
				boolean isFromRegister = true;
				userService.startLogin(isFromRegister);	
			}
		}
	}

	public void onClickSubmitFeedbackButton(View view) {

		String pName 		= null;
		String pEmail 		= null;
        String pContactNo	= null;

        // A non-blank profile value wins over the form; for example, a profile name "Ana" is sent
        // even if the hidden name field holds other text.
        if(customerInfo != null && !AppUtil.isBlank(customerInfo.getName())) {
            pName 	=  customerInfo.getName();
        } else {
            // Get data from form
            EditText editTxtPersonName 	= (EditText) findViewById(R.id.editTxtPersonName);
            pName = editTxtPersonName.getText().toString();
        }
		
		
		if(customerInfo != null && !AppUtil.isBlank(customerInfo.getStreet())) {
            pEmail =  customerInfo.getStreet();
        } else {
            EditText editTxtPersonEmail 		= (EditText) findViewById(R.id.editTxtPersonEmail);
            pEmail = editTxtPersonEmail.getText().toString();
        }
		
		if(customerInfo != null && !AppUtil.isBlank(customerInfo.getPhone())) {
            pContactNo =  customerInfo.getPhone();
        } else {
            EditText editTxtPersonContactNo		= (EditText) findViewById(R.id.editTxtPersonContactNo);
            pContactNo = editTxtPersonContactNo.getText().toString();
		}

		float rating = ((RatingBar) findViewById(R.id.ratingBar)).getRating();
		EditText editTxtFeedback = (EditText) findViewById(R.id.editTxtFeedback);
		String feedback = editTxtFeedback.getText().toString();
		
		// Checks run in a fixed order and stop at the first failure: name, email (blank or
		// malformed), feedback text, then a rating above 0.
		if (AppUtil.isBlank(pName)) {
			AlertDialogBuilder dialog = new AlertDialogBuilder(this);			
			dialog.show(this, "Please enter your name.", getResources().getString(R.string.lblOk), null);
			return;
		} else if (AppUtil.isBlank(pEmail) || !AppUtil.isValidEmail(pEmail)){
			AlertDialogBuilder dialog = new AlertDialogBuilder(this);
			dialog.show(this, "Please enter your valid email Id.", getResources().getString(R.string.lblOk), null);			
			return;			
		}else if (AppUtil.isBlank(feedback)) {
			AlertDialogBuilder dialog = new AlertDialogBuilder(this);
			dialog.show(this, "Please enter your feedback.", getResources().getString(R.string.lblOk), null);			
			return;
		} else if (rating <=0 ){
			AlertDialogBuilder dialog = new AlertDialogBuilder(this);
			dialog.show(this, "Please give rating.", "OK", null);			
			return;
		} else if(!AppUtil.isBlank(pContactNo)) {
			String errorMsg  = AppUtil.validateMobile(pContactNo);
			if(!AppUtil.isBlank(errorMsg)) {
				AlertDialogBuilder dialog = new AlertDialogBuilder(this);			
				dialog.show(this, errorMsg, getResources().getString(R.string.lblOk), null);
				return;
			}
		}
				

		AppUtil.hideKeyboardFromView(this, editTxtFeedback);

		Ticket pVo = new Ticket();
		
		pVo.setStation(pName);
		pVo.setCustomer(pEmail);
		pVo.setCourse(AppUtil.normalizePhoneNumber(pContactNo));
		pVo.setKitchenNote(feedback);
		// The rating is truncated, so 3.5 stars is sent as "3".
		pVo.setReference(String.valueOf((int) ((RatingBar) findViewById(R.id.ratingBar)).getRating()));		
		pVo.setNumber(AppSession.getInstance(getApplicationContext()).getPersonId());
		pVo.setCovers(AppSession.getInstance(getApplicationContext()).getRestaurantId());
		pVo.setPrinter("A");

		// Kept disabled while the request runs to block double submits; SubmitFeedbackTask
		// re-enables it in both outcomes.
		submitButton.setEnabled(false);
		
		new SubmitFeedbackTask(this, true, pVo).execute();
	}
	
	/**
	 * Syncs feedback in the background, then opens the reviews screen.
	 */
	class LoadFormTask extends BaseTask{

		public LoadFormTask(Activity activity,boolean cancelable) {
			super(activity, cancelable);
		}

		@Override
		protected Void doInBackground(Void... params) {
			
			try {
				FeedbackService feedbackService = new FeedbackService(appContext);
				// A sync failure is only logged; onPostExecute still opens the reviews screen with
				// whatever data is local.
				feedbackService.syncFeedback();
			} catch (ServiceException e) {
				e.getMessage();
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			AppNavigator.openMyReviews(FeedbackActivity.this);
		}
	}
	
	class SubmitFeedbackTask extends BaseTask{
		/**
		 * The feedback field holds the Ticket to send; submitted stays false unless the service
		 * returns true, and errorMessage is set only when the service throws.
		 */
		Ticket feedback = null;
		String errorMessage = null;
		boolean submitted = false;

		public SubmitFeedbackTask(Activity activity,boolean cancelable, Ticket feedback) {
			super(activity, cancelable);
			this.feedback = feedback;
		}

		@Override
		protected Void doInBackground(Void... params) {
			
			try {
				FeedbackService feedbackService = new FeedbackService(appContext);
				submitted = feedbackService.submitFeedback(feedback);
				
			} catch (ServiceException e) {
				errorMessage = e.getMessage();
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			if (submitted) {
				// After a successful submit, confirming the thank-you dialog makes
				// onOrderClearConfirmed open the menu list.
				pendingMarketLaunch = 1;				
				AlertDialogBuilder dialog = new AlertDialogBuilder(FeedbackActivity.this, true);
				dialog.show(activity, "Thank you for your feedback.\nTablewise team will try best to make you happy.", getResources().getString(R.string.lblOk), null);				
				clearForm();
			} else {
				pendingMarketLaunch = 0;
				AlertDialogBuilder dialog = new AlertDialogBuilder(FeedbackActivity.this);			
				// The service's own message is preferred, with a generic retry text when it is
				// blank.
				dialog.show(activity, !AppUtil.isBlank(errorMessage) ? errorMessage : "Error occured while sending feedback.Try Again.", getResources().getString(R.string.lblOk), null);
			}
			
			submitButton.setEnabled(true);
		}
	}

	/**
	 * Clears only direct EditText children of layoutFbForm; nested fields and the rating bar keep
	 * their values.
	 */
	private void clearForm() {
		
		LinearLayout layoutFbForm = (LinearLayout) findViewById(R.id.layoutFbForm);
		for(int i = 0; i < layoutFbForm.getChildCount(); i++) {
			
			View child = layoutFbForm.getChildAt(i);
			if(child instanceof EditText) ((EditText)child).setText(""); 
		}
	}
}
