/*
 * Shows the delivery-address screen as a panel over a transparent window. After 300 ms the panel
 * slides up to fill the bottom 60% of the display. Tapping the surrounding overlay slides it away
 * and closes the activity after 400 ms. The panel starts with the address list, filled from the
 * intent's address id and delivery-charge extras. The listener callbacks then swap between that
 * list and the address form, and a map pick result (request 155) opens the form prefilled.
 */
package com.elvania.and.resto.and.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.maps.model.LatLng;
import com.imenu4u.restaurant.lovinghut.R;

/**
 * Acts as the listener for both address fragments, so they switch screens by calling back into
 * this activity rather than touching the fragment manager themselves.
 */
public class OrderDeliveryAddressActivity extends BaseActivity implements MenuCallback, AddAddressFragment.AddressSelectionListener, DeliveryAddressFragment.AddressSelectionListener
{
	RelativeLayout containerLayout;
	RelativeLayout overlayLayout;
	Animation slideAnimation;
	/**
	 * Read from the intent in onCreate. Only when true does the home button end the activity with
	 * RESULT_CANCELED.
	 */
	boolean isOrderProcessFlow = false;
	
	/**
	 * Holds the position from the latest map pick result; it is not put into the form bundle.
	 */
	LatLng selectedLatLng;

	/**
	 * Required by MenuCallback; this screen has no menu events to handle.
	 */
	@Override
	public void onMenuEvent(String event, String catId) 
	{
	}

	@Override
	public void onOrderClearConfirmed(boolean isOrderCleared)
	{
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_deliveryaddress);
        
        initToolbar();
        
        // A transparent window background lets the previous screen show around the sliding panel.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Loaded now and started by the delayed runnable below, which sets its 600 ms duration.
        slideAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_up_fragment);

        overlayLayout = (RelativeLayout) findViewById(R.id.relativeLayout);
        // Taps outside the panel close the screen: the panel is hidden at once, and 400 ms later
        // the slide-out animation is attached and the activity finishes.
        overlayLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) 
			{
				containerLayout.setVisibility(View.INVISIBLE);
		        new Handler().postDelayed(new Runnable() {
		            public void run() 
			    	{
			    		slideAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_out_fragment);
			    		slideAnimation.setDuration(400);
			    		containerLayout.setAnimation(slideAnimation);
			    		containerLayout.setVisibility(View.VISIBLE);
			    		finish();
		            }
		        }, 400);
			}
		});
        
        containerLayout = (RelativeLayout) findViewById(R.id.fragmentContainer);
        // Returning false leaves touches on the panel unconsumed, so normal touch handling still
        // runs.
        containerLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				return false;
			}
		});
        // Hidden until the delayed slide-up so the panel does not flash in full before animating.
        containerLayout.setVisibility(View.INVISIBLE);
        new Handler().postDelayed(new Runnable() {
            public void run() 
	    	{
            	slideAnimation.setDuration(600);
        		containerLayout.setAnimation(slideAnimation);
        		containerLayout.setVisibility(View.VISIBLE);

                DisplayMetrics displaymetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        		// The panel height is 60% of the display height, so a 2000 px tall display gives a
        		// 1200 px panel, anchored to the bottom.
        		RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(displaymetrics.heightPixels*0.6));
        		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        		containerLayout.setLayoutParams(params);
            }
        }, 300);
        
        isOrderProcessFlow = getIntent().getBooleanExtra("isOrderProcessFlow", false);
        // -1 marks "no address chosen" and is passed to the list fragment unchanged.
        int deliveryAddressId = getIntent().getIntExtra("deliveryAddressId", -1);
        float delCharges = getIntent().getFloatExtra("delCharges", 0);
        float underValDelCharge = getIntent().getFloatExtra("underValDelCharge", 0);
        double delDistance = getIntent().getDoubleExtra("delDistance", 0.0);
        
		getSupportActionBar().hide();
		// On recreation the fragment manager restores the existing fragment, so adding it again
		// here would stack a duplicate.
		if (savedInstanceState == null) {
			showAddressFragment(false, deliveryAddressId, delCharges, underValDelCharge, delDistance);
		}
	}

	/**
	 * Builds the address list fragment with the delivery id and charge values as arguments.
	 * replace=false adds it on first creation, and replace=true swaps out the form when a
	 * selection comes back.
	 */
	public void showAddressFragment(boolean replace, int deliveryAddressId, float delCharges, float underValDelCharge, double delDistance) 
	{
		getSupportActionBar().setTitle((getResources().getText(R.string.lblDelAddress)));
		
		Fragment fragment = new DeliveryAddressFragment();
	    Bundle bundle = new Bundle();
		bundle.putInt("deliveryAddressId", deliveryAddressId);
		bundle.putFloat("delCharges", delCharges);
		bundle.putFloat("underValDelCharge", underValDelCharge);
		bundle.putDouble("delDistance", delDistance);
		fragment.setArguments(bundle);
		
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		
		if(!replace) {
			fragmentTransaction.add(R.id.fragmentContainer, fragment);
		} else {
			fragmentTransaction.replace(R.id.fragmentContainer, fragment);
		}
		
		fragmentTransaction.commit();
		return;
	}

	@Override
	public void onAddressSelected(int deliveryAddressId) 
	{	
		// The single-id selection opens the address form for that id in place of the current
		// fragment.
		showAddressFormFragment(true, null, deliveryAddressId);
	}

	@Override
	public void onAddressSelected(int deliveryAddressId, float delCharges, float underValDelCharge, double delDistance) 	
	{
		// The four-value selection returns to the address list, carrying the new charges and
		// distance.
		showAddressFragment(true, deliveryAddressId, delCharges, underValDelCharge, delDistance);
	}
	
	/**
	 * Uses the caller's bundle when given, so prefilled map fields survive, and always sets
	 * deliveryAddressId on it. A null bundle gets a fresh one holding only the id.
	 */
	public void showAddressFormFragment(boolean replace, Bundle fragmentBundle, int deliveryAddressId) 
	{
		Fragment fragment = new AddAddressFragment();
		if(fragmentBundle == null) {
			fragmentBundle = new Bundle();
		}
		fragmentBundle.putInt("deliveryAddressId", deliveryAddressId);
		fragment.setArguments(fragmentBundle);
		
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		
		if(!replace) {
			fragmentTransaction.add(R.id.fragmentContainer, fragment);
		} else {
			fragmentTransaction.replace(R.id.fragmentContainer, fragment);
		}

		fragmentTransaction.commit();
		return;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// 155: address picked on the map
		if (requestCode == 155 && resultCode == RESULT_OK) 
		{
			String addressstate = data.getStringExtra("addressState");
			String addresspin = data.getStringExtra("addressPin");
			String addressCity = data.getStringExtra("addressCity");
			String fullAddress = data.getStringExtra("addressLine");
			selectedLatLng = data.getParcelableExtra("latlng");

			Bundle bundle = new Bundle();
			bundle.putString("addressState", addressstate);
			bundle.putString("addressPin", addresspin);
			bundle.putString("addressCity", addressCity);
			bundle.putString("addressLine", fullAddress);
			bundle.putBoolean("pickFromMap", true);
			
			// Id 0 together with pickFromMap=true tells the form it holds a new address taken from
			// the map pick.
			showAddressFormFragment(true, bundle, 0);
		}
	}

	@Override
	public void onMenuSelected(int menuId, int catId, int deptId) 
	{
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
        // Outside the order process flow the home button falls through to the superclass handling.
        if (isOrderProcessFlow && item.getItemId() == android.R.id.home)
        {
        	setResult(RESULT_CANCELED);
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) 
	{
		// This screen hides the home and review-order actions whatever the menu was built with.
		menu.findItem(R.id.action_home).setVisible(false);
		menu.findItem(R.id.action_review_order).setVisible(false);

		return super.onPrepareOptionsMenu(menu);
	}
}
