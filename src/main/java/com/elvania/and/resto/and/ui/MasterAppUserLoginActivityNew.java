/*
 * Hosts the sign-in flow in one fragment container. It moves from a login fragment to an OTP
 * fragment and then a profile fragment, and decides where to navigate when login ends. The OTP
 * screen can start the SMS Retriever and register a local receiver for "gtOtp" broadcasts, which
 * fills the OTP fields when that fragment is showing. signUpInProgress, set when the profile step
 * opens, makes back navigation finish the login. The "fromLaunch" extra controls whether the
 * toolbar and reveal and hide animations are used.
 */
package com.elvania.and.resto.and.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.auth.api.phone.SmsRetriever;

import app.util.AppLog;
import app.util.AppUtil;
import app.util2.TextUtils2;
import app.config.AppNavigator;
import app.config.AppSession;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.imenu4u.restaurant.lovinghut.R;

public class MasterAppUserLoginActivityNew extends BaseActivity implements MenuCallback, GoogleApiClient.OnConnectionFailedListener {

    View rootView;
    boolean fromRestaurantSelection;
    boolean signUpInProgress;
    Fragment currentFragment;

    /**
     * Ignores broadcasts without an "otp" value and does nothing unless the OTP fragment is the
     * one currently in the container.
     */
    BroadcastReceiver otpReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(TextUtils2.notEmpty(intent.getStringExtra("otp"))){
                Fragment shownFragment = getSupportFragmentManager().findFragmentById(R.id.signUpFragmentContainer);
                if(shownFragment instanceof OtpFragment)
                    ((OtpFragment)shownFragment).fillOtpFields(intent.getStringExtra("otp"));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_masterapp_login_new);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        toolbar.setSubtitle("");
        rootView = findViewById(R.id.rootView);

        // Falls back to the field's current value, false on a fresh instance.
        fromRestaurantSelection = getIntent().getBooleanExtra("isFromRestaurantSelection", fromRestaurantSelection);

        if(!getIntent().getBooleanExtra("fromLaunch", false)) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            ViewTreeObserver vto = rootView.getViewTreeObserver();
            if (vto.isAlive()) {
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Runs the reveal on the first layout pass, when rootView has its size,
                        // then detaches so it does not repeat on later layouts.
                        AppUtil.revealView(rootView, 2, 0, 0, 500L);
                        if (Build.VERSION.SDK_INT < 16) {
                            rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        } else {
                            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
                });
            }
        }
        // The toolbar stays hidden on the login step; showOtpFragment makes it visible.
        toolbar.setVisibility(View.GONE);
        showLoginFragment();
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }


    public void showLoginFragment(){
        AppUtil.hideKeyboard(this);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Added without a back-stack entry, so this fragment is the base that back presses return
        // to.
        transaction.add(R.id.signUpFragmentContainer, LoginFragment.newInstance());
        transaction.commit();
    }

    public void showOtpFragment(String phoneNumber, String[] selectedCountry){
        // Kept in currentFragment and placed on the back stack so back returns to the login step.
        currentFragment = OtpFragment.newInstance(phoneNumber, selectedCountry);
        AppUtil.hideKeyboard(this);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.signUpFragmentContainer, currentFragment);
        transaction.addToBackStack(null);
        transaction.commit();
        toolbar.setVisibility(View.VISIBLE);
        initToolbar();
    }

    public void showProfileFragment(Fragment fragment){
        Bundle bundle = fragment.getArguments();
        if(bundle ==null)
            bundle = new Bundle();
        // Merges the navigation flags into any arguments the caller already set instead of
        // replacing them.
        bundle.putBoolean("isFromRestaurantSelection", fromRestaurantSelection);
        bundle.putBoolean("isFromOtpValidation", true);
        fragment.setArguments(bundle);
        // From here on, a back press completes the login instead of only stepping back.
        signUpInProgress = true;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.signUpFragmentContainer, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
        toolbar.setTitle(getResources().getString(R.string.lblCompleteProfile));
    }

    public void finishLogin(){
        // Goes to the menu list when restaurants exist in the session or the flow did not start
        // from restaurant selection; otherwise it returns to restaurant selection, passing on the
        // launch flag.
        if (AppSession.getInstance(getApplicationContext()).getRestaurantCount() > 0
                || !getIntent().getBooleanExtra("isFromRestaurantSelection", false)) {
            AppNavigator.openMenuList(this);
        } else {
            if (getIntent().getBooleanExtra("isFromRestaurantSelection", false))
                AppNavigator.openRestaurantSelection(this, getIntent().getBooleanExtra("fromLaunch", false));
        }
        finish();
    }

    public void registerOtpReceiver(){
        // Starts the SMS Retriever before registering the local receiver that takes the extracted
        // OTP.
        SmsRetriever.getClient(this).startSmsRetriever();
        LocalBroadcastManager.getInstance(this).registerReceiver(otpReceiver, new IntentFilter("gtOtp"));
    }

    public void unregisterOtpReceiver() {
        // Any throwable from unregistering is logged and swallowed, so onDestroy continues.
        try{
            LocalBroadcastManager.getInstance(this).unregisterReceiver(otpReceiver);
        }catch (Throwable t){
            AppLog.logErrorMessage(getApplicationContext(), t.getMessage());
        }
    }

    @Override
    protected void onDestroy() {
        unregisterOtpReceiver();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        int count = getSupportFragmentManager().getBackStackEntryCount();
        // finishLogin does not return early from here; the back-stack handling below still runs
        // afterwards.
        if(signUpInProgress)
            finishLogin();
        if (count > 0) {
            getSupportFragmentManager().popBackStack();
            toolbar.setVisibility(View.GONE);
        } else {
            if(!getIntent().getBooleanExtra("fromLaunch", false))
                AppUtil.hideViewAndFinish(this, rootView);
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Calls the base back handling directly, bypassing this class's override and its
            // signUpInProgress check.
            super.onBackPressed();
            toolbar.setVisibility(View.GONE);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onMenuSelected(int type, int id, int positionInGroup) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onOrderClearConfirmed(boolean confirmed) {

    }

    @Override
    public void onMenuEvent(String type, String payLoad) {

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Hides the home and review-order actions during login.
        menu.findItem(R.id.action_home).setVisible(false);
        menu.findItem(R.id.action_review_order).setVisible(false);
        return super.onPrepareOptionsMenu(menu);
    }
}
