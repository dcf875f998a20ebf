/*
 * Sign-up screen that collects a phone number, a password and a confirmation of the password.
 * onCreate requests the Firebase instance token in the background and reads whether the flow came
 * from restaurant selection. onActivityCreated wires the password toggle, phone formatting,
 * message hiding on touch, and the forgot-password and register buttons. register() validates the
 * input and starts RegisterTask, which calls UserAccountService.registerPerson with the token. On
 * success the task opens RegistrationDetailsFragment through SignUpActivity. On failure it stores
 * the phone for forgot-password, reveals that button and shows a red error.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.location.task.BaseTask;
import app.data.model.ProfileDetails;
import app.order.service.RestaurantDao;
import app.order.service.UserAccountService;
import app.config.AppNavigator;
import app.exception.ServiceException;
import app.util.AppUtil;
import app.util.ThemeColors;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.imenu4u.restaurant.lovinghut.R;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterUserFragment extends Fragment implements MenuCallback {

    View rootView;

    ProfileDetails registerRequest;
    EditText phoneInput;
    boolean passwordVisible = false;

    /**
     * Filled in by the listener set in onCreate. It is still null if registration starts before
     * the token arrives, or if fetching the token fails.
     */
    String firebaseToken;

    boolean fromRestaurantSelection;
    /**
     * Set when RegisterTask succeeds; onOrderClearConfirmed finishes sign-up only after that.
     */
    boolean accountCreated = false;

    /**
     * The host must be a SignUpActivity, or the cast throws.
     */
    private void goToHome() {
        ((SignUpActivity)getActivity()).openFragment(RegistrationDetailsFragment.newInstance());

    }

    public static RegisterUserFragment newInstance() {
        RegisterUserFragment fragment = new RegisterUserFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }


    /**
     * Needs the fragment view to exist. The message stays visible until hideMessageListener hides
     * it.
     */
    private void showError(String msg) {
        getView().findViewById(R.id.layoutShowMsg).setVisibility(View.VISIBLE);
        TextView lblShowMsg = (TextView) getView().findViewById(R.id.txtViewLine2);
        lblShowMsg.setTextColor(Color.RED);
        lblShowMsg.setText(msg);
    }

    /**
     * Returning false lets the touched field still handle the event, so focus and cursor placement
     * work as usual.
     */
    private View.OnTouchListener hideMessageListener = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            getView().findViewById(R.id.layoutShowMsg).setVisibility(View.INVISIBLE);
            getView().findViewById(R.id.btnForgotPassword).setVisibility(View.GONE);
            return false;
        }
    };

    /**
     * Hides the keyboard on any touch of the root layout. Returning false leaves the event for
     * other handling.
     */
    private View.OnTouchListener rootTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            AppUtil.hideKeyboard(getActivity());
            return false;
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_registeruser, container, false);
        return view;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        rootView = getView().findViewById(R.id.root);

        int c1 = ThemeColors.getColor2(getActivity(), "APP_CUST_THEME_COLOR");
        int c2 = ThemeColors.getColor2(getActivity(), "APP_CUST_HEADER_TEXT_COLOR");

        getView().findViewById(R.id.imgShowPassword).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageView imgShowPassword = (ImageView) v;
                // The transformation is chosen from the state before the flip. With
                // passwordVisible false it is null, so the text shows in plain form, the flag
                // becomes true and the gray showpass icon is set.
                TransformationMethod method = !passwordVisible ? null : new PasswordTransformationMethod();
                ((EditText) getView().findViewById(R.id.editTxPassword)).setTransformationMethod(method);
                passwordVisible = !passwordVisible;
                if (passwordVisible) {
                    imgShowPassword.setImageResource(R.drawable.showpass);
                    imgShowPassword.setColorFilter(getActivity().getResources().getColor(R.color.gray));
                } else {
                    imgShowPassword.setImageResource(R.drawable.hidepass);
                }
            }
        });

        phoneInput = (EditText) getView().findViewById(R.id.editTxtPhoneNo);
        phoneInput.requestFocus();
        phoneInput.setOnTouchListener(hideMessageListener);
        // Formats the number while it is typed, using US formatting rules.
        phoneInput.addTextChangedListener(new PhoneNumberFormattingTextWatcher(Locale.US.getCountry()));
        // Places the cursor after any existing text.
        phoneInput.setSelection(phoneInput.getText().length());
        getView().findViewById(R.id.editTxPassword).setOnTouchListener(hideMessageListener);


        rootView.setOnTouchListener(rootTouchListener);
        getView().findViewById(R.id.btnForgotPassword).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppNavigator.openForgotPassword(getActivity(), fromRestaurantSelection);
            }
        });

        getView().findViewById(R.id.btnRegister).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register();
            }
        });


        // The privacy-policy text is set only when the host is a BaseActivity.
        if (getActivity() instanceof BaseActivity) {
            BaseActivity activity = (BaseActivity) getActivity();
            BaseActivity.setPrivacyPolicyText(((TextView) getView().findViewById(R.id.tvLblPrivacyPolicy)), R.string.msgPrivacyPolicy4CreateAccount);
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a success listener is registered, so firebaseToken remains null if fetching fails.
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
            @Override
            public void onSuccess(InstanceIdResult instanceIdResult) {
                firebaseToken = instanceIdResult.getToken();
            }
        });
        // Falls back to the field's current value, false, when the extra is absent.
        fromRestaurantSelection = getActivity().getIntent().getBooleanExtra("isFromRestaurantSelection", fromRestaurantSelection);
    }

    public class RegisterTask extends BaseTask {
        boolean success = false;
        String errorMessage = null;
        ProfileDetails request;

        public RegisterTask(Activity activity, boolean showProgressbar, ProfileDetails request) {
            super(activity, showProgressbar);
            this.request = request;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (success) {
                // Needs a BaseActivity host with a support action bar. Up navigation is turned off
                // before RegistrationDetailsFragment opens.
                accountCreated = true;
                ((BaseActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                goToHome();
                UserAccountService ship = new UserAccountService(appContext);
                ship.saveForgotPwdEmail(null);
            } else {
                UserAccountService ship = new UserAccountService(appContext);
                // The normalised phone is stored for forgot-password. A generic message is used
                // when no error text was captured.
                ship.saveForgotPwdEmail(request.getPhone());
                getView().findViewById(R.id.btnForgotPassword).setVisibility(View.VISIBLE);
                String msg = AppUtil.isBlank(errorMessage) ? "Error occured.Please try again." : errorMessage;
                showError(msg);
            }

        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                UserAccountService paService = new UserAccountService(activity);
                success = paService.registerPerson(request, false, true, firebaseToken, false);
                // In test mode, a successful registration also sets the restaurant last-sync time
                // to -1.
                if (AppUtil.isTestMode() && success) {
                    new RestaurantDao(appContext).setLastSyncTime(-1L);
                }
            } catch (ServiceException e) {
                // A ServiceException clears stored persons and keeps its message. Any other
                // exception only prints its trace and leaves success false, so the generic message
                // is shown.
                UserAccountService ship = new UserAccountService(appContext);
                ship.clearPersons();
                errorMessage = e.getMessage();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }
    }

    public void register() {
        EditText phoneInput = (EditText) getView().findViewById(R.id.editTxtPhoneNo);
        EditText passwordInput = (EditText) getView().findViewById(R.id.editTxPassword);
        EditText confirmPasswordInput = (EditText) getView().findViewById(R.id.etConfirmPwd);

        // Inputs are trimmed, so leading or trailing spaces in a password are dropped before any
        // check.
        String phoneNo = phoneInput.getText().toString().trim();
        String password = passwordInput.getText().toString().trim();
        String cnfPassword = confirmPasswordInput.getText().toString().trim();

        // find() succeeds if the password contains any one character from this class, such as a
        // space or '#'. "abc 123" is rejected, and "abc123" passes.
        Pattern patternName = Pattern.compile("[ #%^&*()_+\\-=\\[\\]{};':\"\\\\|,.<>\\/?]");
        Matcher pwdMatcher = patternName.matcher(password);

        // Checks run in order and stop at the first failure, focusing the field and setting its
        // error. The order is: empty phone, empty password, mismatched confirmation, empty
        // confirmation, invalid mobile, then forbidden characters.
        if (AppUtil.isBlank(phoneNo)) {
            phoneInput.requestFocus();
            phoneInput.setError("Please enter mobile number");
            return;
        }
        if (AppUtil.isBlank(password)) {
            passwordInput.requestFocus();
            passwordInput.setError("Please enter new password");
            return;
        }

        if(!(password.equals(cnfPassword))) {
            confirmPasswordInput.requestFocus();
            confirmPasswordInput.setError("Confirm password didn't match. Please try again.");
            return;
        }

        if (AppUtil.isBlank(cnfPassword)) {
            confirmPasswordInput.requestFocus();
            confirmPasswordInput.setError("Please confirm your password");
            return;
        }



        // validateMobile returns a non-blank message when the number is invalid.
        String msg = AppUtil.validateMobile(phoneNo);
        if (!AppUtil.isBlank(msg)) {
            phoneInput.requestFocus();
            phoneInput.setError(msg);
            return;
        }

        if (pwdMatcher.find()) {
            passwordInput.requestFocus();
            passwordInput.setError(getResources().getString(R.string.lblPasswordOnlyAlphaNumeric));
            return;
        }
        registerRequest = new ProfileDetails();
        // The normalised phone is sent, the password goes in the title field, and the postcode is
        // set to "SUB".
        registerRequest.setPhone(AppUtil.normalizePhoneNumber(phoneNo));
        registerRequest.setTitle(password);
        registerRequest.setPostcode("SUB");
        // Created with showProgressbar true; the keyboard is hidden once the task has started.
        RegisterTask task = new RegisterTask(getActivity(), true, registerRequest);
        task.execute();
        AppUtil.hideKeyboard(getActivity());
    }

    @Override
    public void onMenuSelected(int itemId, int groupIndex, int badgeCount) {

    }

    @Override
    public void onMenuEvent(String eventType, String data) {

    }

    @Override
    public void onOrderClearConfirmed(boolean confirmed) {
        // Sign-up finishes only when confirmed, pendingRequestCode is 101 and an account was
        // created. The code is reset to 0 after every call.
        if (confirmed) {
            if(pendingRequestCode == 101 && accountCreated) {
                ((SignUpActivity)getActivity()).finishSignUp();
            }
        }
        pendingRequestCode = 0;
    }

    /**
     * Defaults to 0 and is compared with 101 in onOrderClearConfirmed.
     */
    int pendingRequestCode;
    
}
