/*
 * Collects an optional four-part address after sign-up or OTP login, geocodes it and saves it.
 * submitAddress requires all fields or none, copies them into the Dish held in registration and
 * starts GeocodeTask. Its onPostExecute starts RegisterUserTask unless the coordinates both come
 * back as "0.0". RegisterUserTask saves the address and, on success, ends the flow by casting the
 * host to MasterAppUserLoginActivityNew when isFromOtpValidation is set and to SignUpActivity
 * otherwise; an empty address ends the flow the same way without saving.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.exception.ServiceException;
import app.util.AppUtil;
import app.location.task.BaseTask;
import app.config.AppSession;
import app.order.service.DeliveryAddressService;
import app.data.model.Dish;

import com.imenu4u.restaurant.lovinghut.R;

public class RegisterAddressFragment extends Fragment {
    boolean isFromRestaurantSelection, isFromOtpValidation;
    /**
     * Filled by submitAddress and read later by both background tasks, so it must be set before
     * GeocodeTask starts.
     */
    Dish registration;


    /**
     * The arguments bundle is empty, so isFromOtpValidation reads false unless the caller adds the
     * flag before the fragment is attached.
     */
    public static RegisterAddressFragment newInstance() {
        RegisterAddressFragment fragment = new RegisterAddressFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Errors show in the message area in red text.
     */
    private void showError(String msg) {
        getView().findViewById(R.id.layoutShowMsg).setVisibility(View.VISIBLE);
        TextView tv = (TextView) getView().findViewById(R.id.txtViewLine2);
        tv.setTextColor(Color.RED);
        tv.setText(msg);
    }

    public void hideKeyboard() {
        // Only hides the keyboard when some view has focus, since the window token comes from that
        // view.
        if (getActivity().getCurrentFocus() != null) {
            ((InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        TextView tv = (TextView) getView().findViewById(R.id.txtViewHeader);
        tv.setTextColor(Color.BLACK);
        tv.setTypeface(AppUtil.loadTypeface(getContext(), "poppins-semibold.ttf"));

        getView().findViewById(R.id.btnRegister).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitAddress();

            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isFromRestaurantSelection = getActivity().getIntent().getBooleanExtra("isFromRestaurantSelection", isFromRestaurantSelection);
        // getArguments must not be null here; newInstance provides an empty bundle.
        isFromOtpValidation = getArguments().getBoolean("isFromOtpValidation", false);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_registeruser_address, container, false);
    }

    public void submitAddress() {
        hideKeyboard();
        String addr1 = ((EditText) getView().findViewById(R.id.editTxtAddress)).getText().toString().trim();
        String addr2 = ((EditText) getView().findViewById(R.id.editTxtCity)).getText().toString().trim();
        String addr3 = ((EditText) getView().findViewById(R.id.editTxtState)).getText().toString().trim();
        String addr4 = ((EditText) getView().findViewById(R.id.editTxtZipcode)).getText().toString().trim();

        // Counts non-blank fields so that a partly filled address is rejected: address and city
        // filled with state and zip blank gives 2, which prompts and returns.
        int count = 0;
        if (!AppUtil.isBlank(addr1)) {
            count++;
        }
        if (!AppUtil.isBlank(addr2)) {
            count++;
        }
        if (!AppUtil.isBlank(addr3)) {
            count++;
        }
        if (!AppUtil.isBlank(addr4)) {
            count++;
        }
        if(count >0 && count<=3){
            new AlertDialogBuilder().showMessage(getActivity(), " Please fill up all the details. ");
            return;
        }

        // Only a count of 4 or 0 reaches here, so this branch runs when all four fields are filled
        // and the else branch when none are.
        if(!AppUtil.isBlank(addr1) || !AppUtil.isBlank(addr2) || !AppUtil.isBlank(addr3) || !AppUtil.isBlank(addr4)) {
            registration = new Dish();
            registration.setWeight(0.0);
            // Address, city, state and zip go into thumbnail, code, unit and color; GeocodeTask
            // later reads thumbnail, code and color back.
            registration.setThumbnail(addr1);
            registration.setCode(addr2);
            registration.setUnit(addr3);
            registration.setColor(addr4);

            registration.setSortOrder(AppSession.getInstance(getActivity()).getPersonId());
            registration.setCategory("");
            registration.setCuisine("");
            registration.setSummary("");
            registration.setTags("");
            String phone = "";
            // The login id is used as the phone only when it passes the numeric check, and then in
            // normalized form; otherwise the phone is empty.
            if (AppUtil.isNumericOrRange(AppSession.getInstance(getActivity()).getLoginId())) {
                phone = AppUtil.normalizePhoneNumber(AppSession.getInstance(getActivity()).getLoginId());
            }
            registration.setSize(phone);
            registration.setBrand("");
            registration.setAllergens("N");
            // Rank takes the session restaurant id, or 30 when that id is 0.
            registration.setRank(AppSession.getInstance(getActivity()).getRestaurantId() == 0 ? 30 : AppSession.getInstance(getActivity()).getRestaurantId());
            registration.setNotes("");
            registration.setCategory("");
            registration.setOrigin("E");
            new GeocodeTask(getActivity(),true).execute();
        }else {
            // An empty address skips saving and ends the flow straight away.
            if(isFromOtpValidation){
                ((MasterAppUserLoginActivityNew)getActivity()).finishLogin();
            }else {
                ((SignUpActivity) getActivity()).finishSignUp();
            }
        }
    }

    public class RegisterUserTask extends BaseTask {
        String errorMessage = null;
        boolean success;

        public RegisterUserTask(Activity activity, boolean showProgress, boolean isNewUser) {
            super(activity, showProgress);
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (!success) {
                // A failure with a blank message falls back to a fixed retry text.
                showError(AppUtil.isBlank(errorMessage) ? "Error occured.Please try again." : errorMessage);
            } else {
                if(isFromOtpValidation){
                    ((MasterAppUserLoginActivityNew)getActivity()).finishLogin();
                }else {
                    ((SignUpActivity) getActivity()).finishSignUp();
                }
                Toast.makeText(getActivity(), getResources().getString(R.string.msgLogInSuccess), Toast.LENGTH_LONG).show();
            }

        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                // A ServiceException leaves success false and keeps its message for showError.
                success = new DeliveryAddressService(activity).saveAddress(registration);
            } catch (ServiceException e) {
                errorMessage = e.getMessage();
            }
            return null;

        }
    }

    public class GeocodeTask extends BaseTask {
        String longitude,latitude;
        public GeocodeTask(Activity activity, boolean showProgress) {
            super(activity, showProgress);
        }



        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // The address counts as not found only when both coordinates are exactly "0.0"; if
            // only one is zero the save still goes ahead.
            if(latitude.equalsIgnoreCase("0.0") && longitude.equalsIgnoreCase("0.0")){
                new AlertDialogBuilder().show(activity,"Location couldn't locate.Please try again.", "OK", null);
            }else {
                // The servings check is passed as the new-user argument, true when servings is 0
                // or less.
                new RegisterUserTask(activity, true, registration.getServings() <= 0).execute();
            }
        }
        @Override
        protected Void doInBackground(Void... arg0) {
                // The lookup uses address and city joined by a comma, with the zip passed on its
                // own; entries 1 and 2 of the result are read as latitude and longitude.
                String address = registration.getThumbnail()+","+registration.getCode();

                String[] addrDetail = AppUtil.geocodeAddress(getActivity(),address,registration.getColor());
                latitude = addrDetail[1];
                longitude = addrDetail[2];
            return null;
        }
    }
}
