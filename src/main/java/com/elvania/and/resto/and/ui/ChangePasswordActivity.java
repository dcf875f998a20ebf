/*
 * Lets the user set or change the account password. onCreate picks the toolbar title from whether
 * AppSession holds a password, and wires two eye icons that toggle masking on the two fields. The
 * submit handler checks the fields in order (blank, listed characters, mismatch) and stops at the
 * first failure with a red message; otherwise it starts ChangePasswordTask with the new value. The
 * task calls UserAccountService in the background, then on the UI thread either shows a toast and
 * finishes the activity or calls showMessage with the service's error text or a fallback string.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.config.AppSession;
import app.location.task.BaseTask;
import app.exception.ServiceException;
import app.order.service.UserAccountService;
import app.util.AppUtil;
import app.util2.TextUtils2;

import com.imenu4u.restaurant.lovinghut.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChangePasswordActivity extends BaseActivity {
    /**
     * Visibility state of the new-password field, toggled by its eye icon.
     */
    boolean passwordShown = false;

    /**
     * Makes the message area visible and writes the text in red; each call overwrites the previous
     * text, and nothing in this class hides the area again.
     */
    private void showMessage(String serviceMsg) {

       findViewById(R.id.layoutShowMsg).setVisibility(View.VISIBLE);
       TextView txtViewMsg = (TextView)findViewById(R.id.txtViewMsg);
       txtViewMsg.setTextColor(Color.RED);
       txtViewMsg.setText(serviceMsg);
    }

    /* Called when the user clicks the submit button */
	public void onClickOfSubmitButton(View view) {
		
		EditText editTxtNewPwd = (EditText)findViewById(R.id.editTxtNewPwd);
		EditText editTxtReenterNewPwd = (EditText)findViewById(R.id.editTxtReenterNewPwd);
		// A character class of space and the listed punctuation; a single match anywhere rejects
		// the password.
		Pattern aNumbers = Pattern.compile("[ #%^&*()_+\\-=\\[\\]{};':\"\\\\|,.<>\\/?]");
		String newPwdValue = editTxtNewPwd.getEditableText().toString();
		String reenterNewPwdValue = editTxtReenterNewPwd.getEditableText().toString();
		// Only the re-entered value is scanned; both values must be equal to pass the later check,
		// so any value that reaches the task has been scanned.
		Matcher aMatcher = aNumbers.matcher(reenterNewPwdValue);
		// A value of only whitespace counts as empty; this check runs first, so empty fields are
		// reported before character or mismatch errors.
		if(TextUtils2.isEmpty(newPwdValue.trim()) || TextUtils2.isEmpty(reenterNewPwdValue.trim())) {
		    showMessage(getResources().getString(R.string.requiredFieldValidationString));
		    return;
		}
		if (aMatcher.find()) {
		    showMessage(getResources().getString(R.string.lblPasswordOnlyAlphaNumeric));
		    return;
		}
		// Exact, case-sensitive comparison of the untrimmed strings, so "Abc1" against "abc1" is
		// rejected.
		if(!newPwdValue.equals(reenterNewPwdValue)) {
		    showMessage(getResources().getString(R.string.msgEnterCorrectNewPwd));
		    return;
		}
		
		ChangePasswordTask chgTask = new ChangePasswordTask(this, newPwdValue);
		chgTask.execute();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_change_password_layout);
		initToolbar();
		// An empty stored password means the user has none yet, so the create title is used; the
		// task repeats the same test.
		if(TextUtils2.isEmpty(AppSession.getInstance(getApplicationContext()).getPassword())) {
			setToolbarTitle(getResources().getString(R.string.lblCreatePwd));
		} else {
			setToolbarTitle(getResources().getString(R.string.lblChangePwd));
		}
		this.findViewById(R.id.imgNewPwd).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				ImageView i = (ImageView)v;

				EditText editTxtPwd = (EditText)findViewById(R.id.editTxtNewPwd);
				// Reads the state before flipping it: when hidden, removing the transformation
				// shows plain text; when shown, a new PasswordTransformationMethod masks the text
				// again.
				editTxtPwd.setTransformationMethod(!passwordShown ? null
						: new PasswordTransformationMethod());

				passwordShown = !passwordShown;
				if (passwordShown){
					i.setImageResource(R.drawable.showpass);
					// The gray filter is set only on the show branch and is not cleared on hide,
					// so it stays on the icon after the first toggle.
					i.setColorFilter(getApplicationContext().getResources().getColor(R.color.gray));
				}else{
					i.setImageResource(R.drawable.hidepass);
				}
			}
		});
		// Same toggle for the re-entry field, but its state lives in the listener's own field
		// rather than on the activity.
		this.findViewById(R.id.imgReenterNewPwd).setOnClickListener(new View.OnClickListener(){
			boolean reenterPasswordShown = false;

			@Override
			public void onClick(View v) {
				ImageView i = (ImageView)v;

				EditText editTxtPwd = (EditText)findViewById(R.id.editTxtReenterNewPwd);
				editTxtPwd.setTransformationMethod(!reenterPasswordShown ? null
						: new PasswordTransformationMethod());

				reenterPasswordShown = !reenterPasswordShown;
				if (reenterPasswordShown){
					i.setImageResource(R.drawable.showpass);
					i.setColorFilter(getApplicationContext().getResources().getColor(R.color.gray));
				}else{
					i.setImageResource(R.drawable.hidepass);
				}
			}
		});
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Hides the home and review-order actions; findItem returns null for an id the menu lacks,
		// so both ids must exist in the inflated menu.
		MenuItem homeItem = menu.findItem(R.id.action_home);
		homeItem.setVisible(false);

		MenuItem reviewOrderItem = menu.findItem(R.id.action_review_order);
		reviewOrderItem.setVisible(false);

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Fields written in doInBackground are read in onPostExecute, which runs after the background
	 * work completes.
	 */
	public class ChangePasswordTask extends BaseTask {
		boolean success = false;
		String newPassword;
		String errorMessage = null;

		public ChangePasswordTask(Activity activity, String newPassword) {
			super(activity, true);
			this.newPassword = newPassword;
		}

		@Override
		protected void onPostExecute(Void param) {
			super.onPostExecute(param);

			// success keeps its false default when the service throws, so failures take the
			// message branch.
			if(success) {
				Toast.makeText(activity, AppUtil.getStringResource(activity, R.string.msgPwdChange), Toast.LENGTH_LONG).show();
				ChangePasswordActivity.this.finish();
			} else {
				// Falls back to the generic not-changed string when the service returned false
				// without throwing, which leaves errorMessage null.
				ChangePasswordActivity.this.showMessage(errorMessage==null ? AppUtil.getStringResource(activity, R.string.msgPwdNotChnage) : errorMessage);
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// The same split onCreate uses for the title: creating a first password and changing
				// one both go to changePassword.
				String password = AppSession.getInstance(getApplicationContext()).getPassword();
				if(TextUtils2.isEmpty(password)) {
					success = new UserAccountService(appContext).changePassword(newPassword);
				} else {
					success = new UserAccountService(appContext).changePassword(newPassword);
				}
			} catch (ServiceException ex) {
				// Only ServiceException is caught; the message shown to the user is the
				// exception's own text.
				errorMessage = ex.getMessage();
			}

			return null;
		}

	}
}
