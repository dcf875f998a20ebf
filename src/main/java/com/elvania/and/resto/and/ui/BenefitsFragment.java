/*
 * Runs the checkout step where the customer picks a promo coupon, a loyalty-point redemption or a
 * typed coupon code, and then moves on. onActivityCreated loads the current order into cart, wires
 * the list, the code field and the button, and may start CouponLoadTask. That task fills the list
 * and then starts LoyaltyTask, which adds the loyalty rows as a list header and restores earlier
 * choices. Both tasks share selectedCoupon, selectedLoyalty, selectedPosition and loading with the
 * click handlers, and isCombinable decides whether a coupon and loyalty points may be chosen
 * together. continueToDetails writes the choices to the order before it calls the host listener.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.location.task.BaseTask;
import app.config.AppSession;
import app.order.service.CouponService;
import app.order.service.LoyaltyApi;
import app.order.service.OrderItemService;
import app.order.service.OrderService;
import app.order.service.UserAccountService;
import app.data.model.PaymentDetails;
import app.data.model.ProfileDetails;
import app.data.model.OfferInfo;
import app.data.model.Coupon;
import app.util.AppUtil;
import app.util.SettingFlags;
import app.util.ThemeColors;
import app.util2.TextUtils2;
import app.exception.ServiceException;

import com.imenu4u.restaurant.lovinghut.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Of the MenuCallback methods, only onOrderClearConfirmed does any work.
 */
public class BenefitsFragment extends Fragment implements MenuCallback{

	/**
	 * Host activity, cast in onAttach; continueToDetails hands the next step to it.
	 */
	PaymentActivityListener listener;
	/**
	 * Current order. onActivityCreated, refreshCart and restoreSelection reload it, and the
	 * loyalty and coupon steps write their amounts into it.
	 */
	PaymentDetails cart ;
	String currencySymbol; 
	/**
	 * Set from the session flag "Y". When false, choosing a coupon clears any loyalty choice, and
	 * choosing loyalty clears any coupon.
	 */
	boolean isCombinable = false;
	boolean isLoggedIn = false;
	ListView couponList;
	
	Button continueButton;
	EditText couponCodeInput;
	View rootView;
	CouponAdapter2 couponAdapter;
	
	OfferInfo selectedCoupon = null;				//For Promos
	Coupon selectedLoyalty = null;					//For Loyalty
	
	/**
	 * True from CouponLoadTask.onPreExecute until the end of LoyaltyTask.onPostExecute;
	 * continueToDetails refuses to proceed while it is set.
	 */
	boolean loading = false;
	/**
	 * 1 while a login prompt is pending; onOrderClearConfirmed acts on it and resets it to 0.
	 */
	int loginPendingFlag = 0;
	View loyaltyHeaderView =  null;
	/**
	 * Checked list position, counting header rows; -1 means none.
	 */
	int selectedPosition = -1;
	
	Button loyaltyButton;
	LinearLayout loyaltyOptionsLayout;
	LinearLayout loyaltyHeaderLayout;
	LinearLayout.LayoutParams itemLayoutParams;
	/**
	 * True while the full loyalty options layout is the list header, false while the collapsed
	 * coupon header stands in for it.
	 */
	boolean headerExpanded = true;
	/**
	 * Maps each loyalty radio row to the points and discount it stands for; buildLoyaltyOptions
	 * fills it.
	 */
	HashMap<CheckedTextView, PointOption> loyaltyOptions;

	TextWatcher couponTextWatcher = new TextWatcher() {
		
		// Typing a code drops any list choice. Without isCombinable it also unchecks every loyalty
		// row, and if the order already holds points it writes zero loyalty back to the order.
		@Override public void onTextChanged(CharSequence s, int start, int before, int count) {
			couponList.clearChoices();
			selectedCoupon = null;
			selectedLoyalty = (isCombinable ? selectedLoyalty : null);
			// Keeps position 0 only when the two kinds may combine; otherwise it resets to none.
			selectedPosition = (isCombinable && selectedPosition == 0 ? 0 : -1);
			if(!isCombinable) {
				for (CheckedTextView optionView : loyaltyOptions.keySet()) {
					optionView.setChecked(false);
					selectedLoyalty = null;
				}
				if(cart.getPoints()>0) {
					new OrderService(getActivity()).updateMenuQuantity(cart.getId(), 0, 0);
					cart.setLoyaltyAmount(0);
					cart.setPoints(0);
				}
			}
		}
		@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		@Override public void afterTextChanged(Editable s) {
			EditText editTxtCoupon = couponCodeInput;
			String couponCode = editTxtCoupon != null ? editTxtCoupon.getText().toString() : "";
			// Sets the label to "Apply" while a code is typed; continueToDetails checks the same
			// text to decide whether to fetch the code first.
			if(!TextUtils2.isEmpty(couponCode))
				continueButton.setText("Apply");
			else
				continueButton.setText("Continue");
		}
	};
	
	@Override public void onMenuEvent(String menuItemId, String menuItemName) {}
	@Override public void onMenuSelected(int menuItemId, int quantity, int menuItemIndex) {}
	
	/**
	 * Starts login only for a positive answer while a login prompt is pending; the flag is cleared
	 * whatever the answer.
	 */
	@Override
	public void onOrderClearConfirmed(boolean isPositive) {
		if(isPositive && loginPendingFlag==1) {
			new UserAccountService(getActivity()).startLogin(false);
		}
		loginPendingFlag = 0;
	}
	
	
	/**
	 * Runs after onCreateView, so rootView is available. The cart must be loaded before either
	 * task starts, because both tasks read it.
	 */
	@Override public void onActivityCreated(Bundle arg0) {
		super.onActivityCreated(arg0);
		AppUtil.hideKeyboard(getActivity());
		cart = new OrderService(getActivity()).findOrder(AppSession.getInstance(getActivity()).getCurrentOrderId(), null, -1, false, 0);
		currencySymbol = AppSession.getInstance(getActivity()).getCurrencySymbol();
		
    	ThemeColors.getColor2(getActivity(), "APP_CUST_HEADER_TEXT_COLOR");
    	ThemeColors.getColor2(getActivity(), "APP_CUST_THEME_COLOR");
    	
    	isCombinable = "Y".equals(AppSession.getInstance(getActivity()).getCombinableFlag());
		isLoggedIn = AppUtil.getLoginType(getActivity()) == 1;
		
		couponList = (ListView) rootView.findViewById(R.id.listViewCoupons);
		loyaltyOptions = new HashMap<CheckedTextView, PointOption>();
		View footerView = getActivity().getLayoutInflater().inflate(R.layout.footer_coupon, null);
		// The footer is not selectable, so tapping it never changes the choice.
		couponList.addFooterView(footerView, null, false);
		
		couponCodeInput = (EditText) rootView.findViewById(R.id.editTxtCouponCode);
		couponCodeInput.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				couponCodeInput.requestFocusFromTouch();
				couponCodeInput.requestFocus();
			}
		});
		
		couponCodeInput.addTextChangedListener(couponTextWatcher);
		
		
		couponList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Outside dine-in mode, an offer whose promo text is "C" needs a login. The
				// handler shows a prompt with a Login button, marks the login as pending and
				// undoes the check instead of selecting the offer.
				if(!AppUtil.isDineInMode(getActivity())) {
					Object object = parent.getItemAtPosition(position);
					if((object instanceof  OfferInfo) && "C".equalsIgnoreCase( (selectedCoupon = (OfferInfo) object).getPromoText()) ){
						loginPendingFlag = 1;
						new AlertDialogBuilder(BenefitsFragment.this).show(getActivity(), getString(R.string.offercopun_msg), "Login", getResources().getString(R.string.lblOk));
						couponList.setItemChecked(position, false);
						couponList.clearChoices();
						selectedCoupon = null;
						return;
					}
				}

				// Without isCombinable, any tap in the list cancels the loyalty choice.
				if(!isCombinable) {
					for (CheckedTextView optionView : loyaltyOptions.keySet()) {
						if(optionView.isChecked())
							optionView.setChecked(false);
					}
					selectedLoyalty = null;
				}
				// A tap on a new row selects it. A loyalty entry with a blank note is not
				// selectable: it shows the loyalty popup and unchecks the row.
				if(selectedPosition!= position) {
					Object obj = parent.getItemAtPosition(position);
					if(obj instanceof  OfferInfo) {
						selectedCoupon = (OfferInfo) obj;
						selectedLoyalty =  (isCombinable ? selectedLoyalty : null);
						selectedPosition = position;
					}else {
						selectedLoyalty = (Coupon) obj;
						if(!AppUtil.isBlank(selectedLoyalty.getNote())) {
							selectedCoupon = (isCombinable ? selectedCoupon : null);
							selectedPosition = position;
						} else {
							selectedLoyalty = null;
							selectedPosition = -1;
							new LoyaltyPointsPopup2(getActivity()).showLoyaltyPopup(false);
							couponList.setItemChecked(position, false);
						}
					}
					// The watcher is detached while the field is cleared; otherwise its
					// onTextChanged would wipe the selection just made.
					couponCodeInput.removeTextChangedListener(couponTextWatcher);
					couponCodeInput.setText("");
					couponCodeInput.addTextChangedListener(couponTextWatcher);
				} else {
					couponList.setItemChecked(position, false);
					if(parent.getItemAtPosition(position) instanceof OfferInfo) {
						selectedCoupon = null;
						selectedLoyalty = (isCombinable ? selectedLoyalty : null);
					} else {
						selectedLoyalty = null;
						selectedCoupon = (isCombinable ? selectedCoupon : null);
					}
					selectedPosition = -1;
				} 
            }
		});
		
		continueButton = (Button) rootView.findViewById(R.id.btnContinueOnCoupon);
		continueButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				continueToDetails(CheckoutStep.DETAILS);
			}
		});
		

		
		// Coupons load only under setting D or C. Otherwise the benefit layout is hidden, and
		// neither task runs, so loading stays false.
		if(SettingFlags.isSettingD(getActivity())|| SettingFlags.isSettingC(getActivity())) {
			(new BenefitsFragment.CouponLoadTask(getActivity())).execute();
		} else {
			TextView txtViewNoDiscount = (TextView) rootView.findViewById(R.id.txtViewNoDiscount);
			txtViewNoDiscount.setText("No Discount Available.");
			rootView.findViewById(R.id.txtViewNoDiscount).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.layoutBenefit).setVisibility(View.GONE);
		}
		
	}

	@Override public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host that does not implement PaymentActivityListener leaves listener null, and
			// continueToDetails would then fail on onRestaurantSelected.
			listener = (PaymentActivityListener)activity;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * rootView is kept for every later findViewById in the fragment and its tasks.
	 */
	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_benefits_new, null);
		return rootView;
	}

	public void refreshCart() {
		cart = new OrderService(getActivity()).findOrder(AppSession.getInstance(getActivity()).getCurrentOrderId(), null, -1, false, 0);
	}

	public void continueToDetails(CheckoutStep currentStep) {
		String couponCode = couponCodeInput.getText().toString();
		// A typed code with no chosen coupon is fetched asynchronously. CouponApplyTask applies it
		// but does not navigate, so a second press is needed to continue.
		if(selectedCoupon == null && !AppUtil.isBlank(couponCode)) {
			(new BenefitsFragment.CouponApplyTask(getActivity(), couponCode)).execute();
			
		} else {
			if(loading) {
				Toast.makeText(getActivity(), "Please wait...", Toast.LENGTH_SHORT).show();
				return;
			}
				// Before loyalty is saved, a zero or negative balance due rejects it and clears
				// both choices.
				if(selectedLoyalty!=null) {
					if(cart.getBalanceDue()<=0){
						new AlertDialogBuilder(this).show(getActivity(), "Payable amount is very less to apply this Loyalty Point", getResources().getString(R.string.lblOk), null);
						couponList.setItemChecked(selectedPosition, false);
						couponList.clearChoices();
						selectedCoupon = null;
						for (CheckedTextView optionView : loyaltyOptions.keySet()) {
							if(!optionView.equals(currentStep))
								optionView.setChecked(false);
							selectedLoyalty = null;
						}

						return;
					}

					// When the session forbids discounts with free deals and hasOrderItem reports
					// true for this order, loyalty is refused.
					if("N".equalsIgnoreCase(AppSession.getInstance(getActivity()).getFreeDealWithDiscountFlag())){
						if(new OrderItemService(getActivity()).hasOrderItem(cart.getId())){
							new AlertDialogBuilder(this).show(getActivity(), "You can not apply loyalty point with free deals", "OK", null);
							couponList.setItemChecked(selectedPosition, false);
							couponList.clearChoices();
							selectedCoupon = null;
							return;
						}
					}
					// Persists the chosen discount (percent) and points (maxUses) to the order,
					// and mirrors them on the in-memory cart for later checks.
					new OrderService(getActivity()).updateMenuQuantity(cart.getId(), selectedLoyalty.getPercent(), selectedLoyalty.getMaxUses());
					cart.setLoyaltyAmount(selectedLoyalty.getPercent());
					cart.setPoints(selectedLoyalty.getMaxUses());
				} else {
					// With no loyalty chosen, any earlier redemption is zeroed on the order and
					// the cart.
					new OrderService(getActivity()).updateMenuQuantity(cart.getId(), 0, 0);
					cart.setLoyaltyAmount(0);
					cart.setPoints(0);
				}
				
				// The listener is called only when applyCoupon accepts the coupon or finds none to
				// apply.
				boolean couponApplied = applyCoupon();
				if(!couponApplied)
					return;

				if(couponApplied)
					listener.onRestaurantSelected(currentStep);
		}
		AppUtil.hideKeyboard(getActivity());
	}
	
	/**
	 * Returns false when the chosen coupon is rejected, after showing why and clearing the choice.
	 * Otherwise it writes the coupon, or no coupon, to the cart and returns true.
	 */
	private boolean applyCoupon() {
		
		// A "C" offer outside dine-in mode is dropped, so it is handled as no coupon.
		if(selectedCoupon!=null && "C".equalsIgnoreCase(selectedCoupon.getPromoText())) {
			if(!AppUtil.isDineInMode(getActivity())){
				selectedCoupon = null;
			}
		}


		if(selectedCoupon != null) {
			new CouponService(getActivity()).saveCouponData(selectedCoupon);
			// A non-null message means the coupon does not fit this cart. The coupon is removed
			// from the cart, and the list, the code field and the position are reset.
			String message = new CouponService(getActivity()).getCouponErrorMessage(selectedCoupon, cart);
			if(message!= null) {
				couponList.setItemChecked(selectedPosition, false);
				couponList.clearChoices();
				couponCodeInput.setText("");
				selectedPosition = -1;
				new CouponService(getActivity()).applyCoupon(null, cart);
				new AlertDialogBuilder(this).show(getActivity(), message, "Ok", null);
				return false;
			} else {
				// Even a valid coupon is refused when nothing is left to pay.
				if(cart.getBalanceDue()<=0){
					new AlertDialogBuilder(this).show(getActivity(), "Payable amount is very less to apply this coupon", getResources().getString(R.string.lblOk), null);
					couponList.setItemChecked(selectedPosition, false);
					selectedCoupon = null;
					couponList.clearChoices();
					return false;
				}else {
					if ("N".equalsIgnoreCase(AppSession.getInstance(getActivity()).getFreeDealWithDiscountFlag())) {
						if (new OrderItemService(getActivity()).hasOrderItem(cart.getId())) {
							new AlertDialogBuilder(this).show(getActivity(), "You can not apply coupon with free deals", "OK", null);
							couponList.setItemChecked(selectedPosition, false);
							couponList.clearChoices();
							selectedCoupon = null;
							return false;
						}
					}
				}
			}
			// Reached only after every check passes.
			new CouponService(getActivity()).applyCoupon(selectedCoupon, cart);
			Toast.makeText(getActivity(), getResources().getString(R.string.msgCouponApplySuccess), Toast.LENGTH_LONG).show();
		} else {
			// Clears any coupon applied earlier, so deselecting one takes effect on the order.
			new CouponService(getActivity()).applyCoupon(null, cart);
		}

		return true;
	}


	public class CouponLoadTask extends BaseTask {
		
		/**
		 * Stays null until doInBackground runs; a ServiceException leaves an empty list and its
		 * message.
		 */
		ArrayList<OfferInfo> coupons = null;
		String errorMessage = null;


		public CouponLoadTask(Activity activity) {
			super(activity, false);
		}
		@Override
		protected Void doInBackground(Void... params) {
			try {
				coupons = new CouponService(appContext).getCoupons(null, "N", "Y");
			} catch(ServiceException e) {
				errorMessage = e.getMessage();
				coupons = new ArrayList<OfferInfo>();
			}

			return null;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Blocks continueToDetails until LoyaltyTask finishes building the list.
			loading = true;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// If the fragment is detached, LoyaltyTask is never started and loading stays true.
			if(getActivity()==null)
				return;

			if(!AppUtil.isBlank(errorMessage))
				Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();

			// For a cart with unit "H" and a zero or negative amount, coupons of type "FD" are
			// removed before display.
			if(coupons != null && "H".equalsIgnoreCase(cart.getUnit()) && cart.getAmount()<=0){
				Iterator<OfferInfo> couponsIterator= coupons.iterator();
				while(couponsIterator.hasNext()){
					OfferInfo couponInfo = couponsIterator.next();
					if("FD".equalsIgnoreCase(couponInfo.getCouponType())){
						couponsIterator.remove();
					}
				}
			}
			couponAdapter = new CouponAdapter2(coupons, getActivity(), true, cart);
			couponList.setAdapter(couponAdapter);
			// Single choice, so setItemChecked replaces any earlier check.
			couponList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

			// A cart with a positive channel value is matched against each coupon's getCouponId()
			// to reselect the coupon already applied to the order.
			if(cart.getAppliedCouponId()>0) {
				int positionCnt = -1;
				if(coupons != null) {
					int size = coupons.size();
					for (int t = 0; t < size; t++) {

						if(cart.getAppliedCouponId() == coupons.get(t).getCouponId() ) {
							selectedCoupon = coupons.get(t);
							positionCnt = t;
							break;
						}

					}
					try {

						// Stores the found index plus one for the loyalty header row that
						// LoyaltyTask usually adds (it takes the one back when it adds none). If
						// nothing matches, positionCnt stays -1 and this gives 0.
						selectedPosition = (positionCnt + 1);

					}catch (Exception e){

					}
				}
			}

			// Started here rather than in parallel because it reads couponAdapter and adjusts
			// selectedPosition set above.
			new LoyaltyTask(getActivity()).execute();
		}
	}

	/**
	 * Points to redeem and the money discount they give, for one loyalty row.
	 */
	public class PointOption{
		int points;
		float discount;
		public int getPoints() {
			return points;
		}
		public float getDiscount() {
			return discount;
		}
		public void setPoints(int points) {
			this.points= points;
		}
		public void setDiscount(float discount) {
			this.discount = discount;
		}
	}
	/**
	 * Asks LoyaltyApi for the redemption data for the cart subtotal, then builds the loyalty
	 * section as a list header. Its onPostExecute ends the loading phase.
	 */
	public class LoyaltyTask extends BaseTask {
		Coupon loyaltyPoint;
		String errorMessage = null;

		public LoyaltyTask(Activity activity) {
			super(activity, false);
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			try {
				// On a ServiceException loyaltyPoint stays null, and the logged-in user gets no
				// loyalty options.
				loyaltyPoint = new LoyaltyApi(appContext).calculateRedemption(cart.getSubtotal());
			} catch(ServiceException e) {
				errorMessage = e.getMessage();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Hides the separate loyalty header when there is no redemption data or when uses
			// exceeds usedCount.
			if(loyaltyPoint == null || loyaltyPoint.getUses() > loyaltyPoint.getUsedCount()){
				LinearLayout linearLoyaltyHeader = (LinearLayout) rootView.findViewById(R.id.linearLoyaltyHeader);
				linearLoyaltyHeader.setVisibility(View.GONE);
			}


			loyaltyButton = (Button)rootView.findViewById(R.id.btnSelectLoyaltyPoint);
			loyaltyButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						// Collapsing removes the options header and, if there are coupons, adds a
						// header holding only the coupon section title. Expanding reverses this.
						// Any error is printed and the view left as it is.
						if(headerExpanded){
							ImageView expListImage = (ImageView)rootView.findViewById(R.id.imageViewExpandableList);
							expListImage.setImageResource(R.drawable.ic_arrow_down_circle);
							couponList.removeHeaderView(loyaltyOptionsLayout);
							if(!couponAdapter.isEmpty()){
								loyaltyHeaderLayout = new LinearLayout(getActivity());
								View headerView = createHeaderView();
								loyaltyHeaderLayout.addView(headerView, itemLayoutParams);
								couponList.addHeaderView(loyaltyHeaderLayout, loyaltyPoint, false);
							}
							headerExpanded = false;
						}else{

							ImageView expListImage = (ImageView)rootView.findViewById(R.id.imageViewExpandableList);
							expListImage.setImageResource(R.drawable.ic_arrow_up_black);
							if(loyaltyHeaderLayout!=null && !couponAdapter.isEmpty()){
								couponList.removeHeaderView(loyaltyHeaderLayout);
							}
							couponList.addHeaderView(loyaltyOptionsLayout, loyaltyPoint, false);
							headerExpanded = true;
						}
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
			});

			Button btnHelp = (Button) rootView.findViewById(R.id.btnLoyaltyHelp);
			btnHelp.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					new LoyaltyPointsPopup2(getActivity()).showLoyaltyPopup(false);
				}
			});

			Button infoBtn = (Button)rootView.findViewById(R.id.btnLoyaltyInfo);
			infoBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					new LoyaltyPointsPopup(getActivity(), loyaltyPoint.getTitle()).show();
				}
			});

			// The arrow image toggles the same way as loyaltyButton.
			ImageView expListImage = (ImageView)rootView.findViewById(R.id.imageViewExpandableList);
			expListImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						if(headerExpanded){

							ImageView expListImage = (ImageView) rootView.findViewById(R.id.imageViewExpandableList);
							expListImage.setImageResource(R.drawable.ic_arrow_down_circle);
							couponList.removeHeaderView(loyaltyOptionsLayout);
							if(!couponAdapter.isEmpty()) {
								loyaltyHeaderLayout = new LinearLayout(getActivity());
								View headerView = createHeaderView();
								loyaltyHeaderLayout.addView(headerView, itemLayoutParams);
								couponList.addHeaderView(loyaltyHeaderLayout, loyaltyPoint, false);
							}
							headerExpanded = false;
						}else{
							ImageView expListImage = (ImageView)rootView.findViewById(R.id.imageViewExpandableList);
							expListImage.setImageResource(R.drawable.ic_arrow_up_black);
							if(loyaltyHeaderLayout!=null && !couponAdapter.isEmpty()){
								couponList.removeHeaderView(loyaltyHeaderLayout);
							}
							couponList.addHeaderView(loyaltyOptionsLayout, loyaltyPoint, false);
							headerExpanded = true;
						}
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}

			});

			// The listeners above are wired even when the fragment has been detached; only the
			// rest is skipped.
			if(getActivity() == null)
				return;
			
			if(!AppUtil.isBlank(errorMessage)) 
				Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();

			// Logged in with redemption data: the full options layout becomes the header. Logged
			// in without it: no header row is added.
			if(loyaltyPoint!=null && isLoggedIn) {
				boolean isCombinable = BenefitsFragment.this.isCombinable;
				loyaltyButton.setVisibility(View.VISIBLE);
				loyaltyHeaderView =  buildLoyaltyOptions();
				couponList.addHeaderView(loyaltyHeaderView, loyaltyPoint, false);
			} else {
				if(isLoggedIn) {
					View txtViewOr = rootView.findViewById(R.id.txtViewOr);
					txtViewOr.setVisibility(View.INVISIBLE);
					// No header row here, so the restored coupon sits one row up.
					if(selectedPosition >= 0) selectedPosition--;
				} else {
					// Not logged in: the header becomes a login link row, followed by the coupon
					// section title when coupons exist.
					LinearLayout linearLoyaltyHeader = (LinearLayout) rootView.findViewById(R.id.linearLoyaltyHeader);
					linearLoyaltyHeader.setVisibility(View.GONE);
					itemLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);

					loyaltyHeaderLayout= new LinearLayout(getActivity());
					loyaltyHeaderLayout.setOrientation(LinearLayout.VERTICAL);
					itemLayoutParams.setMargins(0, 0, 0, 2);

					LayoutInflater li = getActivity().getLayoutInflater();
					View customView = li.inflate(R.layout.listview_benefit_lp_new, null);
					CheckedTextView checkTxtViewLogin = (CheckedTextView) customView;
					// Returns false, so the touch is not consumed and normal handling goes on
					// after login starts.
					checkTxtViewLogin.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View view, MotionEvent motionEvent) {
							loginPendingFlag = 1;
							new UserAccountService(getActivity()).startLogin(false);
							return false;

						}
					});
					// A transparent drawable hides the check mark, so the row reads as a link
					// rather than an option.
					checkTxtViewLogin.setCheckMarkDrawable(new ColorDrawable(0));
					checkTxtViewLogin.setVisibility(View.VISIBLE);
					checkTxtViewLogin.setTypeface(AppUtil.loadTypeface(getActivity(), "poppins-regular.ttf"));
					checkTxtViewLogin.setText(Html.fromHtml("<u> <font color = \"blue\"> Login/Register </font> </u> and Start collecting loyalty reward point for every order"));
					loyaltyHeaderLayout.addView(customView, itemLayoutParams);
					if(!couponAdapter.isEmpty()){
						View headerView = createHeaderView();
						loyaltyHeaderLayout.addView(headerView, itemLayoutParams);
					}
					couponList.addHeaderView(loyaltyHeaderLayout, loyaltyPoint, false);
				}
			}
			couponList.setVisibility(View.VISIBLE);
			View progressBar = rootView.findViewById(R.id.progressBarCouponList);
			progressBar.setVisibility(View.GONE);

			if("Y".equalsIgnoreCase(AppSession.getInstance(getActivity()).getDiscountOnlyCreditCardFlag()))
				rootView.findViewById(R.id.txtViewAllowOnlyCC).setVisibility(View.VISIBLE);
			else 
				rootView.findViewById(R.id.txtViewAllowOnlyCC).setVisibility(View.GONE);
			// Rechecks the coupon restored by CouponLoadTask; by now the position counts any
			// header row added above.
			couponList.setItemChecked(selectedPosition, true);
			loading = false;
		}
		public View createHeaderView(){

			LayoutInflater li = getActivity().getLayoutInflater();
			View customView = li.inflate(R.layout.layout_header_coupan_new, null);
			return customView;
		}
		/**
		 * Hides the separate loyalty header and returns one message row. When isBelowMinSpend is
		 * false, the row shows the code from the redemption data. Both variants open the loyalty
		 * popup on tap.
		 */
		public View createLoyaltyMessage(boolean isBelowMinSpend) {
			LinearLayout linearLoyaltyHeader = (LinearLayout) rootView.findViewById(R.id.linearLoyaltyHeader);
			linearLoyaltyHeader.setVisibility(View.GONE);
			LayoutInflater li = getActivity().getLayoutInflater();
			View customView = li.inflate(R.layout.listview_benefit_lp_new, null);
			CheckedTextView checkTxtViewLoyaltyPoint = (CheckedTextView) customView.findViewById(R.id.checkTxtViewLoyaltyPoint);
			checkTxtViewLoyaltyPoint.setTypeface(AppUtil.loadTypeface(getActivity(), "poppins-regular.ttf"));
			if(isBelowMinSpend) {
				// Points still missing, e.g. uses 100 and usedCount 60 give "Earn 40 points more".
				int remaining = (loyaltyPoint.getUses()-loyaltyPoint.getUsedCount());
				checkTxtViewLoyaltyPoint.setText("Earn "+remaining+" points more to get "+currencySymbol +loyaltyPoint.getAmount()+" discount...");
				checkTxtViewLoyaltyPoint.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						new LoyaltyPointsPopup2(getActivity()).showLoyaltyPopup(false);
					}
				});
			}else{
				checkTxtViewLoyaltyPoint.setText(loyaltyPoint.getCode());
				checkTxtViewLoyaltyPoint.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						new LoyaltyPointsPopup2(getActivity()).showLoyaltyPopup(false);
					}
				});
			}
			return customView;
		}
		
		/**
		 * Reloads the order, which also replaces the fragment's cart. A checked coupon wins when
		 * the two kinds cannot combine. Otherwise it rechecks each row whose points and discount
		 * equal the order's stored values and puts them back on loyaltyPoint.
		 */
		public void restoreSelection(HashMap<CheckedTextView, PointOption> options) {
			BenefitsFragment benefitsFragment = BenefitsFragment.this;
			PaymentDetails cart1 = benefitsFragment.cart = new OrderService(benefitsFragment.getActivity()).findOrder(AppSession.getInstance(BenefitsFragment.this.getActivity()).getCurrentOrderId(), null, -1, false, 0);
			if(!BenefitsFragment.this.isCombinable  && BenefitsFragment.this.couponList.getCheckedItemCount() > 0)
				BenefitsFragment.this.selectedLoyalty =	null;
			else if(cart1 == null || options.size() <= 0)
				return;
			else {
				for(Map.Entry<CheckedTextView, PointOption> entry: options.entrySet()) {
					PointOption point = entry.getValue();
					// Exact float comparison, so only the value stored from the same option
					// matches.
					if(point.getPoints() == cart1.getPoints() && point.getDiscount() == cart1.getLoyaltyAmount()) {
						entry.getKey().setChecked(true);
						loyaltyPoint.setMaxUses(cart1.getPoints());
						loyaltyPoint.setPercent(cart1.getLoyaltyAmount());
						BenefitsFragment.this.selectedLoyalty = loyaltyPoint;
					}
				}
			}
		}

		/**
		 * Builds the vertical layout of loyalty rows and fills loyaltyOptions; it must run after
		 * CouponLoadTask has set couponAdapter.
		 */
		public View buildLoyaltyOptions() {
			itemLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			itemLayoutParams.setMargins(0, 0, 0, 2);
			loyaltyOptionsLayout= new LinearLayout(getActivity());
			loyaltyOptionsLayout.setOrientation(LinearLayout.VERTICAL);

			
			// Checking a row copies its points and discount onto the shared loyaltyPoint, which
			// becomes selectedLoyalty. continueToDetails reads those values through getMaxUses and
			// getPercent. A second tap unchecks the row.
			View.OnClickListener clickListener = new View.OnClickListener(){
				@Override public void onClick(View v) {
					// Without isCombinable, choosing loyalty drops the coupon.
					if(!isCombinable ) {
						couponList.setItemChecked(selectedPosition, false);
						couponList.clearChoices();
						selectedCoupon = null;
					}
					for ( CheckedTextView optionView : loyaltyOptions.keySet()) {
						if(!optionView.equals((CheckedTextView)v))
							optionView.setChecked(false);
					}
					CheckedTextView optionView = (CheckedTextView)v;
					if(optionView.isChecked()) {
						optionView.setChecked(false);
						selectedLoyalty = null;
					}else {
						optionView.setChecked(true);
						PointOption point = loyaltyOptions.get(optionView);
						loyaltyPoint.setMaxUses(point.getPoints());
						loyaltyPoint.setPercent(point.getDiscount());
						selectedLoyalty = loyaltyPoint;
					}
				}
			};
			
			// Points available to split into options; it stays 0 when a code message is shown, so
			// no option rows follow.
			int reward = 0;
			
			// Below the threshold a progress message appears, but options still follow if maxUses
			// reaches uses.
			if(loyaltyPoint.getUsedCount() < loyaltyPoint.getUses()) {
				LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				View messageView = createLoyaltyMessage(true);
				loyaltyOptionsLayout.addView(messageView, itemLayoutParams);
				reward = loyaltyPoint.getMaxUses();
			} else {
				if(!loyaltyPoint.getCode().equals("")) {
					LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					View messageView = createLoyaltyMessage(false);
					loyaltyOptionsLayout.addView(messageView, itemLayoutParams);
					reward = 0;
				}  else {
					reward = loyaltyPoint.getMaxUses();
				}
			}
			
			// one selectable option per redeemable block of points
			while(reward>=loyaltyPoint.getUses()) {
				LayoutInflater li = getActivity().getLayoutInflater();
				View customView = li.inflate(R.layout.listview_benefit_lp_new, null);
				CheckedTextView checkTxtViewLoyaltyPoint = (CheckedTextView) customView.findViewById(R.id.checkTxtViewLoyaltyPoint);
				checkTxtViewLoyaltyPoint.setTypeface(AppUtil.loadTypeface(getActivity(), "poppins-regular.ttf"));
				Drawable myIcon = getResources().getDrawable( R.drawable.radio_btn_selector );
				checkTxtViewLoyaltyPoint.setCompoundDrawablesWithIntrinsicBounds(null, null, myIcon, null);
				PointOption point = new PointOption();
				float discount;
				// Each row offers reward/uses whole blocks worth minSpend each. For example, uses
				// 100, maxUses 250 and minSpend 5 give 250 points for 10, then 150 points for 5,
				// and stop at 50. When the subtotal does not exceed that value, the label shows
				// the subtotal instead.
				if(cart.getSubtotal() <= loyaltyPoint.getMinSpend() * ( reward/loyaltyPoint.getUses()) ) {
					checkTxtViewLoyaltyPoint.setText("Get "+currencySymbol+TextUtils2.formatMoney(cart.getSubtotal())+" discount by redeeming \n"+reward+" Loyalty Points");
					point.setPoints(reward);
					// The capped discount stores the net total when coupons combine, else the
					// subtotal.
					discount = isCombinable ?	cart.getNetTotal() : cart.getSubtotal(); 
				} else {
					checkTxtViewLoyaltyPoint.setText("Get "+currencySymbol+TextUtils2.formatMoney(loyaltyPoint.getMinSpend() * ( reward/loyaltyPoint.getUses()) )+" discount by redeeming \n"+reward+" Loyalty Points");
					point.setPoints(reward);
					discount = loyaltyPoint.getMinSpend() * ( reward/loyaltyPoint.getUses());
				}
				point.setDiscount(discount);
				loyaltyOptions.put(checkTxtViewLoyaltyPoint, point);
				checkTxtViewLoyaltyPoint.setOnClickListener(clickListener);
				
				loyaltyOptionsLayout.addView(checkTxtViewLoyaltyPoint, itemLayoutParams);
				reward -= loyaltyPoint.getUses();
			}
			
			// Runs after the map is full, so a redemption saved on the order is shown as checked.
			restoreSelection(loyaltyOptions);
			// Adds the coupon section title below the options only when there are coupons.
			if(!couponAdapter.isEmpty()) {
				itemLayoutParams.setMargins(0, 2, 0, 2);
				View headerView = createHeaderView();
				loyaltyOptionsLayout.addView(headerView, itemLayoutParams);
			}
			return loyaltyOptionsLayout;
        } 
	}


	/**
	 * Looks up a typed coupon code for the current customer and applies it through applyCoupon.
	 */
	public class CouponApplyTask extends BaseTask {

		String couponCode;
		ProfileDetails customer;
		String errorMessage = null;
		String phoneNo = null;


		public CouponApplyTask(Activity activity, String couponCode) {
			super(activity, true);
			this.couponCode= couponCode;
			// The phone is sent only when a current person exists; otherwise phoneNo stays null.
			customer = new UserAccountService(BenefitsFragment.this.getActivity()).getCurrentPerson();
			if(customer!=null)
				this.phoneNo = new UserAccountService(activity).getCurrentPerson().getPhone();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			try {
				 
				// Writes the fragment's selectedCoupon directly, so onPostExecute and
				// continueToDetails see the fetched coupon.
				selectedCoupon = new CouponService(appContext).fetchCouponByCode(couponCode, phoneNo);
			} catch(ServiceException e) {
				this.errorMessage = e.getMessage();
 
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// On success the label returns to "Continue". Because selectedCoupon is now set, the
			// next press takes the apply-and-navigate branch.
			if(selectedCoupon != null) {
				boolean couponApplied =  applyCoupon();
				if(couponApplied) {
					continueButton.setText("Continue");
				}
			} else {
				// A service error removes any coupon from the cart and zeroes its id and discount
				// before showing the message.
				if(TextUtils2.notEmpty(errorMessage)) {
					new CouponService(getActivity()).applyCoupon(null, cart);
					cart.setAppliedCouponId(0);
					cart.setDiscount(0);
					new AlertDialogBuilder(BenefitsFragment.this).show(getActivity(), errorMessage, getResources().getString(R.string.lblOk), null);
				} else {
					// No coupon and no error: the input is cleared and "Invalid Coupon Code" is
					// shown, since errorMessage is blank here.
					continueButton.setText("Continue");
					couponCodeInput.setText("");
					new AlertDialogBuilder(BenefitsFragment.this).show(getActivity(), AppUtil.isBlank(errorMessage) ? "Invalid Coupon Code" : errorMessage, getResources().getString(R.string.lblOk), null);
				}
			}
		}
	}

}
