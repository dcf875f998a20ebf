/*
 * Runs the optional personal-details step of sign-up. A success banner shows the login id, and the
 * user may then enter an email, a name, a referral code and a birth day as MM/DD. submitDetails
 * validates these fields. When nothing was entered it skips straight to the address step;
 * otherwise it sends the data through SignUpTask and moves on only when the service reports
 * success. The next step opens through MasterAppUserLoginActivityNew when the isFromOtpValidation
 * argument is set and through SignUpActivity otherwise, so the host activity must be of the
 * matching type. DobTextWatcher reshapes the birth-date field as the user types.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.util.AppUtil;
import app.util.TimeUtils;
import app.util2.TextUtils2;
import app.location.task.BaseTask;
import app.order.service.UserAccountService;
import app.exception.ServiceException;

import com.imenu4u.restaurant.lovinghut.R;

import java.util.Calendar;
import java.util.Date;

public class RegistrationDetailsFragment extends Fragment {

    /**
     * Comes from the isFromOtpValidation argument and decides which activity type opens the next
     * step.
     */
    boolean fromOtpValidation;
    /**
     * Read from the activity intent in onCreate; stays false when the extra is missing.
     */
    boolean fromRestaurantSelection = false;


    // Instantiates object
    public RegistrationDetailsFragment() {
    }

    // Creates a new instance with empty arguments
    public static RegistrationDetailsFragment newInstance() {
        // The empty bundle keeps getArguments() non-null for onCreate, where the OTP flag then
        // defaults to false.
        RegistrationDetailsFragment fragment = new RegistrationDetailsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    // Instantiates Fragment
    @Override
    public View onCreateView( LayoutInflater inflater,  ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_registeruser_personal_details, container, false);
    }

    // Displays error message in case there is any issue.
    private void showError(String errMsg) {
        // Reveals the message area and writes errMsg in red. A null or blank errMsg is replaced by
        // a generic text.
        getView().findViewById(R.id.layoutShowMsg).setVisibility(View.VISIBLE);
        TextView txtView = (TextView)getView().findViewById(R.id.txtViewLine2);
        txtView.setTextColor(Color.RED);
        if(AppUtil.isBlank(errMsg)) {
            errMsg = "Error occured.Please try again.";
        }
        txtView.setText(errMsg);
    }

    // After instantiation finished
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        TextView lblView = (TextView)getView().findViewById(R.id.txtViewLine1Step2);
        lblView.setText("Registration Successful !!!");
        lblView.setTypeface(AppUtil.loadTypeface(this.getContext(),"poppins-semibold.ttf"));

        TextView userIdView = (TextView)getView().findViewById(R.id.txtViewLine2Step2);
        UserAccountService userAccountService = new UserAccountService(getActivity());
        // The login id shown is the value returned by getStreet() of the current person.
        String loginId = userAccountService.getCurrentPerson().getStreet();
        userIdView.setText("Your login id is " + loginId + " Please enter further details ");
        userIdView.setTextColor(Color.BLACK);
        userIdView.setTypeface(AppUtil.loadTypeface(this.getContext(),"poppins-semibold.ttf"));
        EditText editTxtDOB = (EditText)getView().findViewById(R.id.editTxtDOB);
        // Installs the MM/DD formatter on the birth-date field.
        editTxtDOB.addTextChangedListener(new DobTextWatcher());

        View submitBtn = getView().findViewById(R.id.btnSaveDetails);
        submitBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                submitDetails();
            }
        });
    }


    // Assigning Master Variables
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Activity act = getActivity();
        // Needs a host activity that has an intent. The current value, false, is the default when
        // the extra is absent.
        fromRestaurantSelection = act.getIntent().getBooleanExtra("isFromRestaurantSelection", fromRestaurantSelection);
        fromOtpValidation = getArguments().getBoolean("isFromOtpValidation", false);
    }

    // On clicking Submit button
    public void submitDetails() {
        String email =  ((EditText)getView().findViewById(R.id.editTxtEmail)).getText().toString().trim();
        String name =  ((EditText)getView().findViewById(R.id.editTxtName)).getText().toString().trim();
        String refCode = ((EditText)getView().findViewById(R.id.editTxtRefCode)).getText().toString().trim();
        String dobString =  ((EditText)getView().findViewById(R.id.editTxtDOB)).getText().toString().trim();
        long dobMillis = 0;
        String errMsg = null;

        // Email is optional but must be valid if given; name is required unless nothing at all was
        // entered (then the step is skipped below); the checks stop at the first failure.
        if(AppUtil.isBlank(email) && AppUtil.isBlank(name) && AppUtil.isBlank(refCode) && AppUtil.isBlank(dobString)) {
        } else if(!AppUtil.isBlank(email) && !AppUtil.isValidEmail(email)) {
            errMsg = "Please enter valid Email address";
        } else if(AppUtil.isBlank(name)) {
            errMsg = "Please enter name" ;
        } else if(!AppUtil.isValidName(name)) {
            errMsg = "Please enter valid Name" ;
        } else if(!AppUtil.isBlank(dobString)) {
            // The birth date is split at "/" into month and then day, e.g. "03/15" gives month 3
            // and day 15.
            String[] dobDataArr = dobString.split("/");
            int dateData = TextUtils2.parseInt(AppUtil.getStringAt(dobDataArr, 1));
            int monthData = TextUtils2.parseInt(AppUtil.getStringAt(dobDataArr, 0));
            // Only days 1–31 and months 1–12 pass this check; DobTextWatcher applies the finer
            // per-month limit while typing.
            if(dateData > 0 && monthData > 0 && dateData <=  31 && monthData <=  12) {
                // Starts from the current date, so the stored value keeps the current year and
                // time of day. Only the day and month are replaced, with the month made zero-based
                // (3 becomes 2).
                Calendar cal = TimeUtils.getCalendar(getActivity(), new Date());
                cal.set(Calendar.DAY_OF_MONTH, dateData);
                cal.set(Calendar.MONTH, monthData - 1);
                dobMillis = cal.getTime().getTime();
            } else {
                errMsg = "Please enter the valid birth date." ;
            }
        }
        if(!AppUtil.isBlank(errMsg)) {
            showError(errMsg);
            return;
        }
        // Nothing entered: the details step is skipped.
        if(AppUtil.isBlank(email) && AppUtil.isBlank(name) && AppUtil.isBlank(refCode) && dobMillis <= 0) {

            if(fromOtpValidation) {
                ((MasterAppUserLoginActivityNew)getActivity()).showProfileFragment(RegisterAddressFragment.newInstance());
            } else {
                SignUpActivity signupActivity = ((SignUpActivity)getActivity());
                signupActivity.openFragment(RegisterAddressFragment.newInstance());
            }
        } else {
            // The second argument shows a loader while the details are sent.
            new SignUpTask(getActivity(), true, name, email, refCode, dobMillis).execute();
        }
    }


    // Async Task for sending referral, email, name  and dob data
    public class SignUpTask extends	BaseTask {

        boolean success = false;
        String errorMessage = null;
        String email, name, referralCode;
        long dob;

        // Forwarding arguments to Parent Class
        public SignUpTask(Activity activity, boolean showLoader, String name, String email, String referralCode, long dob) {
            super(activity, showLoader);
            this.name = name;
            this.email = email;
            this.referralCode = referralCode;
            this.dob = dob;
        }

        // Background Task
        @Override
        protected Void doInBackground(Void... params) {
            try {
                // A ServiceException keeps its message for showError. Any other exception leaves
                // the message null, so showError uses its generic text.
                UserAccountService userAccountService = new UserAccountService(activity);
                success = userAccountService.sendReferralInvite(name, email, referralCode, dob);
            } catch (ServiceException e) {
                errorMessage = e.getMessage();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        // Post Execution
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Only a true result from sendReferralInvite moves on to the address step, using the
            // same activity choice as the skip path in submitDetails.
            if(success) {
                if(fromOtpValidation) {
                    MasterAppUserLoginActivityNew loginRegActivity = ((MasterAppUserLoginActivityNew) getActivity());
                    loginRegActivity.showProfileFragment(RegisterAddressFragment.newInstance());
                } else {
                    SignUpActivity signupActivity = ((SignUpActivity)getActivity());
                    signupActivity.openFragment(RegisterAddressFragment.newInstance());
                }
            } else {
                showError(errorMessage);
            }
        }
    }

    // Formats the birth date input as MM/DD
    class DobTextWatcher implements TextWatcher {
        /**
         * current holds the last text this watcher wrote, template supplies letters for missing
         * digits, and calendar finds each month's length.
         */
        private String current = "";
        private String template = "MMDD";
        private Calendar calendar = TimeUtils.getCalendar(RegistrationDetailsFragment.this.getContext(), new Date());

        @Override
        public void onTextChanged(CharSequence sequence, int i_1, int i_2, int i_3) {
        }

        @Override
        public void beforeTextChanged(CharSequence sequence, int i_1, int i_2, int i_3) {}

        @Override
        public void afterTextChanged(Editable editable) {
            String clean;
            String valueOf = editable.toString();
            // Text made only of placeholders, as left after deleting every digit, clears the
            // field.
            if (valueOf.equals("MM/DD")) {
                ((EditText) RegistrationDetailsFragment.this.getView().findViewById(R.id.editTxtDOB)).setText("");
            } else if (!valueOf.equals("")) {
                String exp;
                String exp2;
                // Comparing with current stops the watcher from reprocessing its own setText,
                // which fires afterTextChanged again.
                if (!editable.toString().equals(current)) {
                     // Keeps digits and dots only.
                     clean = editable.toString().replaceAll("[^\\d.]", "");
                    String cleanC = current.replaceAll("[^\\d.]", "");
                    int cl = clean.length();
                    // The cursor target gets one slot per digit plus one for each full pair. For
                    // example, 1 digit gives 1, 2 digits give 3 and 4 digits give 6. When the
                    // digits are unchanged, as after deleting the slash, it steps back by one.
                    int sel = cl;
                    for (int i = 2; i <= cl && i < 6; i += 2) {
                        sel++;
                    }
                    if (clean.equals(cleanC)) {
                        sel--;
                    }
                    // Fewer than four digits are padded from the template, e.g. "03" becomes
                    // "03DD" and is shown as "03/DD".
                    if (clean.length() < 4) {
                        clean = clean + this.template.substring(clean.length());
                    } else {
                        // Only the first four digits count. The month is capped at 12 and the day
                        // at that month's length in the calendar's current year, e.g. "0231"
                        // becomes "02/28" or "02/29".
                        int day = Integer.parseInt(clean.substring(2, 4));
                        int mon = Integer.parseInt(clean.substring(0, 2));
                        if (mon > 12) {
                            mon = 12;
                        }
                        // The day is set to 1 before the month, so a current day such as the 31st
                        // cannot roll the calendar into the next month. Field 5 below is
                        // Calendar.DATE, the day of month.
                        this.calendar.set(Calendar.DAY_OF_MONTH, 1);
                        this.calendar.set(Calendar.MONTH, mon - 1);
                        if (day > this.calendar.getActualMaximum(5)) {
                            day = this.calendar.getActualMaximum(5);
                        }
                        clean = String.format("%02d%02d", new Object[]{Integer.valueOf(mon), Integer.valueOf(day)});
                    }
                    exp = clean.substring(0, 2);
                    exp2 = clean.substring(2, 4);
                    // current is updated before setText, so the nested callback sees matching text
                    // and returns. The cursor then goes to sel, clamped to the text length, and -1
                    // becomes 0.
                    current = String.format("%s/%s", new Object[]{exp, exp2});
                    ((EditText) RegistrationDetailsFragment.this.getView().findViewById(R.id.editTxtDOB)).setText(current);
                    ((EditText) RegistrationDetailsFragment.this.getView().findViewById(R.id.editTxtDOB)).setSelection(sel < current.length() ? sel == -1?0: sel   : current.length() );
                }
            }
        }
    }
}
