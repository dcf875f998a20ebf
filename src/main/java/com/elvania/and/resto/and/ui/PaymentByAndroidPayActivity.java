/*
 * Runs a Google Wallet checkout that turns either the current restaurant order or a single
 * voucher, gift card or recharge amount into a payment token, which it returns to the caller.
 * onCreate reads the payment type and amounts from the launching intent, loads the current order,
 * builds a GoogleApiClient for the Wallet API and calls initWalletFragment. initWalletFragment
 * shows the price summary, fixes totalAmount and places a buy-button fragment that asks for a
 * masked wallet under request code 1001. When that wallet comes back through onActivityResult,
 * showMaskedWallet swaps in a details fragment and a confirm button, and onClickOfConfirmOrder
 * loads the full wallet under code 1002 through the client that onStart connects. The token goes
 * back with RESULT_OK under the extra "token", and every other path that calls finish sets
 * RESULT_CANCELED.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.order.service.OrderService;
import app.data.model.PaymentDetails;
import app.util.AppUtil;
import app.util.ThemeColors;
import app.util2.TextUtils2;
import app.config.AppSession;
import com.google.android.gms.common.GoogleApiAvailability;
import com.stripe.android.model.Token;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wallet.Cart;
import com.google.android.gms.wallet.FullWallet;
import com.google.android.gms.wallet.FullWalletRequest;
import com.google.android.gms.wallet.MaskedWallet;
import com.google.android.gms.wallet.MaskedWalletRequest;
import com.google.android.gms.wallet.PaymentMethodTokenizationParameters;
import com.google.android.gms.wallet.Wallet;
import com.google.android.gms.wallet.fragment.SupportWalletFragment;
import com.google.android.gms.wallet.fragment.WalletFragmentInitParams;
import com.google.android.gms.wallet.fragment.WalletFragmentOptions;
import com.google.android.gms.wallet.fragment.WalletFragmentStyle;
import com.imenu4u.restaurant.lovinghut.R;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * MenuCallback supplies onOrderClearConfirmed, which acts on the answer to the dialogs shown here;
 * the two menu methods are left empty.
 */
public class PaymentByAndroidPayActivity extends AppCompatActivity implements MenuCallback, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener{
	
	 /**
	  * Set once in onCreate from the session payment mode. The same value configures the client
	  * options and both wallet fragments, and onActivityResult uses it to choose between parsing
	  * the token and returning "-1".
	  */
	 private int walletEnvironment;
	 private GoogleApiClient apiClient ;
	 /**
	  * Loaded in onCreate before initWalletFragment runs. Its balance due sets the charge for
	  * every payment type except 1, 2 and 4, and populatePaySummary reads its line items.
	  */
	 private PaymentDetails  order ;
	 
	 /**
	  * Stays 0 until a dialog is shown. It becomes 1 after the back prompt from the toolbar or
	  * back key, and 2 after the wallet error dialog, and onOrderClearConfirmed acts on that
	  * value.
	  */
	 int exitMode = 0;
	 /**
	  * Null until a result with request code 1001 or 1003 carries a masked wallet.
	  * onClickOfConfirmOrder stops while it is null and otherwise uses its Google transaction id.
	  */
	 MaskedWallet maskedWallet;
	 
	 /**
	  * Holds whichever wallet fragment was created last: initWalletFragment's buy-button fragment,
	  * or the details fragment from showMaskedWallet. Both are placed in R.id.fragmentContainer.
	  */
	 private SupportWalletFragment walletFragment;
	 String publishableKey;
	 /**
	  * Read from the intent extras. Types 1, 2 and 4 charge buyVoucherAmount, buyGiftCardAmount
	  * and rechargeAmount, type 3 shows the full order summary, and any other value charges the
	  * order balance with no summary inflated.
	  */
	 int paymentType;
	 float buyGiftCardAmount;
	 float rechargeAmount;
	 float buyVoucherAmount;
	 /**
	  * Two-decimal string set in initWalletFragment. It serves as the masked wallet estimate and
	  * the cart total, and as the confirm label for every type except 3.
	  */
	 String totalAmount;
	 String currencySymbol;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_androidpay);

			// Keys missing from the extras read as 0 and 0.0f, so an intent without paymentType is
			// charged the order balance.
			Bundle bundle = getIntent().getExtras();
			paymentType = bundle.getInt("paymentType");
			buyGiftCardAmount = bundle.getFloat("buyGiftCardAmount");
			buyVoucherAmount = bundle.getFloat("buyVoucherAmount");
			rechargeAmount = bundle.getFloat("rechargeAmount");
			Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
			setSupportActionBar(toolbar);
			toolbar.setTitle("Android Pay");
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
			order = new OrderService(PaymentByAndroidPayActivity.this).findOrder(AppSession.getInstance(this).getCurrentOrderId(), null, -1, false, 0);
			String paymentMode = AppSession.getInstance(getApplicationContext()).getPaymentMode();
			// Only the exact string "PM" selects environment 1; any other value, null included,
			// falls to 3.
			if("PM".equals(paymentMode)){
				walletEnvironment= 1; // production
			}else{
				walletEnvironment= 3; // sandbox
			}
						
			GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this);
			builder.addConnectionCallbacks(this);
			builder.addOnConnectionFailedListener(this);
			
			Api walletApi = Wallet.API;
			
			// Wallet options: environment and light theme
			Wallet.WalletOptions.Builder options = new Wallet.WalletOptions.Builder();
			options.setEnvironment( walletEnvironment);
			options.setTheme( 1);
			// The wallet options are attached before build(); the built client is the one later
			// passed to loadFullWallet.
			builder.addApi(walletApi,options.build());
			apiClient = builder.build();
			// Runs last because the fragment options need walletEnvironment and the price needs
			// the loaded order.
			initWalletFragment();
			
		}

		@Override
		public boolean onOptionsItemSelected(android.view.MenuItem item) {
			int id = item.getItemId();
			// The toolbar up arrow shows the same kind of prompt as onBackPressed. exitMode 1 then
			// lets onOrderClearConfirmed finish only on a confirming answer.
			if(id == android.R.id.home){
				exitMode = 1;
				AlertDialogBuilder helper = new AlertDialogBuilder(this);
				helper.show(this, "Do you want to go back to to Payment options?", "Yes", "No");
				return true;
			}
			return super.onOptionsItemSelected(item);
		}

		@Override
		public void onStart() {
			super.onStart();
			// onClickOfConfirmOrder passes this client to loadFullWallet. Connecting here on each
			// start, and disconnecting in onStop, ties the client to the visible lifetime of the
			// screen.
			apiClient.connect();

		}

	@Override
	public void onStop() {
		super.onStop();
		apiClient.disconnect();
	}
	 @Override
	    protected void onResume() {
	        super.onResume();
	        // Rerun on every resume, so the check repeats each time the activity returns to the
	        // foreground, not only on first launch.
	        checkPlayServices();
	    }
	 
		@Override
		public void onMenuSelected(int menuId, int count, int position){
		}
		
		@Override
		public void onMenuEvent(String event, String data){			
		}
		
		@Override
		public void onOrderClearConfirmed(boolean isDialogConfirmed){
			// A declined back prompt leaves exitMode at 1 and does nothing, so the user stays on
			// the page.
			if(isDialogConfirmed && exitMode==1){
				Intent resultIntent=new Intent();
				setResult(Activity.RESULT_CANCELED,resultIntent);  
				finish();
			}else if(exitMode==2){
				Intent resultIntent=new Intent();
				setResult(Activity.RESULT_CANCELED,resultIntent);  
				finish();
			}
			 
		}
		
		private void checkPlayServices() {
	        // Check that the device/Android version is supported
	        GoogleApiAvailability api =  GoogleApiAvailability.getInstance();
	        int result = api.isGooglePlayServicesAvailable(this);

	        // Play services missing, needing an update, disabled or invalid
	        if (result == 1
	                || result == 2
	                || result == 3
	                || result == 9) {

	            // Cancelling this dialog finishes with RESULT_CANCELED. For result codes outside
	            // the four listed, nothing happens and the screen carries on.
	            Dialog dialog = api.getErrorDialog(this, result, 0);
	            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
	                @Override
	                public void onCancel(DialogInterface dialog) {
	                	Intent resultIntent=new Intent();
	    				setResult(Activity.RESULT_CANCELED,resultIntent);  
	    				finish();
	                }
	            });
	            dialog.show();

	        }
	    }
		
		
		/**
		 * The connection callbacks are empty, so connecting, failing or suspending changes nothing
		 * on screen.
		 */
		@Override
		public void onConnected(Bundle connectionHint) {
		}

		@Override
		public void onConnectionFailed(com.google.android.gms.common.ConnectionResult result) {
		}
		
		@Override
		public void onConnectionSuspended(int cause) {
		}
		
		
	    @Override
	    protected void onActivityResult( int requestCode,  int resultCode,
                 Intent data) {
			// Defaults to -1 so handleWalletError still receives a value when data is null or
			// lacks the extra.
			int errorCode = -1;
			if (data != null) {
				errorCode = data.getIntExtra("com.google.android.gms.wallet.EXTRA_ERROR_CODE", -1);
			}

			// Request code 1 is treated as a wallet error even when the result is RESULT_OK, so it
			// never reaches the switch below. A user cancel returns and leaves the screen open. Any
			// other result than OK goes the same way, and errorCode stays -1 when the intent carries no extra.
			boolean isWalletError = requestCode == 1;
			if (resultCode == Activity.RESULT_CANCELED) {
				return;
			}
			if (resultCode != Activity.RESULT_OK || isWalletError) {
				handleWalletError(errorCode);
				return;
			}

			// Reached only with RESULT_OK and a request code other than 1. 1001 comes from the
			// buy-button fragment, 1002 from loadFullWallet and 1003 from the details fragment.
			switch (requestCode) {
			  case 1001: // masked wallet loaded
			   if (data.hasExtra("com.google.android.gms.wallet.EXTRA_MASKED_WALLET")) {
			        maskedWallet = data.getParcelableExtra("com.google.android.gms.wallet.EXTRA_MASKED_WALLET");
			        // Runs only when the extra is present; without it, maskedWallet keeps its
			        // earlier value and the buy-button fragment stays.
			        showMaskedWallet();
			        }
			    break;
			  case 1002: // full wallet loaded
			 if (data.hasExtra("com.google.android.gms.wallet.EXTRA_FULL_WALLET")) {
			    FullWallet mFullWallet =data.getParcelableExtra("com.google.android.gms.wallet.EXTRA_FULL_WALLET");
				  // The token string follows the Stripe gateway parameters set on the masked
				  // wallet request in initWalletFragment.
				  final String token = mFullWallet.getPaymentMethodToken().getToken();
				  // Only environment 1 parses the token with Token.fromString and returns its id;
				  // the other environment returns String.valueOf(-1), the text "-1".
				  if(walletEnvironment==1){
					  Token stripeToken = Token.fromString(token);
					  Intent resultIntent=new Intent();
					  resultIntent.putExtra("token", stripeToken.getId());
					  setResult(Activity.RESULT_OK,resultIntent);  
					  finish();
				  }else{
					  // Test token
						try {
							  Intent resultIntent=new Intent();
							  resultIntent.putExtra("token", String.valueOf(-1));
							  setResult(Activity.RESULT_OK,resultIntent);  
							  finish();
							  
						} catch (Exception e) {
							Toast.makeText(PaymentByAndroidPayActivity.this, "Exception Test Mode Token :- "+e.getMessage(), Toast.LENGTH_LONG).show();
						}
				  }
			 }else{
			    	Toast.makeText(PaymentByAndroidPayActivity.this, "Error occured while loading full wallet.Please contact restaurant.", Toast.LENGTH_LONG).show();
			    }
			    break;
			    
			  case 1003: // masked wallet changed
				// Only the stored wallet is replaced; the fragment and button on screen stay as
				// they are, and the next confirm uses the new transaction id.
				if (data.hasExtra("com.google.android.gms.wallet.EXTRA_MASKED_WALLET")) {
			        maskedWallet = data.getParcelableExtra("com.google.android.gms.wallet.EXTRA_MASKED_WALLET");
			        }
			    break;
			  default:
			    super.onActivityResult(requestCode, resultCode, data);
			}
			}

	    /**
	     * Code 406 only shows a toast and leaves the screen open. Every other code, including -1,
	     * builds a message from the unavailable and error_code strings and shows an OK-only
	     * dialog.
	     */
	    void handleWalletError(int errorCode) {
	        switch (errorCode) {
	            case 406: // spending limit exceeded
	                Toast.makeText(this, getString(R.string.spending_limit_exceeded), Toast.LENGTH_LONG).show();
	                break;
	            default:
	                // Unknown error
	                String errorMessage = getString(
	                        R.string.google_wallet_unavailable) + "\n" +
	                        getString(R.string.error_code, errorCode);
	            	// Setting 2 makes the later onOrderClearConfirmed call finish with
	            	// RESULT_CANCELED whatever the answer.
	            	exitMode = 2;
	            	AlertDialogBuilder helper = new AlertDialogBuilder(this);
	            	helper.show(this, errorMessage, "OK",null);
	        }
	    }
	    
	    public void initWalletFragment() {
	    	
	    	// Type 3 gets the itemised order summary. Types 1, 2 and 4 inflate the same stub but
	    	// hide the order card and show one amount, and other types inflate nothing.
	    	if(paymentType==3){
				populatePaySummary();
			}else if(paymentType==1 || paymentType==2 || paymentType==4){
				((ViewStub)findViewById(R.id.viewstubPaySummary)).inflate();
				
				ThemeColors.getColor2(getApplicationContext(), "APP_CUST_HEADER_TEXT_COLOR");
				ThemeColors.getColor2(getApplicationContext(), "APP_CUST_THEME_COLOR");
				findViewById(R.id.cardVieworderSummery).setVisibility(View.GONE);
				findViewById(R.id.linear).setVisibility(View.VISIBLE);
				final TextView tvAmount = (TextView)findViewById(R.id.tvAmount);
				
				if(paymentType==1){
					// The float is shown by string concatenation, so 10.5f appears as "10.5", not
					// the two-decimal form computed later.
					tvAmount.setText(buyVoucherAmount+"");
				}else if(paymentType==2){
					tvAmount.setText(buyGiftCardAmount+"");
				}else if(paymentType==4){
					tvAmount.setText(rechargeAmount+"");
				}
			}
	    	
			// The tip label is replaced only when the session label is not blank; otherwise the
			// layout text stays.
			if(!AppUtil.isBlank(AppSession.getInstance(getApplication()).getTipLabel())){
				((TextView)findViewById(R.id.txtViewLblTips)).setText(AppSession.getInstance(getApplication()).getTipLabel());
			}
	    	
	    	
	    	 // Types 1, 2 and 4 read their Stripe key from the session instance. All other types
	    	 // use the publishable key from the regular session. The amount is rounded half-even to
	    	 // two decimals, so 12.345 becomes "12.34" and 12.355 becomes "12.36".
	    	 if(paymentType==1 || paymentType==2 || paymentType==4){
 				// The nested ternary maps type 1 to the voucher amount, 2 to the gift card amount
 				// and 4 to the recharge amount.
 				float amount = paymentType==1 ? buyVoucherAmount : paymentType==2 ? buyGiftCardAmount : rechargeAmount;
 				// new BigDecimal widens the float to its exact binary value before rounding, so
 				// 10.5f gives "10.50" and 0f gives "0.00".
 				totalAmount = new BigDecimal(amount).setScale(2,RoundingMode.HALF_EVEN).toString();
 				publishableKey = AppSession.getInstance(this).getPublishableKey();
 			}else{
 				// For type 3 the confirm label formats the balance with TextUtils2 instead, so the
 				// label text and this string are produced separately.
 				totalAmount = new BigDecimal(order.getBalanceDue()).setScale(2,RoundingMode.HALF_EVEN).toString();
 				publishableKey = AppSession.getInstance(this).getPublishableKey();
 			}
	    	 
	    	 MaskedWalletRequest.Builder builder1 = MaskedWalletRequest.newBuilder();
	     	PaymentMethodTokenizationParameters.Builder builder = PaymentMethodTokenizationParameters.newBuilder();
	    	builder.setPaymentMethodTokenizationType(1);

	    	// These Stripe gateway parameters ask Wallet for a Stripe-format token, which the 1002
	    	// branch passes to Token.fromString.
	    	builder.addParameter("gateway", "stripe")
	    	.addParameter("stripe:publishableKey", publishableKey)
	    	.addParameter("stripe:version", "8.0.0");
	    	builder1.setPaymentMethodTokenizationParameters(builder.build());
	    	builder1.setMerchantName("Example Dining Co");
	    	builder1.setPhoneNumberRequired(false);
	    	// The estimate is the string computed above. The currency code is fixed as "USD",
	    	// whatever currencySymbol holds.
	    	builder1.setEstimatedTotalPrice(totalAmount);
	    	builder1.setCurrencyCode("USD");
	        MaskedWalletRequest maskedWalletRequest = builder1.build();
	    	

	        // Set masked wallet fragment style options
	    	WalletFragmentStyle style = new WalletFragmentStyle();
	    	// Buy button style
	    	style.setBuyButtonText(5);
	    	style.setBuyButtonAppearance(4);
	    	style.setMaskedWalletDetailsLogoTextColor(Color.WHITE);
	        // Wallet fragment options: environment, style, light theme, buy button mode
	        WalletFragmentOptions walletFragmentOptions = WalletFragmentOptions.newBuilder()
	                .setEnvironment(walletEnvironment)
	                .setFragmentStyle(style).setTheme(1)
	                .setMode(1)
	                .build();
	        walletFragment = SupportWalletFragment.newInstance(walletFragmentOptions);

	        // Request code 1001 routes the masked wallet result to the first case in
	        // onActivityResult.
	        WalletFragmentInitParams.Builder startParamsBuilder = WalletFragmentInitParams.newBuilder()
	                                    .setMaskedWalletRequest(maskedWalletRequest)
	                                    .setMaskedWalletRequestCode(1001);
	        WalletFragmentInitParams startParams = startParamsBuilder.build();
	        walletFragment.initialize(startParams);

	        // Add the WalletFragment to the UI
	        getSupportFragmentManager().beginTransaction()
	                .replace(R.id.fragmentContainer, walletFragment)
	                .commit();
	    }
	    
	    
	    /**
	     * Called once a masked wallet has arrived. It themes and reveals the confirm button, then
	     * replaces the buy-button fragment with one that displays the chosen wallet details.
	     */
	    private void showMaskedWallet(){
	    	Button btnConfirmOrder = (Button)findViewById(R.id.btnConfirmOrder);
	    	btnConfirmOrder.setVisibility(View.VISIBLE);
	    	btnConfirmOrder.setTextColor(ThemeColors.getColor2(this, "APP_CUST_HEADER_TEXT_COLOR"));
	    	btnConfirmOrder.setBackgroundColor(ThemeColors.getColor2(this, "APP_CUST_THEME_COLOR"));
	    	// currencySymbol is assigned in populatePaySummary, so for payment types other
	    	// than 3 it is read from the session here.
	    	if(currencySymbol == null){
	    		currencySymbol = AppSession.getInstance(getApplicationContext()).getCurrencySymbol();
	    	}
	    	// For example, with symbol "$", type 1 and totalAmount "10.50", the button reads "Pay
	    	// $10.50".
	    	btnConfirmOrder.setText("Pay "+currencySymbol+(paymentType==3 ? TextUtils2.formatMoney(order.getBalanceDue()) : totalAmount));
	    	WalletFragmentStyle fragmentStyle = new WalletFragmentStyle();
			
			fragmentStyle.setMaskedWalletDetailsHeaderTextAppearance(R.style.WalletFragmentDetailsHeaderTextAppearance);
			fragmentStyle.setMaskedWalletDetailsTextAppearance(R.style.WalletFragmentDetailsTextAppearance);
			fragmentStyle.setMaskedWalletDetailsBackgroundColor(Color.WHITE);
			
			// Wallet fragment options: environment, style, light theme, selection details mode
	    	WalletFragmentOptions mWalletFragmentOptions = WalletFragmentOptions.newBuilder()
	    			.setEnvironment(walletEnvironment)
	                .setFragmentStyle(fragmentStyle)
	                .setTheme(1)
	                .setMode(2)
	                .build();
	 
	    	walletFragment = SupportWalletFragment.newInstance(mWalletFragmentOptions);
	 
	    	// Request code 1003 sends later changes made in this fragment to the case that only
	    	// stores the new wallet.
	    	WalletFragmentInitParams.Builder startParamsBuilder = WalletFragmentInitParams.newBuilder()
	                .setMaskedWallet(maskedWallet)
	                .setMaskedWalletRequestCode(1003);
	 
	    	walletFragment.initialize(startParamsBuilder.build());
	 
	    	FragmentManager fragmentManager = getSupportFragmentManager();
	 
	    	// Begin a transaction to replace the Fragment.
	    	FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
	 
	    	// Replace the empty placeholder with the wallet fragment.
	    	fragmentTransaction.replace(R.id.fragmentContainer, walletFragment);
	    	// Submit the transaction.
	    	fragmentTransaction.commit();
	    	
	    	
	    }
	    
	    /**
	     * Called only for payment type 3, from initWalletFragment. It also sets currencySymbol,
	     * which showMaskedWallet then reuses instead of reading the session.
	     */
	    private void populatePaySummary(){
	    	((ViewStub)findViewById(R.id.viewstubPaySummary)).inflate();
			
			ThemeColors.getColor2(getApplicationContext(), "APP_CUST_HEADER_TEXT_COLOR");
			ThemeColors.getColor2(getApplicationContext(), "APP_CUST_THEME_COLOR");
	    	
			findViewById(R.id.layoutPriceDetails).setVisibility(View.VISIBLE);
			
			currencySymbol = AppSession.getInstance(getApplicationContext()).getCurrencySymbol();
	    	((TextView)findViewById(R.id.txtViewOrderTotalAmount)).setText(currencySymbol+TextUtils2.formatMoney(order.getSubtotal()));
	    	((TextView)findViewById(R.id.txtViewOrderTaxAmount)).setText(currencySymbol+TextUtils2.formatMoney(order.getTaxAmount()));
	    	
	    	// Delivery charges show only when the amount is above 0 and the unit equals "H",
	    	// ignoring case.
	    	if(order.getAmount()>0 && "H".equalsIgnoreCase(order.getUnit())){
	    		findViewById(R.id.layoutDelCharges).setVisibility(View.VISIBLE);
	    		((TextView)findViewById(R.id.txtViewOrderHomeDelCharges)).setText(currencySymbol+TextUtils2.formatMoney(order.getAmount()));
	    	}else{
	    		findViewById(R.id.layoutDelCharges).setVisibility(View.GONE);
	    	}
	    	
	    	
	    	// The tip row shows when the tip is positive or getCurrency returns "Y". In the "Y"
	    	// case it reads "By Cash" instead of an amount.
	    	if(order.getTipAmount()>0 || "Y".equals(order.getCurrency()) ){
	    		((TextView)findViewById(R.id.txtViewTipAmt)).setText("Y".equals(order.getCurrency())?"By Cash":currencySymbol+TextUtils2.formatMoney(order.getTipAmount()));
	    		findViewById(R.id.tipAmtLayout).setVisibility(View.VISIBLE);
			}else{
				findViewById(R.id.tipAmtLayout).setVisibility(View.GONE);
			}
	    	
			// The row depends on the coupon id being above 0, not on the discount amount, so an
			// applied coupon shows even with a zero discount.
			if(order.getAppliedCouponId() > 0){
	    		((TextView)findViewById(R.id.txtViewOrderDiscountAmount)).setText("-"+currencySymbol+TextUtils2.formatMoney(order.getDiscount()));
	    		findViewById(R.id.layoutCouponDisAmt).setVisibility(View.VISIBLE);
	    	}else{
	    		findViewById(R.id.layoutCouponDisAmt).setVisibility(View.GONE);
	    	}
	    	
			if(order.getLoyaltyAmount() > 0){
				findViewById(R.id.layoutLPDisAmt).setVisibility(View.VISIBLE);
				((TextView)findViewById(R.id.txtViewLoyalPointDiscount)).setText("-"+currencySymbol+TextUtils2.formatMoney(order.getLoyaltyAmount()));
			}else{
				findViewById(R.id.layoutLPDisAmt).setVisibility(View.GONE);
			}
	    	
	    	if(order.getConvenienceFee()>0){
	    		findViewById(R.id.layoutConvFee).setVisibility(View.VISIBLE);
	    		((TextView)findViewById(R.id.txtViewConvFeeAmt)).setText(currencySymbol+TextUtils2.formatMoney(order.getConvenienceFee()));
				String convFeeLabel = AppSession.getInstance(getApplicationContext()).getConvFeeLabel();
				((TextView) findViewById(R.id.txtViewLblConvFee)).setText(order.getConvenienceFeeLabel(convFeeLabel,currencySymbol));
	    	}else{
	    		findViewById(R.id.layoutConvFee).setVisibility(View.GONE);
	    	}
	    	
	    	// Float.compare against 0.01f shows the credit only when it is above 0.01; at or below
	    	// that, the credit layout is hidden.
	    	if(Float.compare(order.getDeduction(), 0.01f) > 0){
	    		((TextView)findViewById(R.id.txtViewCreditAmtApplied)).setText("-"+currencySymbol+ TextUtils2.formatMoney(order.getDeduction())); 
	    	}else{
	    		findViewById(R.id.layoutCreditAmt).setVisibility(View.GONE);
	    	}

			// The service note decides whether the tooltip icon shows, while the click listener
			// below is attached in both cases.
			if(AppUtil.hasExtraCharge(this)){
				findViewById(R.id.layoutCustServiceCharges).setVisibility(View.VISIBLE);
				((TextView)findViewById(R.id.txtViewCustServiceCharges)).setText(currencySymbol+TextUtils2.formatMoney(order.getService()));
				if(TextUtils2.notEmpty(AppSession.getInstance(getApplication()).getServiceNote()))
					findViewById(R.id.imgTooltip).setVisibility(View.VISIBLE);
				else
					findViewById(R.id.imgTooltip).setVisibility(View.GONE);
			}else{
				findViewById(R.id.layoutCustServiceCharges).setVisibility(View.GONE);
			}

			((ImageView)findViewById(R.id.imgTooltip)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AppUtil.showTooltip(getApplicationContext(),v);
				}
			});

			// The surcharge row shows only for a positive surcharge, and the final line always
			// shows the balance due.
			if(order.getSurcharge()>0){
				findViewById(R.id.layoutUnderValDelCharges).setVisibility(View.VISIBLE);
				((TextView)findViewById(R.id.txtViewUnderValDelCharges)).setText(currencySymbol+TextUtils2.formatMoney(order.getSurcharge()));
			}else{
				findViewById(R.id.layoutUnderValDelCharges).setVisibility(View.GONE);
			}
	 		
	 		((TextView)findViewById(R.id.txtViewTotalBillAmount)).setText(currencySymbol+TextUtils2.formatMoney(order.getBalanceDue()));
	    	
	    }
	    
	    
	    /**
	     * Needs a masked wallet first. It builds a full wallet request for totalAmount, tied to
	     * that wallet's Google transaction id, and sends it with request code 1002, whose answer
	     * arrives in onActivityResult.
	     */
	    public void onClickOfConfirmOrder(View view){
	    	if(maskedWallet == null) {
	         	Toast.makeText(this,"MaskedWallet not loaded", Toast.LENGTH_LONG).show();
	         	return;
	         }
	    	
	    	try{
	    		FullWalletRequest.Builder builder = FullWalletRequest.newBuilder();
	    		
	    		Cart.Builder cartBuilder = Cart.newBuilder();
	    		cartBuilder.setCurrencyCode("USD");
	    		// The cart total is the masked wallet amount of initWalletFragment, so the full
	    		// wallet total matches the amount shown earlier.
	    		cartBuilder.setTotalPrice(totalAmount);
	    		
	    		builder.setCart(cartBuilder.build());
	    		builder.setGoogleTransactionId(maskedWallet.getGoogleTransactionId());
	    		FullWalletRequest fullWalletRequest = builder.build();
			     
		    	Wallet.Payments.loadFullWallet(apiClient,fullWalletRequest,1002);
			     
	    	}catch(Exception e){
	    		// Failures while building or sending the request show a toast; the stack trace is
	    		// printed only when the message is blank.
	    		String errorMessage = "FullWalletRequest Exception";
	    		if(AppUtil.isBlank(e.getMessage())){
	    			Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
	    			e.printStackTrace();
	    		}else{
	    			Toast.makeText(this, errorMessage+":- "+e.getMessage(), Toast.LENGTH_LONG).show();
	    		}
	    	}
	    }
	    
		/**
		 * super is not called, so leaving by the back key always goes through the prompt and
		 * onOrderClearConfirmed.
		 */
		@Override
	    public void onBackPressed() {
			exitMode = 1;
			AlertDialogBuilder helper = new AlertDialogBuilder(this);
	    	helper.show(this, "Do you want to go back to Payment options?", "Yes", "No");
        }

}
