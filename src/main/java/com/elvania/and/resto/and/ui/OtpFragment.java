/*
 * Lets the user enter a four-digit one-time code sent to their mobile number, checks it on the
 * device against the code and time carried in the fragment arguments, and then continues login.
 * newInstance packs the number and the response into arguments, and onCreate reads them back.
 * onActivityCreated binds the four fields, the focus-moving watchers, backspace handling, a
 * 45-second resend countdown and the proceed button. verifyOtp joins the fields, compares the
 * result with the response, checks the time, and then runs requestOtp. onLoginSuccess chooses the
 * next screen and finishes the activity, and the host activity is cast to
 * MasterAppUserLoginActivityNew to register and unregister the code receiver.
 */
package com.elvania.and.resto.and.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import app.config.AppNavigator;
import app.config.AppSession;
import app.data.model.ProfileDetails;
import app.order.service.OrderService;
import app.util.AppUtil;
import app.util2.TextUtils2;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.imenu4u.restaurant.lovinghut.R;

import java.util.Date;

public class OtpFragment extends BaseLoginFragment implements MenuCallback {

    /**
     * Set in onAttach and cleared in onDetach; onLoginSuccess uses it for the session and the
     * order service.
     */
    private Context context;
    EditText otpField1,otpField2,otpField3,otpField4;
    /**
     * fcmToken is filled asynchronously once the Firebase instance id resolves, so it may still be
     * null for a while after onCreate.
     */
    String fcmToken,mobileNo;
    boolean fromRestaurantSelection;
    /**
     * Kept so onDestroy can cancel the running countdown; each startTimer call replaces the
     * reference.
     */
    CountDownTimer countDownTimer;
    /**
     * Index 0 is compared with the entered code, and index 1 is parsed as a millisecond time for
     * the expiry check; the resend click sets the whole array to null.
     */
    private String[] otpResponse = null;

    // Moves focus back to the previous field when delete is pressed on an empty field
    View.OnKeyListener otpKeyListener = new View.OnKeyListener() {
        // Returns false so the key event is not consumed and the delete still reaches the field.
        // Field 1 has no case because it has no previous field.
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            int id = v.getId();

            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (id) {
                    case R.id.etOTP2:
                        if (otpField2.getText().toString().length() == 0 && keyCode == KeyEvent.KEYCODE_DEL)
                            otpField1.requestFocus();
                        break;
                    case R.id.etOTP3:
                        if (otpField3.getText().toString().length() == 0 && keyCode == KeyEvent.KEYCODE_DEL)
                            otpField2.requestFocus();
                        break;
                    case R.id.etOTP4:
                        if (otpField4.getText().toString().length() == 0 && keyCode == KeyEvent.KEYCODE_DEL)
                            otpField3.requestFocus();
                        break;
                }
            }
            return false;
        }
    };

    /**
     * The number and the response go into the argument Bundle, and onCreate reads them back into
     * mobileNo and otpResponse.
     */
    public static OtpFragment newInstance(String mobNo, String[] otpResponse) {
        OtpFragment otpFragment =  new OtpFragment();
        Bundle args = new Bundle();
        args.putString("mobNo",mobNo);
        args.putStringArray("otpResponse",otpResponse);
        otpFragment.setArguments(args);
        return otpFragment;
    }

    /**
     * Builds a profile in which only the phone number is real and the other fields hold fixed
     * placeholder values, then runs a SocialLoginTask with it.
     */
    public void requestOtp(String reqMobNo) {

        ProfileDetails pDetails = new ProfileDetails();
        pDetails.setName("");
        pDetails.setPhone(reqMobNo);
        pDetails.setCity("");
        pDetails.setStreet("");
        pDetails.setAvatarUrl("null");
        pDetails.setPostcode("SUB");
        pDetails.setTitle("");
        SocialLoginTask requestTask = new SocialLoginTask(getActivity(), true,pDetails, true);
        requestTask.execute();
    }

    /**
     * Empties all four fields and puts focus back on the first, so that after a mismatch the whole
     * code is entered again.
     */
    public void clearOtpFields() {
        otpField1.setText("");
        otpField2.setText("");
        otpField3.setText("");
        otpField4.setText("");
        otpField1.requestFocus();
    }

    /**
     * The timer runs for durationSeconds plus one second and ticks every 1000 ms; for example, 45
     * gives a 46000 ms timer.
     */
    public void startTimer(int durationSeconds, TextView textViewTimer) {
        countDownTimer = new CountDownTimer(durationSeconds * 1000 + 1000, 1000) {

            // Hides the countdown and shows the resend layout. getView is checked because the
            // fragment's view may already be gone when the timer ends.
            public void onFinish() {
                textViewTimer.setVisibility(View.GONE);
                if (getView() != null) {
                    getView().findViewById(R.id.layoutResend).setVisibility(View.VISIBLE);
                }
            }

            // Formats the remaining time as mm:ss. For example, 83500 ms is 83 whole seconds, so 1
            // minute and 23 seconds, shown as 01:23.
            public void onTick(long millisUntilFinished) {
                long millisDone = millisUntilFinished;
                int minutes = (int) (millisDone / 1000 / 60);
                int seconds = (int) ((millisDone / 1000) % 60);

                String min = String.format("%02d", minutes);
                String sec = String.format("%02d", seconds);
                textViewTimer.setText(min + ":" + sec);
            }
        }.start();
    }

    @Override
    public void onOrderClearConfirmed(boolean orderCleared) {
    }

    @Override
    public void onMenuEvent(String type, String data) {

    }

    /**
     * Writes the first four characters of the code into the fields in order, with charAtSafe
     * handling indexes past the end of a shorter code. A blank code leaves the fields untouched,
     * and the fragment view must exist.
     */
    public void fillOtpFields(String otp) {
        if(!AppUtil.isBlank(otp)){
            char[] otpArray = otp.toCharArray();
            ((EditText)getView().findViewById(R.id.etOTP1)).setText(AppUtil.charAtSafe(otpArray, 0));
            ((EditText)getView().findViewById(R.id.etOTP2)).setText(AppUtil.charAtSafe(otpArray, 1));
            ((EditText)getView().findViewById(R.id.etOTP3)).setText(AppUtil.charAtSafe(otpArray, 2));
            ((EditText)getView().findViewById(R.id.etOTP4)).setText(AppUtil.charAtSafe(otpArray, 3));
        }
    }

    /**
     * The checks run in order: an empty entry, then a case-insensitive mismatch with otpResponse
     * index 0, then expiry. Any failure shows a message and returns before login.
     */
    public void verifyOtp() {

        String getOtp = otpField1.getText().toString()
                .concat(otpField2.getText().toString())
                .concat(otpField3.getText().toString())
                .concat(otpField4.getText().toString());

        if (TextUtils2.isEmptyOrNull(getOtp)) {
            new AlertDialogBuilder().showMessage(getActivity(), getString(R.string.lblEnterOtp));
            return;
        }

        if (!TextUtils2.getArg(otpResponse, 0).equalsIgnoreCase(getOtp)) {
            clearOtpFields();
            new AlertDialogBuilder().showMessage(getActivity(), "OTP does not match.");
            return;
        }

        // The code is rejected when minutesBetween now and the stored time is greater than 5, so a
        // result of exactly 5 still passes.
        long currentTimeMillis = new Date().getTime();
        long otpExpiryTime = TextUtils2.parseLongArg(otpResponse, 1);

        if ((AppUtil.minutesBetween(currentTimeMillis, otpExpiryTime) > 5)) {
            new AlertDialogBuilder().showMessage(getActivity(), "OTP is expired. Please resend OTP.");
            return;
        }

        ((MasterAppUserLoginActivityNew) getActivity()).unregisterOtpReceiver();
        // A valid code stops the activity from listening for incoming codes, hides the keyboard,
        // and continues login with the stored mobile number.
        AppUtil.hideKeyboard(getActivity());
        requestOtp(mobileNo);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The fields are looked up here, so every method that uses otpField1 to otpField4 requires
        // this method to have run first.
        TextView tvResend = getView().findViewById(R.id.tvResendOtp);
        otpField1 =  getView().findViewById(R.id.etOTP1);
        otpField2 =  getView().findViewById(R.id.etOTP2);
        otpField3 =  getView().findViewById(R.id.etOTP3);
        otpField4 =  getView().findViewById(R.id.etOTP4);

        ((MasterAppUserLoginActivityNew) getActivity()).registerOtpReceiver();

        // Each watcher is given the next field in the sequence and an earlier one; field 4 has no
        // successor, so it is passed itself.
        otpField1.addTextChangedListener(new OtpTextWatcher(otpField2,otpField1));
        otpField2.addTextChangedListener(new OtpTextWatcher(otpField3,otpField1));
        otpField3.addTextChangedListener(new OtpTextWatcher(otpField4,otpField2));
        otpField4.addTextChangedListener(new OtpTextWatcher(otpField4,otpField3));

        otpField4.setOnKeyListener(otpKeyListener);
        otpField3.setOnKeyListener(otpKeyListener);
        otpField2.setOnKeyListener(otpKeyListener);
        otpField1.setOnKeyListener(otpKeyListener);

        // When the last field already holds text, the keyboard is hidden.
        if(otpField4.getText().toString().length() > 0){
            AppUtil.hideKeyboardFromView(getContext(),otpField4);
        }

        // The countdown starts here only when a response was passed in; after a resend, the click
        // handler starts it itself.
        if (otpResponse != null) {
            otpField1.requestFocus();
            startTimer(45, (TextView)getView().findViewById(R.id.tvTimer));
        }

        // Builds the prompt from fixed text followed by the mobile number coloured black.
        if(!AppUtil.isBlank(mobileNo)) {
            SpannableStringBuilder mobSpannableStringBuilder = new SpannableStringBuilder();
            SpannableString ss1 = new SpannableString("Enter the OTP sent to ");
            ss1.setSpan(new ForegroundColorSpan(Color.BLACK), 10, 13, 0);
            mobSpannableStringBuilder.append(ss1);
            SpannableString ss2 = new SpannableString(mobileNo);
            ss2.setSpan(new ForegroundColorSpan(Color.BLACK), 0, ss2.length(), 0);
            mobSpannableStringBuilder.append(ss2);
            ((TextView)getView().findViewById(R.id.tvMobNo)).setText(mobSpannableStringBuilder);
        }

        // Resend clears the response, hides the resend layout, registers the receiver again,
        // restarts the 45-second countdown and runs a new user lookup for the same number.
        tvResend.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                otpResponse = null;
                getView().findViewById(R.id.layoutResend).setVisibility(View.GONE);
                ((MasterAppUserLoginActivityNew)getActivity()).registerOtpReceiver();
                startTimer(45, (TextView)getView().findViewById(R.id.tvTimer));
                new UserLookupTask(getActivity(), mobileNo).execute();
            }
        });

        getView().findViewById(R.id.btnProceed).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                verifyOtp();
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The token arrives asynchronously and is stored only on success; a failure leaves
        // fcmToken unchanged.
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
            @Override
            public void onSuccess(InstanceIdResult instanceIdResult) {
                fcmToken = instanceIdResult.getToken();
            }
        });

        // The intent extra defaults to the field's current value, which is false on a new
        // instance.
        fromRestaurantSelection = getActivity().getIntent().getBooleanExtra("isFromRestaurantSelection", fromRestaurantSelection);
        mobileNo = getArguments().getString("mobNo");
        otpResponse = getArguments().getStringArray("otpResponse");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_get_otp, container, false);
    }

    /**
     * Cancels the countdown so its callbacks stop updating views once the fragment is destroyed.
     */
    public void onDestroy() {
        if(countDownTimer != null) countDownTimer.cancel();
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        context = null;
        super.onDetach();
    }

    @Override
    protected void onLoginSuccess() {

        // When the session has no restaurants and the activity was opened from restaurant
        // selection, the user goes back to restaurant selection; otherwise the menu list opens.
        // The activity is finished in both cases.
        if ((AppSession.getInstance(context).getRestaurantCount()<=0) &&
                getActivity().getIntent().getBooleanExtra("isFromRestaurantSelection", false)) {

            if(getActivity().getIntent().getBooleanExtra("isFromRestaurantSelection", false)){
                AppNavigator.openRestaurantSelection(getActivity(), getActivity().getIntent().getBooleanExtra("fromLaunch", false));
            }
        } else {
            new OrderService(context).openMenuList();
        }
        getActivity().finish();
    }

    @Override
    public void onMenuSelected(int groupPos, int childPos, int grpId) {
    }
}
