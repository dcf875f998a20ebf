/*
 * Collects and checks the customer's contact details before an order moves on in the checkout
 * flow. onCreateView picks one of two layouts from the login type. onActivityCreated then loads
 * the current order and fills either the guest form or the registered form, sets the SMS and email
 * checkboxes from the order, and shows the business name field only for one order note. Both
 * continue buttons validate name, mobile and email in the same order, write the SMS and email
 * flags and the business name onto the order, and hand control to the host activity through
 * navigator. Registered users have their profile saved through UpdateProfileTask before moving on,
 * and a guest with a coupon applied goes through RemoveCouponTask before reaching the summary
 * step.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.util.AppUtil;
import app.location.task.BaseTask;
import app.config.AppSession;
import app.order.service.CouponService;
import app.order.service.OrderService;
import app.order.service.UserAccountService;
import app.data.model.OfferInfo;
import app.data.model.PaymentDetails;
import app.data.model.ProfileDetails;
import app.database.tables.PersonDao;
import app.exception.ServiceException;
import app.util2.TextUtils2;

import com.google.android.material.textfield.TextInputLayout;
import com.imenu4u.restaurant.lovinghut.R;

import java.util.Locale;

public class CheckoutUserFragment extends Fragment implements MenuCallback{
    
	/**
	 * Set only by setupRegisteredView; the guest path looks its fields up by id each time, so
	 * these stay null for guests.
	 */
	EditText nameEditText, emailEditText, mobileEditText;
	CheckBox smsCheckBox, emailCheckBox;
	/**
	 * Point at different TextInputLayouts in each mode, so the validation methods show their
	 * errors on whichever form is inflated.
	 */
	TextInputLayout emailLayout,mobileLayout,nameLayout;
	
	private View rootView;
	
	/**
	 * The locally stored person: filled into the form, then overwritten with the validated values
	 * before it is saved. It can be null for a guest until validateGuestForm creates one.
	 */
	ProfileDetails customerProfile;	
	/**
	 * Set in onCreateView from the login type and read by every later step, so onCreateView must
	 * run before onActivityCreated and before any click handler.
	 */
	boolean isRegisteredUser;
	PaymentActivityListener navigator;
	/**
	 * Loaded in onActivityCreated; its note, tag, token and reference values drive the business
	 * name field and the two checkboxes, and its id is used for every write back.
	 */
	PaymentDetails customerOrder;
		
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Loaded here, after the view exists, because updateCommunicationChecks and the lines
		// below read customerOrder directly.
		customerOrder = new OrderService(getActivity()).findOrder(AppSession.getInstance(getActivity()).getCurrentOrderId(), null, -1, false, 0);

		if(isRegisteredUser){
			setupRegisteredView();
		} else{
			setupGuestView();
		}
		
		// Runs after either setup method because those are what assign smsCheckBox and
		// emailCheckBox.
		updateCommunicationChecks();
		
		// The business name field is visible only when the order note equals "C", ignoring case.
		// The field is still read and saved by both submit paths when it is hidden.
		rootView.findViewById(R.id.textInputLayoutBussName).setVisibility("C".equalsIgnoreCase(customerOrder.getNote())?View.VISIBLE:View.GONE);
		((EditText)rootView.findViewById(R.id.etBussinessName)).setText(!TextUtils2.isEmptyOrNull(customerOrder.getTag())?customerOrder.getTag():"");
		
		TextView tvLblprivacy = (TextView)getView().findViewById(R.id.tvLblPrivacyPolicy);
		BaseActivity.setPrivacyPolicyText(tvLblprivacy, R.string.msgPrivacyPolicy4Contiune);
	}

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);

		// If the host activity does not implement PaymentActivityListener, the cast failure is
		// only logged and navigator stays null, so later onRestaurantSelected calls would throw.
		try {
			navigator = (PaymentActivityListener)activity;
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A login type of 1 selects the registered layout; any other value, including 0, is
		// treated as a guest.
		int userMode = AppUtil.getLoginType(getActivity());
		isRegisteredUser = (userMode == 1);
		rootView = inflater.inflate(isRegisteredUser?R.layout.include_registered_user_field_new:R.layout.fragment_guest_user, null);
		return rootView;	
	}

	private void setupGuestView(){
		smsCheckBox = (CheckBox)rootView.findViewById(R.id.checkBoxSMS);
		emailCheckBox = (CheckBox)rootView.findViewById(R.id.checkBoxEmail);

		emailLayout = rootView.findViewById(R.id.textInputLayoutGuestEmailId);
		mobileLayout = rootView.findViewById(R.id.textInputLayoutRegUserMobNo);
		nameLayout = rootView.findViewById(R.id.textInputLayoutName);

		// May be null for a guest with no stored person; the form then starts empty and
		// validateGuestForm creates a new ProfileDetails.
		customerProfile = new UserAccountService(getActivity()).getCurrentPerson();

		if(customerProfile != null){

			if(!AppUtil.isBlank(customerProfile.getName())) {
				((EditText)rootView.findViewById(R.id.editTxtRegUserName)).setText(customerProfile.getName());
			}

			// The email field is filled from the profile's street value, which this class uses to
			// hold the email throughout.
			if(!AppUtil.isBlank(customerProfile.getStreet())){
				((EditText)rootView.findViewById(R.id.editTxtGuestEmailId)).setText(customerProfile.getStreet());
			}

			((EditText)rootView.findViewById(R.id.editTxtRegUserMobNo)).setText(customerProfile.getPhone());

			// Reformats the stored number in place in the field's Editable using NANP grouping,
			// for example ten digits 4155551234 become 415-555-1234.
			PhoneNumberUtils.formatNanpNumber(((EditText)rootView.findViewById(R.id.editTxtRegUserMobNo)).getEditableText());
		}

		((EditText)rootView.findViewById(R.id.editTxtRegUserMobNo)).addTextChangedListener(new PhoneNumberFormattingTextWatcher(Locale.US.getCountry()));

		rootView.findViewById(R.id.layoutGuestUser).setVisibility(View.VISIBLE);

		rootView.findViewById(R.id.btnLoginOrRegister).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new UserAccountService(getActivity()).startLogin(false);
			}
		});

		rootView.findViewById(R.id.btnGuestContinue).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				// validateGuestForm also saves the guest and the order fields, so a true result
				// means that data is already written.
				if(validateGuestForm() == false)
					return;

				// With no order, or a coupon id of 0 or less, the guest goes straight to the
				// summary. Otherwise RemoveCouponTask looks the saved coupon up again with the
				// guest's normalized phone before moving on.
				if(customerOrder == null || customerOrder.getAppliedCouponId()<=0)
				{
					AppUtil.hideKeyboard(getActivity());
					navigator.onRestaurantSelected(CheckoutStep.SUMMARY);
				} else
					new RemoveCouponTask(getActivity(), customerProfile.getPhone()).execute();
			}
		});
	}

	private void setupRegisteredView(){
		smsCheckBox = (CheckBox)rootView.findViewById(R.id.checkBoxSMS);
		emailCheckBox = (CheckBox)rootView.findViewById(R.id.checkBoxEmail);

		emailLayout = rootView.findViewById(R.id.textInputLayoutEmailId);
		mobileLayout = rootView.findViewById(R.id.textInputLayoutMobileNo);
		nameLayout = rootView.findViewById(R.id.textInputLayoutName);

		nameEditText = (EditText)rootView.findViewById(R.id.editTxtRegUserName);
		emailEditText = (EditText)rootView.findViewById(R.id.editTxtRegUserEmailId);
		mobileEditText = (EditText)rootView.findViewById(R.id.editTxtRegisterUserMobNo);

		// Assumed present for a registered user, since the next lines read it directly.
		customerProfile =  new UserAccountService(getActivity()).getCurrentPerson();
		
		mobileEditText.setText(customerProfile.getPhone());
		PhoneNumberUtils.formatNanpNumber(mobileEditText.getEditableText());
		
		emailEditText.setText(customerProfile.getStreet());
		
		nameEditText.setText(customerProfile.getName());
		
		// The mobile field is editable only when the profile has no phone. A stored phone is shown
		// formatted but locked, and the formatting watcher is added only in the editable case.
		mobileEditText.setEnabled(TextUtils2.isEmptyOrNull(customerProfile.getPhone()));
		if(TextUtils2.isEmptyOrNull(customerProfile.getPhone()))
			mobileEditText.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
		
		rootView.findViewById(R.id.btnRegUserContinue).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				
				submitRegisteredUser();
			}
		});
		
		TextView tvOR = (TextView)rootView.findViewById(R.id.tvOR);
	}
	
	/**
	 * A flag that is blank or "Y" (any case) checks the box, and only a non-blank value other than
	 * "Y" unchecks it, so an order with no stored preference defaults to both boxes on. Token
	 * holds the SMS flag and reference holds the email flag, matching saveCommunicationPrefs.
	 */
	private void updateCommunicationChecks(){
		if(!AppUtil.isBlank(customerOrder.getToken()) && !customerOrder.getToken().equalsIgnoreCase("Y")){
			smsCheckBox.setChecked(false);
		} else{
			smsCheckBox.setChecked(true);
		}

		if(!AppUtil.isBlank(customerOrder.getReference()) && !customerOrder.getReference().equalsIgnoreCase("Y")){
			emailCheckBox.setChecked(false);
		} else{
			emailCheckBox.setChecked(true);
		}
	}

	/**
	 * Registered users go to GIFTAMEAL when the gift setting is exactly "Y" (case-sensitive here,
	 * unlike the flag checks); guests always go to SUMMARY.
	 */
	private void navigateToNextStep() {
		OrderService orderService = new OrderService(getActivity());
		String allowGift=orderService.getGiftAMealValue();

		if(isRegisteredUser){
			if("Y".equals(allowGift))
				navigator.onRestaurantSelected(CheckoutStep.GIFTAMEAL);
			else
			navigator.onRestaurantSelected(CheckoutStep.SUMMARY);
		} else{
			navigator.onRestaurantSelected(CheckoutStep.SUMMARY);
		}
	}
	
	/**
	 * Writes "Y" or "N" per checkbox into the order's token (SMS) and reference (email) values,
	 * the same ones updateCommunicationChecks reads.
	 */
	private void saveCommunicationPrefs(){
		String tokenFlag = smsCheckBox.isChecked()?"Y":"N";
		String referenceFlag = emailCheckBox.isChecked()?"Y":"N";
		new OrderService(getActivity()).updateOrderNotes(customerOrder.getId(), tokenFlag, referenceFlag);
	}

	/**
	 * Checks stop at the first failure in this order: blank name, blank mobile, mobile format via
	 * validateMobile (shown as a toast), name format, then email format only when an email was
	 * typed. Only after all pass does it save the guest and the order, so nothing is written on
	 * failure.
	 */
	private boolean validateGuestForm(){
		String emailId = ((EditText)rootView.findViewById(R.id.editTxtGuestEmailId)).getText().toString().trim();
		String mobNo = ((EditText)rootView.findViewById(R.id.editTxtRegUserMobNo)).getText().toString().trim();
		String name = ((EditText)rootView.findViewById(R.id.editTxtRegUserName)).getText().toString().trim();
		String bizName = ((EditText)rootView.findViewById(R.id.etBussinessName)).getText().toString().trim();

		if (AppUtil.isBlank(name)) {
			nameLayout.setError("Please enter Name");
			nameLayout.requestFocus();
			return false;
		} else {
			nameLayout.setError("");
		}
		
		if (AppUtil.isBlank(mobNo)) {
			mobileLayout.setError("Please enter Mobile Number");
			mobileLayout.requestFocus();
			return false;
		} else {
			mobileLayout.setError("");
			mobileLayout.requestFocus();
		}

		String errorMsg = AppUtil.validateMobile(mobNo);	
		if(!AppUtil.isBlank(errorMsg)){
			Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_LONG).show();
			return false;
		}

		if (!AppUtil.isValidName(name)) {
			nameLayout.setError("Please enter valid Name");
			nameLayout.requestFocus();
			return false;
		}

		if (!AppUtil.isBlank(emailId) && !AppUtil.isValidEmail(emailId)) {
			emailLayout.setError("Please enter Email ID");
			emailLayout.requestFocus();
			return false;
		} else {
			emailLayout.setError("");
		}

		if(customerProfile == null){
			customerProfile = new ProfileDetails();
		}

		customerProfile.setStreet(emailId);
		customerProfile.setPhone(AppUtil.normalizePhoneNumber(mobNo));
		customerProfile.setName(name);

		// Always true from the guest button. A profile with a level above 0 is updated in place;
		// any other is registered with the service and then made the only stored person.
		if(isRegisteredUser == false){
			if(customerProfile.getLevel() > 0){
				new PersonDao(getActivity()).updatePerson(customerProfile);
			} else{
				// A ServiceException from registration is only logged; the guest is still stored
				// locally and checkout continues.
				try {
					new UserAccountService(getActivity()).registerPerson(customerProfile, false, false, AppSession.getInstance(getActivity()).getFcmToken(), false);				
				} catch (ServiceException e) {
					e.printStackTrace();
				}
				// The guest is kept as the local person, whom placeOrder sends as the guest.
				new PersonDao(getActivity()).deleteAll();
				new PersonDao(getActivity()).insertPerson(customerProfile);
			}
		}

		new UserAccountService(getActivity()).savePublicMediaCoupon(customerProfile.getPhone(), customerProfile.getStreet());
			
		saveCommunicationPrefs();
		// Stores whatever is in the business name field, which was prefilled from the order tag,
		// even when the field is hidden.
		new OrderService(getActivity()).setOrderDeliveryType(customerOrder.getId(),bizName);
		
		return true;
	}

	/**
	 * Uses the same validation order as validateGuestForm. Name and mobile must be non-blank to
	 * get past the checks, so needUpdate always ends up true, the profile is saved through
	 * UpdateProfileTask, and navigation happens in that task's onPostExecute. The preferences and
	 * business name below are written right after the task starts, not after it finishes.
	 */
	public boolean submitRegisteredUser(){
		boolean needUpdate = false;
		String name = nameEditText.getText().toString().trim();
		String emailId = emailEditText.getText().toString().trim();
		String mobileNo = mobileEditText.getText().toString().trim();
		String bizName = ((EditText)rootView.findViewById(R.id.etBussinessName)).getText().toString().trim();
		
		if (AppUtil.isBlank(name)) {
			nameLayout.setError("Please enter Name");
			nameLayout.requestFocus();
			return false;
		} else {
			nameLayout.setError("");
		}
		
		if (AppUtil.isBlank(mobileNo)) {
			mobileLayout.setError("Please enter Mobile Number");
			mobileLayout.requestFocus();
			return false;
		} else {
			mobileLayout.setError("");
		}
		
		String errorMsg = AppUtil.validateMobile(mobileNo);	
		if(!AppUtil.isBlank(errorMsg)){
			Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_LONG).show();
			return false;
		}

		if (!AppUtil.isValidName(name)) {
			nameLayout.setError("Please enter valid Name");
			nameLayout.requestFocus();
			return false;
		}

		if (!AppUtil.isBlank(emailId) && !AppUtil.isValidEmail(emailId)) {
			emailLayout.setError("Please enter Email ID");
			emailLayout.requestFocus();
			return false;
		} else {
			emailLayout.setError("");
		}

		if(customerProfile == null)
			customerProfile = new UserAccountService(getActivity()).getCurrentPerson();

		// A typed email replaces the stored one, and a blank email clears a stored one.
		if(!AppUtil.isBlank(emailId) ){
			customerProfile.setStreet(emailId);
			needUpdate = true;
		} else if(!AppUtil.isBlank(customerProfile.getStreet()) && AppUtil.isBlank(emailId) ){
			customerProfile.setStreet("");
			needUpdate = true;
		}
		
		if(!AppUtil.isBlank(mobileNo)){
			customerProfile.setPhone(AppUtil.normalizePhoneNumber(mobileNo));
			needUpdate = true;
		}

		if(!AppUtil.isBlank(name)){
			customerProfile.setName(name);
			needUpdate =true;
		} else if(!AppUtil.isBlank(customerProfile.getName()) && AppUtil.isBlank(name) ){
			customerProfile.setName("");
			needUpdate = true;
		}

		if(needUpdate){
			new UpdateProfileTask(getActivity(), true, customerProfile).execute();
		}else{
			navigateToNextStep();
		}
		
		saveCommunicationPrefs();
		new OrderService(getActivity()).setOrderDeliveryType(customerOrder.getId(),bizName);
		
		return true;
	}	
		
	//--------------Update Profile Task--------------
	public class UpdateProfileTask extends BaseTask {
		/**
		 * Set on the background thread and read in onPostExecute to choose between moving on and
		 * showing an error toast.
		 */
		boolean profileSaved = false;
		String errorText = null;
		ProfileDetails profileToSave;
		public UpdateProfileTask(Activity activity,boolean showDialog, ProfileDetails profile) {
			super(activity, showDialog);
			profileToSave = profile;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			// Stops here when the host activity is already destroyed, because both navigation and
			// the toast depend on it.
			if(AppUtil.isActivityDestroyed(CheckoutUserFragment.this.getActivity()))
				return;
			
			if(profileSaved)
				navigateToNextStep();
			else
				Toast.makeText(activity, AppUtil.isBlank(errorText)?"Error  occured while updating profile":errorText , Toast.LENGTH_LONG).show();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try{
				// The result of registerPerson decides profileSaved. A ServiceException's message
				// becomes the toast text, and any other exception leaves the default message.
				profileSaved = new UserAccountService(activity).registerPerson(profileToSave, true, true, AppSession.getInstance(CheckoutUserFragment.this.getActivity()).getFcmToken(), false);
			} catch(ServiceException e){
				errorText = e.getMessage();
				e.printStackTrace();
			} catch(Exception e){
				e.printStackTrace();
			}
			return null;
		}
	}
		
	
	//-----------------RemoveCouponTask------------------
	public class RemoveCouponTask extends BaseTask 
	{
		/**
		 * authToken comes from the saved coupon's headline and couponCode from the phone passed
		 * in; both go to fetchCouponByCode.
		 */
		String authToken, couponCode, errorMessage = null;
		OfferInfo couponResponse;
		
		public RemoveCouponTask(Activity activity, String customerId) 
		{
			super(activity, true);
			CouponService couponService = new CouponService(CheckoutUserFragment.this.getActivity());
			OfferInfo savedCoupon = couponService.getSavedCoupon();
			// An empty token is used when no coupon is saved.
			authToken = savedCoupon!=null? savedCoupon.getHeadline() : "";
			couponCode = customerId;
		}
		
		@Override
		protected void onPostExecute(Void result) 
		{
			super.onPostExecute(result);
			
			// A lookup error clears the coupon from the order, zeroes its id and discount, and
			// shows the message in a dialog, leaving the user on this step. Without an error the
			// guest moves on to the summary.
			if(TextUtils2.notEmpty(errorMessage)) 
			{
				CouponService couponService = new CouponService(CheckoutUserFragment.this.getActivity());
				couponService.applyCoupon(null, customerOrder);
				customerOrder.setAppliedCouponId(0);
				customerOrder.setDiscount(0);
				new AlertDialogBuilder(CheckoutUserFragment.this).show(CheckoutUserFragment.this.getActivity(), 
						"Coupon removed." + errorMessage, 
						CheckoutUserFragment.this.getResources().getString(R.string.lblOk), null);
			} 
			else 
			{
				AppUtil.hideKeyboard(CheckoutUserFragment.this.getActivity());
				navigator.onRestaurantSelected(CheckoutStep.SUMMARY);
			}
			
		}
		
		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				couponResponse = new CouponService(appContext).fetchCouponByCode(authToken, couponCode);
			} catch (ServiceException e) {
				errorMessage = e.getMessage();
			}
			return null;
		}
	}

	
	/**
	 * The three MenuCallback methods have no behaviour in this fragment.
	 */
	@Override
	public void onMenuSelected(int dialogId, int menuIndex, int action) {

	}

	@Override
	public void onOrderClearConfirmed(boolean deleteConfirmed) {

	}

	@Override
	public void onMenuEvent(String eventName, String eventInfo) {

	}
}
