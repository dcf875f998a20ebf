/*
 * Walks a new user through registration on one activity in up to four screens: a phone and
 * password form, a success screen, an optional name and email form, and an optional referral code
 * and birth date form. Each screen is swapped in with setContentView. Each network step runs in an
 * inner BaseTask. Its doInBackground calls UserAccountService, and its onPostExecute either moves
 * to the next screen or calls showError on the current layout. The registered flag is set only
 * after a successful submit. From then on, home and order-clear handling go through
 * finishRegistration, which picks the menu list or restaurant selection and then finishes. Views
 * are looked up again on each screen because every setContentView replaces the previous ones.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.exception.ServiceException;
import app.util.AppUtil;
import app.util.SettingFlags;
import app.util.ThemeColors;
import app.util.TimeUtils;
import app.config.AppNavigator;
import app.config.AppSession;
import app.data.model.ProfileDetails;
import app.order.service.OrderService;
import app.order.service.RestaurantDao;
import app.order.service.UserAccountService;
import app.location.task.BaseTask;
import app.util2.TextUtils2;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.imenu4u.restaurant.lovinghut.R;

import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Registers a new user with mobile number and password, then lets the user
 * optionally complete the profile (name, email, referral code, birth date).
 */
public class RegisterUserActivity extends BaseActivity implements MenuCallback{


	/**
	 * Tracks whether the password text is shown in plain form; the eye icon listener flips it on
	 * each tap.
	 */
	boolean passwordVisible = false;
	/**
	 * Becomes true only when RegisterUserTask succeeds; after that, home and order-clear
	 * confirmation route through finishRegistration instead of plain back navigation.
	 */
	boolean registered = false;
	/**
	 * Built in onClickOfRegisterButton and read again by showSuccessStep for the login id it
	 * displays.
	 */
	ProfileDetails newUser;
	boolean fromRestaurantSelection;
	/**
	 * Filled asynchronously by the Firebase listener in onCreate and passed to submitPerson; it is
	 * still null if registration is submitted before that listener has run.
	 */
	String firebaseToken;
	/**
	 * Read once in onCreate and later applied to the skip button of the profile step.
	 */
	int themeColor, headerTextColor;
	View rootView;
    /**
     * dobField is assigned only in showReferralStep, so DobTextWatcher can only run after that
     * screen is shown.
     */
    EditText phoneField, dobField;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registeruser);
		FirebaseApp.initializeApp(this);

		// Requests the Firebase instance id without blocking; the token arrives later through the
		// success callback.
		FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
			@Override
			public void onSuccess(InstanceIdResult instanceIdResult) {

				firebaseToken = instanceIdResult.getToken();

			}
		});

		// The current field value, false, serves as the default when the extra is absent.
		fromRestaurantSelection =
				getIntent().getBooleanExtra("isFromRestaurantSelection", fromRestaurantSelection);

		rootView = findViewById(R.id.root);
		ViewTreeObserver viewTreeObserver = rootView.getViewTreeObserver();

		if (viewTreeObserver.isAlive()) {
			// Waits for the first layout pass so the root view has a size before the reveal
			// animation starts. It then removes itself so the animation does not replay on every
			// later layout. Below API 16 only the older removal method exists.
			viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					AppUtil.revealView(rootView, 2, 0, 0, 500L);
					if (android.os.Build.VERSION.SDK_INT < 16) {
						rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					} else {
						rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					}
				}
			});
		}

		initToolbar();
		setTitleText(getResources().getString(R.string.lblRegNewUser));

		// Colors are looked up by key through ThemeColors and kept for the later profile step.
		themeColor = ThemeColors.getColor2(getApplicationContext(), "APP_CUST_THEME_COLOR");
		headerTextColor = ThemeColors.getColor2(getApplicationContext(), "APP_CUST_HEADER_TEXT_COLOR");

		findViewById(R.id.imgShowPassword).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ImageView imageView = (ImageView) view;
				EditText passwordv=(EditText)findViewById(R.id.editTxPassword);
				// A null transformation method shows the text in plain form. While the flag is
				// still false the password is about to be revealed; otherwise masking is restored.
				// The flag is flipped inside the if condition itself, so the branch below sees the
				// new state.
				passwordv.setTransformationMethod(!passwordVisible ? null
						: new PasswordTransformationMethod());
                if(passwordVisible = !passwordVisible){
                    imageView.setImageResource(R.drawable.showpass);
                    imageView.setColorFilter(getApplicationContext().getResources().getColor(R.color.gray));
                } else {
                    imageView.setImageResource(R.drawable.hidepass);
                }
			}
		});
		this.phoneField = findViewById(R.id.editTxtPhoneNo);
		this.phoneField.requestFocus();
		this.phoneField.setOnTouchListener(hideMessageOnTouch);
		// Puts the cursor after any text already in the field.
		this.phoneField.setSelection(this.phoneField.getText().length());

		findViewById(R.id.editTxPassword).setOnTouchListener(hideMessageOnTouch);
		findViewById(R.id.root).setOnTouchListener(hideKeyboardOnTouch);
	}

	/**
	 * Hides the error panel and the forgot-password button as soon as an input is touched;
	 * returning false lets the field still handle the touch and take focus.
	 */
	private View.OnTouchListener hideMessageOnTouch = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
            RegisterUserActivity.this.findViewById(R.id.layoutShowMsg).setVisibility(View.INVISIBLE);
            RegisterUserActivity.this.findViewById(R.id.btnForgotPassword).setVisibility(View.GONE);
            return false ;
		}
    };

	/**
	 * Hides the soft keyboard when the background is touched; returning false leaves the event to
	 * normal handling.
	 */
	private View.OnTouchListener hideKeyboardOnTouch = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
            AppUtil.hideKeyboard(RegisterUserActivity.this);
            return false ;
		}
    };

	@Override
	public void onMenuSelected(int restaurantID, int menuType, int drawableId) {

	}

	@Override
	public void onMenuEvent(String str, String string2) {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// Sets the pending code that onOrderClearConfirmed checks for, then leaves. It goes to
			// the next app screen if already registered, or uses ordinary back navigation
			// otherwise, which skips this class's animated onBackPressed.
			case android.R.id.home:
				pendingMarketLaunch = 101;
				if(registered){
					finishRegistration();
				} else{
					super.onBackPressed();
				}
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.findItem(R.id.action_home).setVisible(false);
		menu.findItem(R.id.action_review_order).setVisible(false);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onBackPressed() {
		// The hide animation of rootView runs before the activity finishes.
		pendingMarketLaunch = 101;
		AppUtil.hideViewAndFinish(this, rootView);
	}


	/**
	 * Opens the menu list when the session count is above zero or the screen was not opened from
	 * restaurant selection. Only when the count is zero and it came from restaurant selection does
	 * it open restaurant selection. In every case the activity finishes afterwards.
	 */
	private void finishRegistration(){
		if(AppSession.getInstance(this.getApplicationContext()).getRestaurantId() > 0
				|| !this.getIntent().getBooleanExtra("isFromRestaurantSelection", false)){
			new OrderService(this).openMenuList();
		} else if(this.getIntent().getBooleanExtra("isFromRestaurantSelection", false)){
			openRestaurantSelection();
		}
		finish();
	}

	/**
	 * This is used to register the user with Phone no and password
	 * @param view
	 */
	public void onClickOfRegisterButton(View view) {

		EditText phoneNoView = (EditText)findViewById(R.id.editTxtPhoneNo);
		EditText passwordView = (EditText)findViewById(R.id.editTxPassword);
		EditText confirmPwdView = (EditText)findViewById(R.id.etConfirmPwd);

		// Values are trimmed, so leading and trailing spaces never become part of the phone number
		// or password.
		String phoneNo = phoneNoView.getText().toString().trim();
		String password = passwordView.getText().toString().trim();
		String confirmPwd = confirmPwdView.getText().toString().trim();

		/** Password can accept only alphanumeric values. */
		Pattern pattern = Pattern.compile("[^A-Za-z0-9]");
		// find() succeeds on the first character that is not a letter or digit. For example,
		// 'abc1!' is rejected at '!', while 'abc123' passes.
		Matcher hasSpecialChar = pattern.matcher(password);

		// Checks run in order and stop at the first failure, which focuses that field and sets its
		// inline error; the task starts only when every check passes.
		if (AppUtil.isBlank(phoneNo)) {
			phoneNoView.requestFocus();
			phoneNoView.setError("Please enter mobile number");
		} else if (phoneNo.length() < 10 || !phoneNo.matches("[0-9-]+")) {
			phoneNoView.requestFocus();
			phoneNoView.setError("Please enter valid mobile number");
		}  else if(AppUtil.isBlank(password)) {

			passwordView.requestFocus();
			passwordView.setError("Please enter new password");

		} else if (AppUtil.isBlank(confirmPwd)) {

			confirmPwdView.requestFocus();
			confirmPwdView.setError("Please confirm your password");

		} else if (!password.equals(confirmPwd)) {

			confirmPwdView.requestFocus();
			confirmPwdView.setError("Confirm password didn't match. Please try again.");

		} else if (hasSpecialChar.find()) {

			passwordView.requestFocus();
			passwordView.setError(getResources().getString(R.string.lblPasswordOnlyAlphaNumeric));

		}else {

			// The profile carries the normalized phone, the password in its title field and the
			// fixed postcode value; RegisterUserTask submits it with a progress indicator.
			newUser = new ProfileDetails();
			newUser.setPhone(AppUtil.normalizePhoneNumber(phoneNo));
			newUser.setTitle(password);
			newUser.setPostcode("SUB");
			new RegisterUserTask(this, true, newUser).execute();
			AppUtil.hideKeyboard(this);
		}
	}

	/**
	 * Shows step 2: the user is registered and the login id and password are displayed.
	 */
	private void showSuccessStep() {

		// Replaces the whole step 1 layout, so the toolbar must be set up again and later lookups
		// find only step 2 views.
		setContentView(R.layout.activity_registeruser_step2);
		initToolbar();
		setTitleText(getResources().getString(R.string.lblRegNewUser));

		TextView txtViewLine1 = (TextView)findViewById(R.id.txtViewLine1Step2);
		TextView txtViewLine2 = (TextView)findViewById(R.id.txtViewLine2Step2);
		TextView txtViewLine3 = (TextView)findViewById(R.id.txtViewLine3Step2);

		txtViewLine1.setText("Registration Successful !!!");
		// The login id comes from newUser, while the password shown is read back from the session.
		txtViewLine2.setText("Your login id is " + newUser.getPhone()
				+ " and Password is " + AppSession.getInstance(this).getPassword());
		txtViewLine2.setTextColor(Color.BLACK);
		txtViewLine3.setText("Click Continue to complete your Profile (Optionally Name, Email, " +
				"Referral Code, Birth Date) OR Click Skip to Proceed with Online Order.");
	}

	/**
	 * Shows step 3 to update the email and name of the profile.
	 */
	private void showProfileStep() {
		setTitleText("Complete Profile");
		// Swaps in the step 3 layout holding the name and email fields and the continue and skip
		// buttons.
		setContentView(R.layout.activity_registeruser_step3);
		initToolbar();
		setTitleText(getResources().getString(R.string.lblRegNewUser));

		Button btnContinue = (Button)findViewById(R.id.btnContinue4Step3);
		Button btnSkip = (Button)findViewById(R.id.btnSkipStep3);

		btnSkip.setTextColor(headerTextColor);
		btnSkip.setBackgroundColor(themeColor);
		// Reattached because the new layout has its own root view.
		findViewById(R.id.root).setOnTouchListener(hideKeyboardOnTouch);
	}

	/**
	 * Masks the birth date input as MM/DD and keeps month and day within valid ranges.
	 */
	class DobTextWatcher implements TextWatcher {
		private String previousText = "";
		/**
		 * Placeholder letters fill the positions not yet typed. For example, the single digit '1'
		 * becomes '1MDD' and then '1M/DD'.
		 */
		private String mask = "MMDD";
		/**
		 * Holds the current date, so month lengths used for clamping come from the current year.
		 */
		private Calendar calendar =  TimeUtils.getCalendar(RegisterUserActivity.this, new Date());

		@Override
		public void afterTextChanged(Editable editable) {
			String input = editable.toString();
			// Once every digit is deleted the masked text is 'MM/DD', which is cleared to an empty
			// field; that empty text then re-enters here and returns at once.
			if (input.equals("MM/DD") ) {
				dobField.setText("");
			}
			else if (input.equals("") ) {
				return;
			}
			else if (!editable.toString().equals(previousText)) {
				// Keeps only digits and dots from the edited text and from the last formatted
				// text.
				String cleanInput = editable.toString().replaceAll("[^\\d.]", "");
				String cleanPreviousText = previousText.replaceAll("[^\\d.]","");
				int inputLength = cleanInput.length();
				int cursorPosition = inputLength;
				int offset = 2;
				// Counts the separator positions the typed digits have passed. For four digits, j
				// takes 2 and 4, so the cursor moves from 4 to 6 and is later capped at the text
				// length of 5.
				for (int j = 2; j <= inputLength && j < 6; j += offset) {
					cursorPosition ++;
				}

				// Equal digits mean only the slash was deleted, so the cursor steps back one
				// place.
				if (cleanInput.equals(cleanPreviousText)) {
					cursorPosition --;
				}

				String currentAndMaskedResult;
				// Fewer than four digits are padded with the remaining mask letters. Four or more
				// are parsed, and only the first four are used.
				if (cleanInput.length() < 4) {
					currentAndMaskedResult = cleanInput + mask.substring(cleanInput.length());
				}
				else {
					int mm = Integer.parseInt(cleanInput.substring(0, 2));
					int dd = Integer.parseInt(cleanInput.substring(2, 4));
					// A month above 12 becomes 12, and the day is capped at that month's length.
					// For example, '1340' gives month 12 and day 31, shown as '12/31'.
					if (mm > 12) mm = 12;
					calendar.set(Calendar.DAY_OF_MONTH, 1);
					calendar.set(Calendar.MONTH, mm-1);
					if (dd > calendar.getActualMaximum(Calendar.DATE)) dd = calendar.getActualMaximum(Calendar.DATE);
					currentAndMaskedResult = String.format("%02d%02d", mm, dd);
				}
				previousText = String.format("%s/%s", currentAndMaskedResult.substring(0, 2), currentAndMaskedResult.substring(2, 4));

				dobField.setText(previousText);
				// The cursor never goes past the end of the five-character text.
				dobField.setSelection(cursorPosition >= previousText.length() ? previousText.length() : cursorPosition);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

	};
	
	private void showReferralStep() {
		setContentView(R.layout.activity_registeruser_step4);
		initToolbar();
		setTitleText(getResources().getString(R.string.lblRegNewUser));
        // dobField must be set before the watcher runs, since the watcher writes through it.
        dobField = (EditText) findViewById(R.id.editTxtDOB);
        dobField.addTextChangedListener(new DobTextWatcher());
        findViewById(R.id.root).setOnTouchListener(hideKeyboardOnTouch);
        // The referral code label and field stay visible only when SettingFlags.isSettingK returns
        // true.
        if (!SettingFlags.isSettingK(getApplicationContext())) {
            findViewById(R.id.txtLblRefCode).setVisibility(View.GONE);
            findViewById(R.id.editTxtRefCode).setVisibility(View.GONE);
        }

	}

	/**
	 * Opens the menu list, or finishes the registration.
	 * @param view
	 */
	public void onClickOfSkipButton(View view) {

        // When the menu flag is 'Y', opens the menu list and resets the flag to empty without
        // finishing this activity; otherwise registration ends through finishRegistration.
        if(new OrderService(getApplicationContext()).getFromMenuFlag().equalsIgnoreCase("Y")){
            new OrderService(this).openMenuList();
            new OrderService(getApplicationContext()).setOrderFromMenuFlag("");
        } else{
			finishRegistration();
        }


	}

	/**
	 * Shows the step to enter the email and name.
	 * @param view
	 */
	public void onClickOfContinue2UpdateEmailName(View view) {
		showProfileStep();
	}

	/**
	 * Opens the forgot password screen.
	 * @param view
	 */
	public void onClickOfForgotPwdButton(View view) {
		// Passes on whether this screen was opened from restaurant selection.
		AppNavigator.openForgotPassword(this, fromRestaurantSelection);
	}

	/**
	 * This is used to validate the email and name, through the api submit the mail and name fields
	 * @param view
	 */
	public void onClickOfContinue2UpdateRefCodeDOB(View view) {
		EditText emailView = (EditText)findViewById(R.id.editTxtEmail);
		EditText nameView = (EditText)findViewById(R.id.editTxtName);

		String email = emailView.getText().toString().trim();
		String name = nameView.getText().toString().trim();

		// Email is optional, but a non-blank email must pass isValidEmail. When both fields are
		// blank, no request is sent and the referral step is shown directly.
		if (!AppUtil.isBlank(email) && !AppUtil.isValidEmail(email)) {

			showError("Please enter valid Email address");

		} else if (AppUtil.isBlank(email) && AppUtil.isBlank(name)) {

			showReferralStep();

		}  else {

			new UpdateEmailNameTask(this, true, name, email).execute();

		}
		return;
	}

	public void onClickOfDoneButton(View view) {
		EditText refCodeView = (EditText)findViewById(R.id.editTxtRefCode);
		EditText dobVieView = (EditText)findViewById(R.id.editTxtDOB);
		String refCode = refCodeView.getText().toString().trim();
		String dob = dobVieView.getText().toString().trim();
		long dobDate = 0;

		// The birth date is read as month then day separated by '/', matching the DobTextWatcher
		// mask. A month outside 1..12 or a day outside 1..31 stops here with an error.
		if (!AppUtil.isBlank(dob)) {
            String[] parts = dob.split("/");
            int month = TextUtils2.parseInt(AppUtil.getStringAt(parts, 0));
            int day = TextUtils2.parseInt(AppUtil.getStringAt(parts, 1));
			if (day <= 0 || month <= 0 || day > 31 || month > 12) {
                showError("Please enter the valid birth date.");
				return;
			}
            // The date takes the current date's year with the entered month and day and is sent as
            // epoch milliseconds; dobDate stays 0 when no date was entered.
            Calendar calendar = TimeUtils.getCalendar(RegisterUserActivity.this, new Date());
            calendar.set(Calendar.DAY_OF_MONTH, day);
            calendar.set(Calendar.MONTH, month-1);
            dobDate = calendar.getTime().getTime();
		}
		// With no referral code and no birth date, nothing is sent and registration finishes.
		if (AppUtil.isBlank(refCode) && dobDate <= 0) {
			finishRegistration();
		} else {
			new UpdateProfileTask(this, true, refCode, dobDate).execute();
		}
	}

	@Override
	public void onOrderClearConfirmed(boolean userConfirmation) {
		// Acts only when the user confirmed and the pending code was set to 101 earlier, as the
		// home handling does; the code is reset to 0 afterwards in every case.
		if(userConfirmation && pendingMarketLaunch == 101){
			if(registered){
				finishRegistration();
			} else{
				super.onBackPressed();
			}
		}
		pendingMarketLaunch = 0;
	}

	/**
	 * This is to show the error message
	 * @param errorMsg
	 */
	private void showError(String errorMsg) {
		(findViewById(R.id.layoutShowMsg)).setVisibility(View.VISIBLE);
		// Writes into the message panel of whichever layout is current; hideMessageOnTouch hides
		// that panel again.
		TextView txtView2 = (TextView) findViewById(R.id.txtViewLine2);
		txtView2.setTextColor(Color.RED);
		txtView2.setText(errorMsg);
	}

	/**
	 * This class will register the user with phone no and password
	 */
	public class RegisterUserTask extends BaseTask {

		/**
		 * success and errorMessage are written in doInBackground and read in onPostExecute.
		 */
		boolean success = false;
		String  errorMessage = null;
		ProfileDetails user;

		public RegisterUserTask(Activity activity, boolean showProgress,
								ProfileDetails user) {
			super(activity, showProgress);
			this.user = user;
		}

		@Override
		protected void onPostExecute(Void result)  {
			super.onPostExecute(result);
			// On success the user moves to step 2 and the stored forgot-password email is cleared.
			// On failure the phone is stored for the forgot-password screen, its button is shown,
			// and the server message, or a generic one, is displayed.
			if (success) {
				registered = true;
				getSupportActionBar().setDisplayHomeAsUpEnabled(false);
				showSuccessStep();
				UserAccountService userService = new UserAccountService(appContext);
				userService.saveForgotPwdEmail(null);
			} else {
				new UserAccountService(appContext).saveForgotPwdEmail(user.getPhone());
				findViewById(R.id.btnForgotPassword).setVisibility(View.VISIBLE);
				showError(AppUtil.isBlank(errorMessage) ? "Error occured.Please try again." : errorMessage);
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				UserAccountService userService = new UserAccountService(activity);
				// Submits the profile together with the Firebase token as it stands at this
				// moment.
				success = userService.registerPerson(user, false, true, firebaseToken, false);
				// In test mode, a successful registration also resets the restaurant last sync
				// time to -1.
				if (AppUtil.isTestMode() && success) {
					RestaurantDao dao = new RestaurantDao(appContext);
					dao.setLastSyncTime(-1L);
				}
			} catch (ServiceException e) {
				UserAccountService userService = new UserAccountService(appContext);
				userService.clearPersons();
				errorMessage = e.getMessage();
			}catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	/**
	 * This class will update the email and name to particular profile
	 */
	public class UpdateEmailNameTask extends BaseTask {

		boolean success = false;
		String  errorMessage = null;
		String name;
		String email;

		public UpdateEmailNameTask(Activity activity, boolean showProgress, String name, String email) {
			super(activity, showProgress);
			this.name = name;
			this.email = email;
		}

		@Override
		protected void onPostExecute(Void result)  {
			super.onPostExecute(result);
			// Success moves on to the referral and birth date step; failure keeps the user on the
			// name and email screen with the error.
			if (success) {
				showReferralStep();
			} else {
				showError(AppUtil.isBlank(errorMessage) ? "Error occured.Please try again." : errorMessage);
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				UserAccountService userService = new UserAccountService(activity);
				// Name and email are sent as entered; either may be blank, but the caller never
				// sends both blank.
				success = userService.sendReferralInvite(this.name, this.email, null, 0);
			} catch (ServiceException e) {
				errorMessage = e.getMessage();
			}catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	/**
	 * This class will apply the referral code and the birth date
	 */
	public class UpdateProfileTask extends BaseTask {

		boolean success = false;
		String  errorMessage = null;
		String refCode;
		long dobMillis;

		public UpdateProfileTask(Activity activity, boolean showProgress, String refCode, long dobMillis) {
			super(activity, showProgress);
			this.refCode = refCode;
			this.dobMillis = dobMillis;
		}

		@Override
		protected void onPostExecute(Void result)  {
			super.onPostExecute(result);
			// Success ends registration through finishRegistration; failure shows the error and
			// stays on this step.
			if (success) {
				finishRegistration();
			} else {
				showError(AppUtil.isBlank(errorMessage) ? "Error occured.Please try again." : errorMessage);
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				UserAccountService userService = new UserAccountService(activity);
				// dobMillis is 0 when no birth date was entered.
				success = userService.sendReferralInvite(null, null, this.refCode, this.dobMillis);
			} catch (ServiceException e) {
				errorMessage = e.getMessage();
			}catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}
}
