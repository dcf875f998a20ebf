/*
 * Shows the restaurant's coupons and offers in a list that a background task loads, plus a
 * floating menu for adding a coupon by code or logging in. onCreate reads fromMasterSearch,
 * onCreateView inflates rootView, and onActivityCreated then wires the menu and starts
 * CouponLoadTask, so all view lookups depend on that lifecycle order. Confirmation dialogs report
 * back through onOrderClearConfirmed, and pendingAction tells it which prompt was answered.
 * Tapping an offer either asks the user to log in or opens UseCouponDialog for that offer.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.config.AppSession;
import app.data.model.OfferInfo;
import app.exception.ServiceException;
import app.location.task.BaseTask;
import app.order.service.CouponService;
import app.order.service.MenuItemService;
import app.order.service.OrderService;
import app.order.service.UserAccountService;
import app.util.AppUtil;
import app.util.ThemeColors;

import com.github.clans.fab.FloatingActionMenu;
import com.imenu4u.restaurant.lovinghut.R;

import java.util.ArrayList;

public class CouponOffersFragment extends Fragment implements  MenuCallback,OffersAdapter.OnOfferSelectedListener{
	View rootView;
	RecyclerView couponList;
	int themeColor, headerTextColor;
	FloatingActionMenu floatingMenu;
	/**
	 * This records which dialog is awaiting onOrderClearConfirmed. 1 means a login prompt, 2 means
	 * clearing the active order before switching restaurants, and 3 means a coupon added by code in
	 * dine-in mode. 0 means nothing is pending.
	 */
	int pendingAction = 0;
	/**
	 * Set in onCreate from the "isFromMasterSearch" argument. It chooses which coupon query
	 * CouponLoadTask runs, hides the whole floating menu in test mode, and is passed on to
	 * UseCouponDialog.
	 */
	boolean fromMasterSearch = false; 
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		themeColor = ThemeColors.getColor2(getActivity(), "APP_CUST_THEME_COLOR");
		ThemeColors.getColor2(getActivity(), "APP_CUST_THEME_COLOR_ALT");
		headerTextColor = ThemeColors.getColor2(getActivity(), "APP_CUST_HEADER_TEXT_COLOR");
		
		couponList = (RecyclerView) rootView.findViewById(R.id.listViewCouponList);
		// Loading starts as soon as the view exists; the task reads rootView and couponList, so
		// both must be assigned before this line.
		new CouponLoadTask(getActivity()).execute();
		
		floatingMenu = (FloatingActionMenu)rootView.findViewById(R.id.floatingMenuOffers);
		// The same listener serves both the add button and, outside test mode, the menu button
		// itself. Signed-in (dine-in mode) users add a coupon by code, others are asked to log in.
		floatingMenu.setClosedOnTouchOutside(true);
	    View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(AppUtil.isDineInMode(getActivity())) {
					floatingMenu.close(false);
					pendingAction = 3;
					new CouponDialog2(getActivity(), CouponOffersFragment.this, null).showAddCouponDialog();
				}else {
					pendingAction = 1;
					new AlertDialogBuilder(CouponOffersFragment.this).show(getActivity(), getResources().getString(R.string.msgLoginUser), "Login", "OK");
				}
			}
		};
	    rootView.findViewById(R.id.fabAddCoupon).setOnClickListener(listener);
		// In test mode the "other restaurants" button is shown, and the whole menu is hidden when
		// the screen was opened from master search. Outside test mode both child buttons are
		// hidden, and tapping the menu button runs the add-coupon/login listener directly.
		if(AppUtil.isTestMode()) {
			if(fromMasterSearch) {
				floatingMenu.setVisibility(View.GONE);				
			}else {
				rootView.findViewById(R.id.fabOtherRestCoupons).setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.fabOtherRestCoupons).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						  AppSession session = AppSession.getInstance(getActivity());
						  // An active order (id > 0) has to be cleared first, so the user is asked
						  // and the answer comes back to onOrderClearConfirmed with pendingAction
						  // 2; with no order the coupons screen opens right away.
						  if(session.getCurrentOrderId() > 0) {
							  pendingAction = 2;
							  new AlertDialogBuilder(CouponOffersFragment.this).show(getActivity(), "There is currently active order." +
									  "This will clear current order." +
									  "Do you want to continue?", getResources().getString(R.string.lblYesNo_Yes),
									  getResources().getString(R.string.lblYesNo_NO));
						  } else {
							  floatingMenu.close(false);
							  new CouponService(getActivity()).openCouponsScreen(true);
						  }	
					}
				});
			}
		}else {
			rootView.findViewById(R.id.fabAddCoupon).setVisibility(View.GONE);
			rootView.findViewById(R.id.fabOtherRestCoupons).setVisibility(View.GONE);			
			floatingMenu.setOnMenuButtonClickListener(listener); 
		}
		
		
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If no arguments bundle or key is present, the flag defaults to false, which selects the
		// restaurant's own coupon query.
		fromMasterSearch = getArguments() != null ? getArguments().getBoolean("isFromMasterSearch", false) : false;
	}
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_offer_layout, container, false);
		// Needed so that onCreateOptionsMenu is called, which hides the review-order item on this
		// screen.
		setHasOptionsMenu(true);
		return rootView;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	    menu.findItem(R.id.action_review_order).setVisible(false);
	}	

	@Override
	public void onMenuSelected(int id, int groupPos, int childPos) {
	}

	@Override
	public void onMenuEvent(String switchType, String switchValue) {
	}

	/**
	 * Receives the answer from whichever dialog set pendingAction. Value 1 starts login, 2 removes
	 * the current order and reopens the coupons screen, 3 reloads the list, and a declined dialog
	 * does nothing.
	 */
	@Override
	public void onOrderClearConfirmed(boolean isConfirmed) {
		if(isConfirmed) {
			if(pendingAction != 1) {
				if(pendingAction == 2) {
					floatingMenu.close(false);
					// The active order is removed before the coupons screen is opened, which is
					// what the user confirmed in the prompt.
					new OrderService(getActivity()).removeOrder(0, AppSession.getInstance(getActivity()).getCurrentOrderId());
					new CouponService(getActivity()).openCouponsScreen(true);
				}else if(pendingAction == 3)  {
					// After a coupon is added by code, the list is reloaded so that it shows the
					// added coupon.
					new CouponLoadTask(getActivity()).execute();
				}
				
			}else {
				floatingMenu.close(false);
				// startLogin gets true only when the host activity is RestaurantSelectionActivity,
				// and false otherwise.
				if(getActivity() instanceof RestaurantSelectionActivity) {
					new UserAccountService(getActivity()).startLogin(true);
				}else {
					new UserAccountService(getActivity()).startLogin(false);
				}
			}
		}
		// Reset on every answer, including a refusal, so that a later dialog cannot repeat an
		// earlier action.
		pendingAction = 0;
	}

	
	/**
	 * Fetches the coupons off the UI thread and then, in onPostExecute, shows either the list or
	 * the no-data layout with an error message or a login hint.
	 */
	public class CouponLoadTask extends BaseTask {
		View progressView;
		String errorMessage = null;
		ArrayList<OfferInfo> coupons = null;
		
		public CouponLoadTask(Activity activity) {
			super(activity, false);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				CouponService couponService =  new CouponService(appContext);
				// From master search the available-coupons query is used; otherwise getCoupons is
				// called with null, "N" and "Y".
				if(fromMasterSearch) 
					coupons = couponService.getAvailableCoupons();
				else
					coupons = couponService.getCoupons(null, "N", "Y");
			} catch (ServiceException e) {
				// When the fetch fails, coupons stays null and the message is kept, so
				// onPostExecute shows the error and a retry button.
				errorMessage = e.getMessage();
			}
			return null;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressView = rootView.findViewById(R.id.progressBar4Coupon);
		}	
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The fragment may have been detached while the task ran; in that case no views are
			// touched.
			if(getActivity() == null) {
				return;
			}
			progressView.setVisibility(View.GONE);
			
			ArrayList<OfferInfo> dealsHints = null;
			// Deal hints are fetched only when session setting D is "Y" in any case. They are put
			// at index 0, so two hints and three coupons give five rows with the hints first.
			// Hints also create a list when the fetch failed, so the error state is then not
			// shown.
			if("Y".equalsIgnoreCase(AppSession.getInstance(getActivity()).getSettingD()))
				dealsHints = new MenuItemService(appContext).getDealHints();
			if(dealsHints != null && dealsHints.size() > 0) {
				coupons = (coupons != null) ? coupons :  new ArrayList<>();
				coupons.addAll(0, dealsHints);
			}
				
			
			// A non-null but empty list still shows the RecyclerView, so only a failed fetch with
			// no hints reaches the no-data layout.
			if(coupons != null) {
				couponList.setVisibility(View.VISIBLE);
				couponList.setLayoutManager(new  LinearLayoutManager(getActivity()));
				couponList.setHasFixedSize(true);
				OffersAdapter adapter = new OffersAdapter(coupons, getActivity(), CouponOffersFragment.this);
				couponList.setAdapter(adapter);
				
				rootView.findViewById(R.id.layoutDataNA).setVisibility(View.GONE);
			}else  {
				rootView.findViewById(R.id.layoutDataNA).setVisibility(View.VISIBLE);
				Button textView = (Button)rootView.findViewById(R.id.btnNALogo);				
				// A non-blank error gets an error icon, the message and a retry button. Without
				// one the screen says no offers were found, and users not in dine-in mode also get
				// a login button.
				if(!AppUtil.isBlank(errorMessage)) {
					textView.setCompoundDrawablesWithIntrinsicBounds( 0, R.drawable.ic_error_black, 0, 0);
					textView.setText(errorMessage);
					
					View imgRetry = rootView.findViewById(R.id.imgViewRetry);
					imgRetry.setVisibility(View.VISIBLE);
					imgRetry.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The retry button hides itself and the no-data layout before starting
							// a fresh load.
							v.setVisibility(View.GONE);
							rootView.findViewById(R.id.layoutDataNA).setVisibility(View.GONE);
							new CouponLoadTask(getActivity()).execute();
						}
					});
				}else {
					textView.setText("No Offer Found");
					
					if(!AppUtil.isDineInMode(getActivity())) {
						TextView noteTextView = (TextView)rootView.findViewById(R.id.txtViewMsgNA);
						noteTextView.setText("Login into app to get more exciting offers.");
						
						Button buttonTextView = (Button)rootView.findViewById(R.id.btnLoginRegister);
						buttonTextView.setBackgroundColor(themeColor);
						buttonTextView.setTextColor(headerTextColor);
						buttonTextView.setVisibility(View.VISIBLE);
						buttonTextView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								new UserAccountService(getActivity()).startLogin(false);
							}
						});
					}
				}
			}
		}
	}

	@Override
	public void onOfferSelected(OfferInfo offer) {
		// Offers whose promo text is "C" need dine-in mode, so other users get the login prompt
		// with pendingAction 1. All other offers open UseCouponDialog with the offer and the
		// master-search flag.
		if("C".equalsIgnoreCase(offer.getPromoText())
				&& !AppUtil.isDineInMode(getActivity())  ) {
			pendingAction = 1;
			new AlertDialogBuilder(CouponOffersFragment.this).show(getActivity(), getString(R.string.offercopun_msg), "Login", 
					getResources().getString(R.string.lblOk));
		}else {
			floatingMenu.close(false);
			UseCouponDialog dialog = new UseCouponDialog();
			Bundle bundle = new Bundle();
			bundle.putParcelable("couponData", offer);
			bundle.putBoolean("isFromMasterSearch", fromMasterSearch);
			dialog.setArguments(bundle);
			dialog.show(getActivity().getSupportFragmentManager(), "");	
		}
	}
}
