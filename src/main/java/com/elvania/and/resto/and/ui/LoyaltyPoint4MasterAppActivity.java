/*
 * Lets a customer look up loyalty points, either as a list of restaurants with their totals or as
 * a single available-points figure. In dine-in mode the list loads at once with no phone number.
 * Otherwise a phone form validates and normalizes the number, then starts one of two background
 * tasks, chosen by the "isFromCustomerView" extra. Each task fetches in doInBackground and updates
 * the layout in onPostExecute. The tasks are inner classes, so they share the activity's views and
 * its mobileNumber field.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.order.service.LoyaltyApi;
import app.order.service.UserAccountService;

import app.util.AppUtil;
import app.util2.TextUtils2;
import app.location.task.BaseTask;
import app.data.model.Tally;
import app.exception.ServiceException;

import com.imenu4u.restaurant.lovinghut.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class LoyaltyPoint4MasterAppActivity extends BaseActivity implements MenuCallback {

    /**
     * Holds the validated, normalized number once the check button passes validation;
     * RestaurantListTask reads it to decide whether to show the no-data layout.
     */
    String mobileNumber;
    boolean isFromCustomerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_lp4allrest_layout);
        initToolbar();
        setToolbarTitle(getResources().getString(R.string.lblLoyaltiPoint));
        // Expects the launching intent to carry extras; this flag picks which task the check
        // button starts.
        isFromCustomerView = getIntent().getExtras().getBoolean("isFromCustomerView");
        if(AppUtil.isDineInMode(this)){
            findViewById(R.id.txtlolpoint).setVisibility(View.GONE);
            // A null number asks for the list without a phone filter; the no-data layout can still
            // appear because dine-in mode is checked in onPostExecute.
            new LoyaltyPoint4MasterAppActivity.RestaurantListTask(this,true, null).execute();
        }else{
            findViewById(R.id.layoutCheckLP).setVisibility(View.VISIBLE);
            EditText editTextPhone = ((EditText) findViewById(R.id.editTxtLP));
            // Formats digits as US-style phone numbers while typing, so the raw text may contain
            // separators until normalizePhoneNumber runs.
            editTextPhone.addTextChangedListener(new PhoneNumberFormattingTextWatcher(Locale.US.getCountry()));

            findViewById(R.id.btnChekLoyalityPoint).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EditText editMobileNumber = (EditText) findViewById(R.id.editTxtLP);
                    mobileNumber = editMobileNumber.getText().toString().trim();
                    if (TextUtils2.isEmptyOrNull(mobileNumber)) {
                        editMobileNumber.setError("Enter Your Mobile No");
                    } else {
                        editMobileNumber.setError(null);
                        // validateMobile returns a message when the number is invalid; a blank
                        // result means it passed.
                        String errMsg = AppUtil.validateMobile(mobileNumber);
                        if(!AppUtil.isBlank(errMsg)){
                            new AlertDialogBuilder().showMessage(LoyaltyPoint4MasterAppActivity.this, errMsg);
                            // Returning here skips hideKeyboard, so the keyboard stays open while
                            // the dialog shows; the empty-input branch does reach it.
                            return;
                        }
                        mobileNumber = AppUtil.normalizePhoneNumber(mobileNumber);
                        if (!isFromCustomerView) {
                            new LoyaltyPoint4MasterAppActivity.RestaurantListTask(LoyaltyPoint4MasterAppActivity.this, true, mobileNumber).execute();
                        } else
                            new LoyaltyPoint4MasterAppActivity.LoyaltyPointsTask(LoyaltyPoint4MasterAppActivity.this, true, mobileNumber).execute();
                    }
                    AppUtil.hideKeyboard(LoyaltyPoint4MasterAppActivity.this);
                }
            });

            SpannableString s = new SpannableString("Click Here ");
            // Colors indices 0 to 10, which is "Click Here" without the trailing space, so only
            // those ten characters turn blue.
            s.setSpan(new ForegroundColorSpan(Color.BLUE), 0, 10, 0);

            TextView signin = (TextView) findViewById(R.id.tvRegisterUser);
            signin.setText(TextUtils.concat(s, " to Register and start collecting loyalty points"));

            signin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UserAccountService userService = new UserAccountService(LoyaltyPoint4MasterAppActivity.this);
                    // Passes on the restaurant-selection flag so the login flow can choose where
                    // to go after sign-in.
                    userService.startLogin(getIntent().getBooleanExtra("isFromRestaurantSelection", false));
                }
            });
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Hides the home and review-order actions on this screen.
        menu.findItem(R.id.action_home).setVisible(false);
        menu.findItem(R.id.action_review_order).setVisible(false);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Looks up one phone number's points and shows them in tvAvailableLP.
     */
    public class LoyaltyPointsTask extends BaseTask {

        String mobileNumber, availablePoints;
        String errorMessage = null;

        public LoyaltyPointsTask(Activity activity, boolean showProgress, String mobileNumber) {
            super(activity, showProgress);
            this.mobileNumber = mobileNumber;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Whatever fetchCustomerIdByMobile returns is shown as the available points; if it
                // throws, availablePoints stays null.
                availablePoints=new LoyaltyApi(appContext).fetchCustomerIdByMobile(mobileNumber);
            } catch (ServiceException e) {
                errorMessage = e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            ((TextView) findViewById(R.id.tvAvailableLP)).setText(availablePoints);
            if(!AppUtil.isBlank(errorMessage)) {
                Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
                findViewById(R.id.layoutAvailableLP).setVisibility(View.GONE);
            }else
                findViewById(R.id.layoutAvailableLP).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fetches the per-restaurant loyalty rows, with a null or given phone number, and binds them
     * to the list view.
     */
    public class RestaurantListTask extends BaseTask {

        String errorMessage = null;
        ArrayList<Tally> restaurants = null;
        String mobileNumber;

        public RestaurantListTask(Activity activity, boolean showProgress, String mobileNumber) {
            super(activity, showProgress);
            this.mobileNumber = mobileNumber;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                restaurants = new LoyaltyApi(appContext).fetchCustomers(mobileNumber);
            } catch (ServiceException e) {
                errorMessage = e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if(restaurants!=null && restaurants.size()>0){
                // highest total first
                Collections.sort(restaurants, new Comparator<Tally>() {
                     @Override
                     public int compare(Tally r1, Tally r2) {
                        // Sorts by descending total: totals 5, 12, 8 become 12, 8, 5. Equal totals
                        // compare as 0 and keep their relative order, since Collections.sort is
                        // stable.
                        return (r1.getTotal() < r2.getTotal() ? 1 :
                                (r1.getTotal() > r2.getTotal() ? -1 : 0));
                     }
                });
                findViewById(R.id.layoutDataNA).setVisibility(View.GONE);
                RestaurantPointsAdapter adapter = new RestaurantPointsAdapter(restaurants, activity);
                ListView listView = (ListView) findViewById(R.id.listViewLP4AllRest);
                listView.setAdapter(adapter);
            }else if(TextUtils2.notEmpty(LoyaltyPoint4MasterAppActivity.this.mobileNumber) || AppUtil.isDineInMode(appContext))
                findViewById(R.id.layoutDataNA).setVisibility(View.VISIBLE);

            // The error toast is shown independently of the list branch, so a failure that leaves
            // restaurants null shows both the toast and, when the condition above holds, the
            // no-data layout.
            if(!AppUtil.isBlank(errorMessage))
                Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onMenuEvent(String type, String payLoad) {

    }

    @Override
    public void onMenuSelected(int type, int groupId, int positionInGroup) {

    }

    @Override
    public void onOrderClearConfirmed(boolean confirmed) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // When opened from the customer view, any options item, including the toolbar up button,
        // just closes this screen.
        if(getIntent().getBooleanExtra("isFromCustomerView",false)) {
            finish();
            return true;
        }else {
            return super.onOptionsItemSelected(item);
        }
    }

}
