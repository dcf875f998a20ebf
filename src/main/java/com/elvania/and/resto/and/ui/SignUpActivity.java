/*
 * Hosts the sign-in and sign-up screens as fragments in signUpFragmentContainer, switched by a
 * two-tab TabLayout: tab 0 shows LoginFragment2 and tab 1 RegisterUserFragment. openFragment hides
 * the tabs, shows a profile-completion fragment and sets fragmentShown. While fragmentShown is
 * true, both back and the toolbar home button call finishSignUp, which opens restaurant selection
 * or the menu list and then finishes. fragmentShown is saved in onSaveInstanceState and read back
 * in onCreate, so the tabs stay hidden after the activity is recreated.
 */
package com.elvania.and.resto.and.ui;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.FirebaseApp;
import com.imenu4u.restaurant.lovinghut.R;

import app.config.AppNavigator;
import app.config.AppSession;

public class SignUpActivity extends BaseActivity  {

	TabLayout tabLayout;
	/**
	 * True once openFragment has run; from then on, back handling goes to finishSignUp instead of
	 * the default.
	 */
	boolean fragmentShown;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        
        // Initialises the default Firebase app before any fragment is shown.
        FirebaseApp.initializeApp(this);
        
        initToolbar();
        setToolbarTitle(getResources().getString(R.string.lblSignIn)+"/"+getResources().getString(R.string.lblSignUp));  
        
        tabLayout = (TabLayout)findViewById(R.id.tabLayoutSignUp);
        TabLayout.Tab loginTab = tabLayout.newTab();
        loginTab.setText(R.string.lblSignIn);
        TabLayout.Tab registerTab = tabLayout.newTab();        
        registerTab.setText(R.string.lblSignUp);        
        tabLayout.addTab(loginTab);
        tabLayout.addTab(registerTab);
        // After recreation the fragment manager restores the previous fragment, so the tab
        // matching it is selected.
        if (savedInstanceState != null && getSupportFragmentManager().findFragmentById(R.id.signUpFragmentContainer) instanceof RegisterUserFragment) {
        	registerTab.select();
        } else {
        	loginTab.select();
        }
        // Only a fresh start shows the login fragment; on recreation the restored fragment is
        // kept.
        if (savedInstanceState == null) {
        	showFragment(LoginFragment2.newInstance());        	
        } else if (savedInstanceState.getBoolean("fragmentShown", false)) {
        	fragmentShown = true;
        	tabLayout.setVisibility(View.GONE);
        	setToolbarTitle(getResources().getString(R.string.lblCompleteProfile));
        }
        
        // The listener is attached only after the select() calls above, so selecting the initial
        // tab does not replace the fragment.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				if (tab.getPosition() == 0) { //Sign In
					showFragment(LoginFragment2.newInstance());
				} else { //Sign Up
					showFragment(RegisterUserFragment.newInstance());
				}
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {				
			} 
        });
    }
    
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
	    // Hides the home and review-order actions of the shared menu on this screen.
	    menu.findItem(R.id.action_home).setVisible(false);
	    menu.findItem(R.id.action_review_order).setVisible(false);
	    return true;
	}    
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        case android.R.id.home:
	        	if (fragmentShown) {
	                finishSignUp();
	        	} else {
	        		super.onBackPressed();
	        	}
	        	return true;
	    } 
	    return super.onOptionsItemSelected(item);
	}
	 
	private void showFragment(Fragment fragment) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.signUpFragmentContainer, fragment,null);
		ft.commit();    	
	}	 
	
	public void openFragment(Fragment fragment) {     
    	tabLayout.setVisibility(View.GONE);
		// Keeps any arguments the fragment already has and adds one flag, copied from this
		// activity's intent and defaulting to false.
		Bundle bundle = fragment.getArguments();		
		if (bundle == null) {
			bundle = new Bundle();
		}
		bundle.putBoolean("isFromRestaurantSelection", getIntent().getBooleanExtra("isFromRestaurantSelection", false));
		fragment.setArguments(bundle);
		this.fragmentShown = true;		
		
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.signUpFragmentContainer, fragment,null);
		ft.commit();    	
		setToolbarTitle(getResources().getString(R.string.lblCompleteProfile));
    }	     
	
	public void finishSignUp() {
		// Opens restaurant selection only when the session has no restaurants and the intent
		// carries isFromRestaurantSelection true; every other case opens the menu list. For
		// example, a count of 0 with the flag false goes to the menu list.
		if (AppSession.getInstance(getApplicationContext()).getRestaurantCount() <= 0
				&& getIntent().getBooleanExtra("isFromRestaurantSelection", false)) {
			
			if (getIntent().getBooleanExtra("isFromRestaurantSelection", false)) {
				AppNavigator.openRestaurantSelection(this, getIntent().getBooleanExtra("fromLaunch", false));
			}
		} else {
			AppNavigator.openMenuList(this);
		}
		// Finishes in both branches, so the sign-up screen is removed once the next screen opens.
		finish();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("fragmentShown", fragmentShown);
	}

	@Override
    public void onBackPressed() {
    	if (fragmentShown) {
    		finishSignUp();
    	} else {
    		super.onBackPressed();
    	}
    }	
}
