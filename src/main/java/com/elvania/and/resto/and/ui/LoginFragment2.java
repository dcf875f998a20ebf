/*
 * Shows the id-and-password sign-in screen, runs the login, and on failure offers either
 * re-entering the password or requesting a reset. The login button validates and normalises a
 * numeric id as a mobile number, then starts LoginTask in the background with the Firebase token
 * obtained in onCreate. A failed login sets pendingAction to 1 and opens a two-choice dialog with
 * this fragment as listener; onOrderClearConfirmed reads that flag to either refocus the password
 * field or start PasswordResetTask, then clears it. A successful login finishes the host
 * SignUpActivity.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.config.AppNavigator;
import app.data.model.Attributes;
import app.data.model.NoteList;
import app.exception.ServiceException;
import app.location.task.BaseTask;
import app.order.service.RestaurantDao;
import app.order.service.UserAccountService;
import app.util.AppUtil;
import app.util2.TextUtils2;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.imenu4u.restaurant.lovinghut.R;

public class LoginFragment2 extends Fragment implements MenuCallback {

	/**
	 * Whether the password is shown as plain text; toggled by the eye icon.
	 */
	boolean passwordVisible = false;
	/**
	 * 1 while a failed-login dialog is open; onOrderClearConfirmed acts only on 1 and then resets
	 * it to 0.
	 */
	int pendingAction;
	/**
	 * Read from the host intent in onCreate, default false; passed on to the forgot-password
	 * screen.
	 */
	boolean fromRestaurantSelection;
	/**
	 * Set asynchronously from Firebase; null until that callback runs, and LoginTask sends the
	 * value held at the moment it starts.
	 */
	String deviceToken;
	EditText loginIdInput;
	EditText passwordInput;

	public LoginFragment2() {
	}

	/**
	 * The arguments bundle is empty; the fragment reads its flag from the activity intent instead.
	 */
	public static LoginFragment2 newInstance() {
        LoginFragment2 fragment = new LoginFragment2();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Views are looked up here because onCreateView has already returned the inflated layout.
		loginIdInput = (EditText) getView().findViewById(R.id.editTxtLoginId);
		passwordInput = (EditText) getView().findViewById(R.id.editTxtPwd);



		getView().findViewById(R.id.txtViewForgotPwd).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppNavigator.openForgotPassword(getActivity(), fromRestaurantSelection);
			}
		});

		getView().findViewById(R.id.btnLogin).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String loginId = loginIdInput.getText().toString();
				String password = passwordInput.getText().toString();
				// A numeric id is treated as a mobile number: it must pass validateMobile and is
				// normalised before login; other ids are sent as typed.
				if (AppUtil.isNumericOrRange(loginId)) {
					String errorMessage = AppUtil.validateMobile(loginId);
					if (!AppUtil.isBlank(errorMessage)) {
						new AlertDialogBuilder().showMessage(LoginFragment2.this.getActivity(), errorMessage);
						return;
					}
					loginId = AppUtil.normalizePhoneNumber(loginId);
				}
				// Checked after normalisation; whitespace-only input counts as blank.
				if (AppUtil.isBlank(loginId.trim()) || AppUtil.isBlank(password.trim())) {
					new AlertDialogBuilder().showMessage(LoginFragment2.this.getActivity(), getResources().getString(R.string.msgEnterMobileandPWd));
				} else {
					// Hides the keyboard before starting the background login.
					AppUtil.hideKeyboard(getActivity());
					LoginTask loginTask = new LoginTask(getActivity(), true, loginId, password);
					loginTask.execute();
				}
			}
		});

		getView().findViewById(R.id.imgShowPassword).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ImageView imh =  (ImageView) v;
				// When hidden, removing the transformation shows plain text; otherwise a new
				// PasswordTransformationMethod masks it again.
				passwordInput.setTransformationMethod(!passwordVisible ? null : new PasswordTransformationMethod());
				passwordVisible = !passwordVisible;
				if (passwordVisible) {
					imh.setImageResource(R.drawable.showpass);
					// Only the visible state sets a gray tint.
					imh.setColorFilter(LoginFragment2.this.getActivity().getResources().getColor(R.color.gray));
				} else {
					imh.setImageResource(R.drawable.hidepass);
				}
			}
		});

		// The privacy policy text is set only when the host is a BaseActivity.
		if(getActivity() instanceof BaseActivity) {
			BaseActivity activity = (BaseActivity)getActivity();
			TextView tvPrivacyPolicy = (TextView) getView().findViewById(R.id.tvLblPrivacyPolicy);
			BaseActivity.setPrivacyPolicyText(tvPrivacyPolicy, R.string.msgPrivacyPolicy4Contiune);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only success updates deviceToken; a failed token request leaves it null.
		FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
			@Override
			public void onSuccess(InstanceIdResult result) {
				String newToken = result.getToken();
				deviceToken = newToken;
			}
		});

		// The field's current value (false) is the default when the extra is absent.
		fromRestaurantSelection = getActivity().getIntent().getBooleanExtra("isFromRestaurantSelection",
				fromRestaurantSelection);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_sign_in, container, false);
		return view;
	}

	@Override
	public void onMenuSelected(int pos1, int pos2, int pos3) {

	}

	@Override
	public void onOrderClearConfirmed(boolean confirmed) {
		// pending action 1: retry after a failed login
		if (confirmed && pendingAction == 1) {
			// Confirmed: focus the password field and ask for the soft keyboard so the password
			// can be retyped.
			passwordInput.requestFocus();
			InputMethodManager imm =  (InputMethodManager) this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(passwordInput, InputMethodManager.SHOW_IMPLICIT);

		} else {
			// Declined: requests a reset for the id currently in the field, which is the raw text,
			// not the normalised number.
			if(confirmed==false && pendingAction == 1){
				PasswordResetTask resetTask = new PasswordResetTask(LoginFragment2.this.getActivity(), loginIdInput.getText().toString());
				resetTask.execute();
			}
		}
		// Reset after every callback so a later dialog result cannot repeat this action.
		pendingAction = 0;

	}

	@Override
	public void onMenuEvent(String itemId, String itmPropKey) {

	}

	/**
	 * Calls loginUser off the main thread and stores its status string; only "Y" counts as
	 * success.
	 */
	public class LoginTask extends BaseTask {
		String loginId;
		String password;
		String resultStatus = null;
		String errorMessage = null;

		public LoginTask(Activity activity, boolean showDialog, String loginId, String password) {
			super(activity, showDialog);
			this.loginId = loginId;
			this.password = password;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			// Skips UI work when the activity is gone or finishing.
			if(activity==null || activity.isFinishing()){
				return;
			}
			// Success clears the stored forgot-password email and finishes the host, which must be
			// a SignUpActivity.
			if (resultStatus != null && resultStatus.equals("Y")) {
				Toast.makeText(activity, getResources().getString(R.string.msgLogInSuccess), Toast.LENGTH_LONG).show();
				new UserAccountService(appContext).saveForgotPwdEmail(null);
				((SignUpActivity) getActivity()).finishSignUp();
			} else {

				// On failure the login id is saved for the forgot-password flow, and pendingAction
				// 1 tells onOrderClearConfirmed how to handle the dialog answer.
				new UserAccountService(appContext).saveForgotPwdEmail(loginId);
				pendingAction = 1;
				MenuCallback listener = LoginFragment2.this;
				// Shows the service error if any, otherwise the invalid-credentials string.
				new AlertDialogBuilder(listener).show(activity, errorMessage == null ? getResources().getString(R.string.msgInValidLoginCredles) : errorMessage, "Re-enter Password", "Request Password");
			}
		}

		@Override
		protected Void doInBackground(Void... voids) {
			try {
				UserAccountService accountService = new UserAccountService(appContext);
				resultStatus = accountService.loginUser(loginId, password,deviceToken);
				// In test mode a successful login sets the last sync time to -1.
				if(AppUtil.isTestMode() && "Y".equals(resultStatus)){
					RestaurantDao restaurantDao= new RestaurantDao(appContext);
					restaurantDao.setLastSyncTime(-1L);
				}
			} catch (ServiceException e) {
				errorMessage = e.getMessage();
			}
			return null;
		}
	}

	/**
	 * Looks up the login id and reads the first extras entry of the result: status "Y" means the
	 * reset was accepted and msg is the text to show.
	 */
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
				// Falls back to the emailed-password string when the server sends no message.
				new AlertDialogBuilder().showMessage(activity, !TextUtils2.isEmpty(resultMessage) ? resultMessage : getResources().getString(R.string.msgPwdSendToEmail));
			} else {
				// An empty result or a ServiceException both end here; without an error message
				// the invalid-user string is shown.
				new AlertDialogBuilder().showMessage(activity, !TextUtils2.isEmpty(errorMessage) ? errorMessage : getResources().getString(R.string.invalidUser));
			}

		}


		@Override
		protected Void doInBackground(Void... voids) {
			try {
				UserAccountService accountService = new UserAccountService(appContext);
				NoteList resultList = accountService.findUserByEmail(loginId);
				// A missing or empty extras list leaves success false.
				if (resultList.getExtras() != null && resultList.getExtras().size() > 0) {
					Attributes resultAttr = resultList.getExtras().get(0);
					success = "Y".equals( resultAttr.get("status"));
					resultMessage = resultAttr.get("msg");
				}
			} catch (ServiceException e) {
				errorMessage = e.getMessage();
			}
			return null;
		}
	}
}
