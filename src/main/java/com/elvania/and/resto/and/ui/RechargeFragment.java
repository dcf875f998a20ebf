/*
 * Lets the user recharge a gift card, either by picking a deal from a list or by typing an amount,
 * and passes the choice to the host activity through GcHistoryListener. onCreate reads gcCode from
 * the arguments, onCreateView builds the list and the amount field, and onActivityCreated wires
 * the recharge button and starts RechargeDealsTask to fetch the deals for that code. A picked deal
 * and a typed amount exclude each other: typing clears the deal selection, and picking a deal
 * empties the field.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.data.model.Booking;
import app.exception.ServiceException;
import app.location.task.BaseTask;
import app.order.service.GiftCardApi;
import app.util.AppUtil;
import app.util.ThemeColors;
import app.util2.TextUtils2;

import com.google.android.material.textfield.TextInputLayout;
import com.imenu4u.restaurant.lovinghut.R;

import java.util.ArrayList;

public class RechargeFragment extends Fragment implements  MenuCallback,GcHistoryListener{
	View rootView;
	ListView dealsList;
	EditText amountInput;
	float rechargeAmount;
	String gcCode;
	/**
	 * When set, its deposit is used instead of the typed amount. onEntryRemoved sets it and
	 * amountWatcher clears it.
	 */
	Booking selectedDeal;
	
	GcHistoryListener listener;
	
	/**
	 * Hides the keyboard on any touch of the list or the root view, and returns false so the touch
	 * is still handled normally.
	 */
	View.OnTouchListener touchListener = new View.OnTouchListener() {
	    @Override
	    public boolean onTouch(View v, MotionEvent event) {
            AppUtil.hideKeyboardFromView(getActivity() , amountInput);
	    	return false;
	    }
	};
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ThemeColors.getColor2(getActivity(), "APP_CUST_THEME_COLOR");
		ThemeColors.getColor2(getActivity(), "APP_CUST_HEADER_TEXT_COLOR");
		
		((Button)rootView.findViewById(R.id.btnRecharge4CustomAmt)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// For example, with no deal selected and "25.5" typed, the amount is 25.5. Zero or
				// a negative amount puts an error on the input layout, and nothing is passed on.
				rechargeAmount = (selectedDeal != null) ? selectedDeal.getDeposit() : TextUtils2.parseFloat(amountInput.getText().toString());
				if(rechargeAmount <=0 ) {
					TextInputLayout layout = (TextInputLayout)rootView.findViewById(R.id.textinputRechargeLayout);
					layout.setError("Please enter amount to load your card");					
					return;
				}
				AppUtil.hideKeyboardFromView(getActivity() , amountInput);
				listener.onEntrySelected(selectedDeal, gcCode, rechargeAmount);				
			}
		});
		
		
		new RechargeDealsTask(getActivity()).execute();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host activity is kept as the listener that receives the final choice through
			// onEntrySelected.
			listener = (GcHistoryListener)activity;
		}catch(Exception e){
		}			
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		
		Bundle arg = getArguments();
		// Arguments must be present here. gcCode is used both to fetch the deals and in every call
		// to the host.
		gcCode = arg.getString("gcCode");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_giftcardoption_recharge, container, false);
		dealsList = (ListView)rootView.findViewById(R.id.listViewRechargeDeals);
		View view1 = getActivity().getLayoutInflater().inflate (R.layout.footer_gcrecharge, null);
		// The footer is added before the adapter is set in RechargeDealsTask.onPostExecute.
		dealsList.addFooterView(view1);
		
		
		amountInput = (EditText)rootView.findViewById(R.id.editTextRechargeAmt);
		amountInput.addTextChangedListener(amountWatcher);
		dealsList.setOnTouchListener(touchListener);
		rootView.setOnTouchListener(touchListener);
		return rootView;
	}
	
	
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);		
	    menu.findItem(R.id.action_home).setVisible(false);
	    menu.findItem(R.id.action_review_order).setVisible(false);
	}	
  

	@Override
	public void onMenuSelected(int id, int groupPos, int childPos) {
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onMenuEvent(String switchType, String switchValue) {
	}

	@Override
	public void onOrderClearConfirmed(boolean isConfirmed) {
	}

	@Override
	public void onEntrySelected(Booking deal, String info, float amount) {
		
	}


	/**
	 * The adapter gets this fragment as its GcHistoryListener. This method records the given deal
	 * and forwards it to the host at once, so the deal must not be null.
	 */
	@Override
	public void onEntryRemoved(Booking deal) {
		// The watcher is detached while the field is cleared; otherwise onTextChanged would clear
		// the list's checked choice for the deal being picked.
		amountInput.removeTextChangedListener(amountWatcher);
		amountInput.setText("");
		amountInput.addTextChangedListener(amountWatcher);

		selectedDeal = deal;
		rechargeAmount = selectedDeal.getDeposit();
		AppUtil.hideKeyboardFromView(getActivity() , amountInput);
		listener.onEntrySelected(selectedDeal, gcCode, rechargeAmount);
	}

	
	
	/**
	 * Fetches the recharge deals for gcCode in the background, then sets the list adapter, the
	 * "or" divider and any error toast.
	 */
	public class RechargeDealsTask extends BaseTask {
		ArrayList<Booking> deals;
		String errorMessage = null;
		
		public RechargeDealsTask(Activity activity) {
			super(activity, false);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				GiftCardApi api = new GiftCardApi(appContext);
				deals =  api.fetchGiftCardOptions(gcCode);
			} catch (ServiceException e) {
				errorMessage = e.getMessage();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(getActivity() == null) {
				return;
			}			
			
			rootView.findViewById(R.id.progressBarRechargeDeals).setVisibility(View.GONE);			
			// The adapter is set even when the fetch failed and deals is null.
			RechargeDealAdapter adapter = new RechargeDealAdapter(deals, getActivity(), RechargeFragment.this);
			dealsList.setAdapter(adapter);
			
			// The "or" divider between the deals and the custom amount is shown only when at least
			// one deal exists.
			rootView.findViewById(R.id.txtViewOr).setVisibility((deals != null && deals.size() > 0) ? View.VISIBLE : View.GONE);
			
			if(AppUtil.isBlank(errorMessage)) {
			}else { 
				// A fetch error is shown only as a long toast, and the screen stays usable for a
				// typed amount.
				Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
			}
		}
	}

	
	TextWatcher amountWatcher = new TextWatcher() {		 
		public void afterTextChanged(Editable s) {}
		public void beforeTextChanged(CharSequence s, int start, int count,	int after) {}		
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Any edit to the amount drops the list choice, so the typed amount is what the
			// recharge button sends.
			dealsList.clearChoices();
			selectedDeal = null;
		}		
	};	
	
}
