package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import app.data.model.Attributes;
import app.data.model.NoteList;
import app.exception.ServiceException;
import app.location.task.BaseTask;
import app.order.service.UserAccountService;
import app.util.AppUtil;
import app.util2.TextUtils2;

import com.imenu4u.restaurant.lovinghut.R;

/**
 * Forgot password: the login id (mobile number or email) goes to the server, which sends the
 * password to it. The field starts with the login id of the last failed login.
 */
public class ForgotPasswordActivity extends BaseActivity {

	EditText loginIdInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgot_password);
		initToolbar();
		setToolbarTitle("Forgot Password");

		loginIdInput = (EditText) findViewById(R.id.editTxtLoginId);
		String savedLoginId = new UserAccountService(this).getForgotPwdEmail();
		if (!AppUtil.isBlank(savedLoginId)) {
			loginIdInput.setText(savedLoginId);
		}

		findViewById(R.id.btnSubmit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String loginId = loginIdInput.getText().toString().trim();
				if (AppUtil.isBlank(loginId)) {
					new AlertDialogBuilder().showMessage(ForgotPasswordActivity.this, getString(R.string.requiredFieldValidationString));
				} else {
					AppUtil.hideKeyboard(ForgotPasswordActivity.this);
					new PasswordResetTask(ForgotPasswordActivity.this, loginId).execute();
				}
			}
		});
	}

	public class PasswordResetTask extends BaseTask {
		String loginId;
		String errorMessage = null;
		boolean success = false;
		String resultMessage = "";

		public PasswordResetTask(Activity activity, String loginId) {
			super(activity, true);
			this.loginId = loginId;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			if (success) {
				new UserAccountService(appContext).saveForgotPwdEmail(null);
				new AlertDialogBuilder().showMessage(activity, !TextUtils2.isEmpty(resultMessage) ? resultMessage : getResources().getString(R.string.msgPwdSendToEmail));
			} else {
				new AlertDialogBuilder().showMessage(activity, !TextUtils2.isEmpty(errorMessage) ? errorMessage : getResources().getString(R.string.invalidUser));
			}
		}

		@Override
		protected Void doInBackground(Void... voids) {
			try {
				NoteList resultList = new UserAccountService(appContext).findUserByEmail(loginId);
				if (resultList.getExtras() != null && resultList.getExtras().size() > 0) {
					Attributes resultAttr = resultList.getExtras().get(0);
					success = "Y".equals(resultAttr.get("status"));
					resultMessage = resultAttr.get("msg");
				}
			} catch (ServiceException e) {
				errorMessage = e.getMessage();
			}
			return null;
		}
	}
}
