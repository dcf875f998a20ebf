/*
 * Shows a loyalty balance passed in the "availableLP" extra and hosts a
 * LoyaltyPointsHistoryFragment that receives the same value. On a configuration change the
 * fragment is rebuilt: at once if the activity is resumed, otherwise deferred through
 * pendingRefresh until onResumeFragments. The resumed flag is cleared in onPause and set in
 * onResumeFragments, so fragment transactions run only while fragments are resumed.
 */
package com.elvania.and.resto.and.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.util.AppUtil;

import com.imenu4u.restaurant.lovinghut.R;

public class LoyaltyPointDetailActivity extends BaseActivity implements MenuCallback {

    /**
     * True between onResumeFragments and onPause; gates when fragment transactions may run.
     */
    private boolean resumed = false;
    /**
     * Set when a configuration change arrives while paused; consumed once the fragments resume.
     */
    private boolean pendingRefresh = false;
    /**
     * Last fragment added; non-null means a fragment is already in the container.
     */
    private Fragment balanceFragment;
    float availableLP;

    private void addBalanceFragment() {
        Bundle bundle = new Bundle();
        bundle.putFloat("availableLP", availableLP);
        LoyaltyPointsHistoryFragment fragment = new LoyaltyPointsHistoryFragment();
        fragment.setArguments(bundle);
        FragmentTransaction transaction;
        // After a removal this field is still non-null, so a rebuild goes through replace rather
        // than add.
        if (balanceFragment != null) {
            transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragmentContainer, fragment);
        } else {
            transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.fragmentContainer, fragment);
        }
        transaction.commit();
        balanceFragment = fragment;
    }

    private void removeBalanceFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Needs a non-null balanceFragment; both callers reach here only after a fragment was
        // added.
        transaction.detach(balanceFragment);
        transaction.remove(balanceFragment);
        transaction.commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onMenuSelected(int type, int id, int positionInGroup) {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Nothing to rebuild before the first fragment exists.
        if (balanceFragment == null) {
            return;
        }

        if (resumed) {
            removeBalanceFragment();
            addBalanceFragment();
            pendingRefresh = false;
        } else {
            pendingRefresh = true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to 0 when the extra is missing.
        availableLP = getIntent().getFloatExtra("availableLP", 0);

        setContentView(R.layout.activity_loyaltypoint_detail);
        initToolbar();
        setToolbarTitle("LoyaltyPoints Details");

        TextView credit = (TextView) findViewById(R.id.txtViewBalance);
        // Math.round on a float yields an int, so 12.5 displays as "Total Balance: 13".
        credit.setText("Total Balance: "+Math.round(availableLP));

        addBalanceFragment();
        findViewById(R.id.txtViewBalance).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                AppUtil.hideKeyboard(LoyaltyPointDetailActivity.this);
                // Returning false leaves the touch unconsumed, so the view still handles it
                // normally after hiding the keyboard.
                return false;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }



    @Override
    public void onMenuEvent(String type, String payLoad) {

    }

    @Override
    public void onOrderClearConfirmed(boolean confirmed) {

    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Both items are checked for null first, since the menu may not contain them.
        if(menu.findItem(R.id.action_home)!=null && menu.findItem(R.id.action_review_order)!=null){
            menu.findItem(R.id.action_home).setVisible(false);
            menu.findItem(R.id.action_review_order).setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();

        resumed = true;
        if (pendingRefresh) {
            removeBalanceFragment();
            addBalanceFragment();
            pendingRefresh = false;
        }
    }
}
