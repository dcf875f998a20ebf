/*
 * Runs the phone-number login screen. onCreate fetches a push token asynchronously, reads the
 * isFromRestaurantSelection extra and builds a GoogleApiClient for sign-in and credentials.
 * onActivityCreated then wires the mobile field, the OTP button, the guest link and the shared
 * login buttons. Focusing the mobile field opens the phone-number hint picker once, and its result
 * comes back through onActivityResult under request code 1015. After login, onLoginSuccess opens
 * either the menu list or restaurant selection, depending on the open order and the launching
 * intent, and then finishes the activity.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import app.config.AppNavigator;
import app.config.AppSession;
import app.exception.ServiceConnectionException;
import app.exception.ServiceException;
import app.order.service.OrderService;
import app.order.service.UserAccountService;
import app.util.AppLog;
import app.util.AppUtil;
import app.util2.TextUtils2;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.HintRequest;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.imenu4u.restaurant.lovinghut.R;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Login screen that asks for the mobile number and requests an OTP for it.
 */
public class LoginFragment extends BaseLoginFragment implements MenuCallback {
    EditText mobileEditText;
    /**
     * Set on the first hint request, so later focus changes do not reopen the picker even if it
     * was never shown.
     */
    boolean hintRequested = false;
    boolean fromRestaurantSelection;
    /**
     * Filled only when the token fetch succeeds, and null until then.
     */
    String pushToken;

    /**
     * Context saved in onAttach and used by the service, session and log calls below.
     */
    private Context attachedContext;

    public LoginFragment() {
        // Required empty public constructor
    }

    /**
     * Creates a new instance of this fragment with an empty argument bundle.
     *
     * @return A new instance of fragment LoginFragment.
     */
    public static LoginFragment newInstance() {
        LoginFragment fragment = new LoginFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Asks the credentials API for a phone-number hint. The picker opens only when the pending
     * intent has a creator package and Play Services are available; otherwise the case is only
     * logged. Code 1015 must match the check in onActivityResult.
     */
    private void requestPhoneHint() {
        hintRequested = true;
        HintRequest request = new HintRequest.Builder().setPhoneNumberIdentifierSupported(true).build();
        PendingIntent pendingIntent = Auth.CredentialsApi.getHintPickerIntent(googleApiClient, request);
        try {
            if(pendingIntent.getCreatorPackage() != null) {
                if(isPlayServicesAvailable(getActivity())){
                    startIntentSenderForResult(pendingIntent.getIntentSender(), 1015, null, 0, 0, 0, null);
                } else{
                    AppLog.logDebug(attachedContext, "LogInFragment : GooglePlayServices not available");
                }

            }else{
                AppLog.logDebug(attachedContext, "LogInFragment : No Activity Found to start intent");
            }

        } catch (IntentSender.SendIntentException e) {
            AppLog.logExceptionWithMessage(attachedContext, e,"MasterAppUserLoginActivityNew: ");
        }
    }

    /**
     * Returns true only for status 0 (success); for a resolvable error it first shows the Play
     * Services error dialog and then returns false.
     */
    public boolean isPlayServicesAvailable(Activity activity){
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(activity);
        if (result != 0) {
            if (googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(activity, result, 0).show();
            }
            return false;
        }
        return true;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result of the phone number hint picker
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1015) {
            if (resultCode == Activity.RESULT_OK) {
                // The picked credential's id holds the phone number; it is formatted here and then
                // stripped of its country prefix by setPhoneNumber.
                Credential cred = data.getParcelableExtra("com.google.android.gms.credentials.Credential");
                if(cred != null && TextUtils2.notEmpty(cred.getId())){
                    setPhoneNumber(PhoneNumberUtils.formatNumber(cred.getId()));
                }
            } else {
                // A cancelled or failed pick opens the keyboard so the number can be typed.
                AppUtil.showKeyboard(getContext(), mobileEditText);
            }
        }
    }


    /**
     * Drops a leading country prefix: with spaces the first space-separated part is removed, for
     * example "+1 555 123 4567" becomes "5551234567"; without spaces the "+1" prefix
     * is cut.
     */
    private void setPhoneNumber(String number) {
        String phoneNo = number;
        if(phoneNo.startsWith("+")){
            if(phoneNo.contains(" ")){
                String[] stringArr =  phoneNo.split(" ");
                stringArr[0] = "";
                phoneNo = TextUtils.concat(stringArr).toString();
            } else {
                phoneNo = phoneNo.substring(2);
            }
        }
        // Either way, the result goes through normalizePhoneNumber before it is shown.
        mobileEditText.setText(AppUtil.normalizePhoneNumber(phoneNo));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        attachedContext = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // The token arrives later, and a failed fetch leaves pushToken unset.
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
            @Override
            public void onSuccess(InstanceIdResult instanceIdResult) {
                String fcmToken = instanceIdResult.getToken();
                pushToken = fcmToken;
            }
        });
        // The field's current value, false by default, is the fallback when the extra is missing.
        fromRestaurantSelection = getActivity().getIntent().getBooleanExtra("isFromRestaurantSelection", fromRestaurantSelection);

        // The client registers both the sign-in API and the credentials API; the hint picker in
        // requestPhoneHint uses the credentials one.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(getActivity());
        builder.addApi(Auth.GOOGLE_SIGN_IN_API, gso);
        builder.addApi(Auth.CREDENTIALS_API);
        googleApiClient = builder.build();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);

        mobileEditText = (EditText) getView().findViewById(R.id.etMobNo);

        // Formats the typed digits in US style as the user types.
        mobileEditText.addTextChangedListener(new PhoneNumberFormattingTextWatcher(Locale.US.getCountry()));
        mobileEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(!hintRequested) {
                    requestPhoneHint();
                }
            }
        });

        TextView tvContinueAsGuest = (TextView) getView().findViewById(R.id.tvContinueAsGuest);


        getView().findViewById(R.id.btnGetOtp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtil.hideKeyboard(getActivity());
                String phoneNo = mobileEditText.getText().toString().trim();
                // Validation runs in order: empty text sets an error on the field, while fewer
                // than 10 characters or any listed symbol shows a dialog. Spaces, dashes and
                // parentheses are allowed, so "(555) 123-4567" (14 characters, no listed symbols)
                // passes.
                final Pattern specialSymbolsPattern = Pattern.compile("[$&,:;=\\\\?@#|/'<>.^*%!]");
                if (TextUtils2.isEmptyOrNull(phoneNo)) {
                    mobileEditText.setError(getString(R.string.enter_mobile_no));
                } else if(phoneNo.length() < 10){
                    new AlertDialogBuilder().showMessage(getActivity(), getString(R.string.msgEnterCorrectMobNo));
                } else if(specialSymbolsPattern.matcher(phoneNo).find()){
                    new AlertDialogBuilder().showMessage(getActivity(), getString(R.string.msgEnterCorrectMobNo));
                } else {
                    ((MasterAppUserLoginActivityNew)getActivity()).registerOtpReceiver();
                    new UserLookupTask(getActivity(), AppUtil.normalizePhoneNumber(phoneNo)).execute();
                }
            }
        });

        tvContinueAsGuest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Guest mode registers the trimmed number as typed and calls onLoginSuccess
                    // directly; either service exception shows its message in a dialog instead.
                    new UserAccountService(attachedContext).registerPhone(mobileEditText.getText().toString().trim());
                    onLoginSuccess();
                } catch (ServiceException e) {
                    new AlertDialogBuilder().showMessage(getActivity(), e.getMessage());
                } catch (ServiceConnectionException e) {
                    new AlertDialogBuilder().showMessage(getActivity(), e.getMessage());
                }
            }
        });
        setupLoginButtons();
        // The privacy text is set only when the fragment is hosted by a BaseActivity.
        if(getActivity() instanceof BaseActivity){
            BaseActivity.setPrivacyPolicyText((TextView)getView().findViewById(R.id.tvLblPrivacyPolicy), R.string.msgPrivacyPolicy4Contiune);
        }

    }

    @Override
    public void onClick(View view){
        // Handles the forgot-password link and the Google sign-in button; sign-in starts only when
        // ensureInternet reports a connection.
        if(view.getId() == R.id.txtViewForgotPwd){
            AppNavigator.openForgotPassword(getActivity(), fromRestaurantSelection);
        }else if(view.getId() == R.id.sign_in_button1) {
            if(AppUtil.ensureInternet(attachedContext)) {
                startGoogleSignIn();
            }
        }
    }

    /**
     * The MenuCallback handlers are empty, so these events are ignored here.
     */
    @Override
    public void onMenuSelected(int menuType, int item, int serviceId) {

    }

    @Override
    public void onMenuEvent(String data, String type) {

    }

    @Override
    public void onOrderClearConfirmed(boolean status){

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
    }


    @Override
    protected void onLoginSuccess() {
        // With an open order, or when the screen was not opened from restaurant selection, the
        // menu list opens; otherwise restaurant selection opens with the fromLaunch extra. The
        // activity finishes in both cases.
        if(AppSession.getInstance(attachedContext).getCurrentOrderId() > 0 || !getActivity().getIntent().getBooleanExtra("isFromRestaurantSelection", false)) {
            new OrderService(attachedContext).openMenuList();
        } else if(getActivity().getIntent().getBooleanExtra("isFromRestaurantSelection", false)){
            AppNavigator.openRestaurantSelection((Activity) attachedContext,  getActivity().getIntent().getBooleanExtra("fromLaunch", false));
        }
        getActivity().finish();
    }
}
