/*
 * Lets the user choose a tip for the current order during checkout. The choices are four
 * percentage buttons computed from the subtotal, a cash button that can carry a configured fixed
 * amount, a free-entry field, and a button showing a previously saved amount. onActivityCreated
 * loads the order, computes the amounts, wires the listeners, preselects an option from the saved
 * tip or the default-tip setting, and then hides options according to the tip configuration from
 * AppSession. Every choice goes through selectTipOption, which updates the selection state and the
 * shared tipAmount field. submitTip reads that state, checks it with validateTipLimit, saves it
 * through OrderService.updateItemPrice and tells the hosting activity to move to the next step.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.util.AppUtil;
import app.util.ThemeColors;
import app.util2.TextUtils2;
import app.config.AppSession;
import app.order.service.OrderService;
import app.data.model.PaymentDetails;

import com.imenu4u.restaurant.lovinghut.R;

public class TipFragment extends Fragment implements MenuCallback {

	/**
	 * Set in onAttach only when the host activity implements PaymentActivityListener; otherwise
	 * the cast exception is caught and the field stays null.
	 */
	PaymentActivityListener resultListener;
	
	String currencySymbol;
	
	/**
	 * The amount currently chosen. selectTipOption and validateTipLimit write it; submitTip reads
	 * it and saves it.
	 */
	float tipAmount;
	
	View rootView;
	
	PaymentDetails currentOrder;
	
	Button cashTipButton;
	Button tip5Button;
	Button tip10Button;
	Button tip15Button;
	Button tip20Button;
	Button selectedTipButton;
	EditText tipInput;
	
	/**
	 * The last tapped button, kept so that its text colour can be reset when a different button is
	 * tapped.
	 */
	View selectedOption;
	View cashIndicator;
	View tip5Indicator;
	View tip10Indicator;
	View tip15Indicator;
	View tip20Indicator;

	@Override
	public void onAttach(Activity activity) {
	    super.onAttach(activity);
	    try {
	    	resultListener = (PaymentActivityListener) activity;
	    } catch (Exception ex) {
	    	ex.printStackTrace();
	    }
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    rootView = inflater.inflate(R.layout.fragment_tip_new, null);
	    return rootView;
	}
    
	@Override
    public void onMenuEvent(String menuKey, String arguments) {
		
	}
	
	@Override
    public void onMenuSelected(int parentItemId, int groupId, int itemId) {
		
	}

	@Override
    public void onOrderClearConfirmed(boolean isConfirmed) {
	   
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
	    
	    // Every amount below depends on this order, looked up by the session's current order id.
	    currentOrder = (new OrderService(getActivity())).findOrder(AppSession.getInstance(getActivity()).getCurrentOrderId(), null, -1,false, 0);
	    currencySymbol = AppSession.getInstance(getActivity()).getCurrencySymbol();
	    
	    ThemeColors.getColor2(getActivity(), "APP_CUST_HEADER_TEXT_COLOR");
		ThemeColors.getColor2(getActivity(), "APP_CUST_THEME_COLOR");

		// Each percentage is taken of the subtotal; for example, a subtotal of 40.00 gives 2.00,
		// 4.00, 6.00 and 8.00.
		final float tip5Amount = (currentOrder.getSubtotal()*5)/100;
	    final float tip10Amount = (currentOrder.getSubtotal()*10)/100;
	    final float tip15Amount = (currentOrder.getSubtotal()*15)/100;
	    final float tip20Amount = (currentOrder.getSubtotal()*20)/100;
	    
	    cashTipButton = (Button)rootView.findViewById(R.id.radioBtnCashTip);
	    tip5Button = (Button)rootView.findViewById(R.id.radioBtn5);
	    tip10Button = (Button)rootView.findViewById(R.id.radioBtn10);
	    tip15Button = (Button)rootView.findViewById(R.id.radioBtn15);
	    tip20Button = (Button)rootView.findViewById(R.id.radioBtn20);
	    selectedTipButton = (Button)rootView.findViewById(R.id.radioBtnSelectedTip);
	    tip5Indicator = rootView.findViewById(R.id.viewRadioBtn5);
	    tip10Indicator = rootView.findViewById(R.id.viewRadioBtn10);
	    tip15Indicator = rootView.findViewById(R.id.viewRadioBtn15);
	    tip20Indicator = rootView.findViewById(R.id.viewRadioBtn20);
	    cashIndicator = rootView.findViewById(R.id.viewRadioBtnCash);
	    
	    tipInput = (EditText)rootView.findViewById(R.id.editTxtTip);
	    
	    tip5Button.setText("5% ("+currencySymbol+TextUtils2.formatMoney(tip5Amount)+")");
	    tip10Button.setText("10% ("+currencySymbol+TextUtils2.formatMoney(tip10Amount)+")");
	    tip15Button.setText("15% ("+currencySymbol+TextUtils2.formatMoney(tip15Amount)+")");
	    tip20Button.setText("20% ("+currencySymbol+TextUtils2.formatMoney(tip20Amount)+")");
	    final float tipCustomAmount;
	    final String tipConfig = AppSession.getInstance(getActivity()).getTipConfig();
	    if(TextUtils2.notEmpty(tipConfig)) {
		    // Splitting on "P" turns "P15" into an empty string and "15", so the minimum is 15% of
		    // the subtotal (6.00 on 40.00). A value without "P", such as "3", gives a single
		    // element that is parsed as a fixed amount of 3.00.
		    String[] tipConfigArr = tipConfig.split("P");
	    	if(tipConfigArr.length>1){
	    		tipCustomAmount = (TextUtils2.parseFloat(tipConfigArr[1])*currentOrder.getSubtotal())/100;
	    	} else {
	    		tipCustomAmount = TextUtils2.parseFloat(tipConfigArr[0]);
	    	}
	    } else {
	    	// With no configuration the minimum is 0, so every saved tip passes the comparisons
	    	// against it below.
	    	tipCustomAmount = 0f;
	    }
		// The free-entry field starts unselected and without a cursor until it is touched.
		tipInput.setSelected(false);
		tipInput.setCursorVisible(false);
	    
        final Drawable checkMark = getResources().getDrawable(R.drawable.chk_mark);

	    // Without a configuration this button means a cash tip of 0. With one, it selects the
	    // configured minimum tipCustomAmount as a custom tip, which keeps the cash button
	    // selected.
	    View.OnClickListener cashTipListener = new View.OnClickListener() {
	    	public void onClick(View v) {
	    		if(TextUtils2.isEmpty(tipConfig)) {
	    			selectTipOption(true, false, false, false, false, false, false, 0, checkMark, v);
	    		} else {
	    			selectTipOption(false, true, false, false, false, false, false, tipCustomAmount, checkMark, v);
	    		}
	    	}
	    };
	    View.OnClickListener tip5Listener = new View.OnClickListener() {
	      public void onClick(View v) {
	    	  selectTipOption(false, false, true, false, false, false, false, tip5Amount, checkMark, v);
	      }
	    };
	    View.OnClickListener tip10Listener = new View.OnClickListener() {
	      public void onClick(View v) {
	    	  selectTipOption(false, false, false, true, false, false, false, tip10Amount, checkMark, v);
	      }
	    };
	    View.OnClickListener tip15Listener = new View.OnClickListener() {
	      public void onClick(View v) {
	    	  selectTipOption(false, false, false, false, true, false, false, tip15Amount, checkMark, v);
	      }
	    };
	    View.OnClickListener tip20Listener = new View.OnClickListener() {
	      public void onClick(View v) {
	    	  selectTipOption(false, false, false, false, false, true, false, tip20Amount, checkMark, v);
	      }
	    };

	    // Touching the field switches to open custom entry with an amount of 0. The listener
	    // returns false so the EditText still handles the touch and takes focus. It passes a null
	    // view, so button colours are left alone.
	    tipInput.setOnTouchListener(new View.OnTouchListener() { 
		    public boolean onTouch(View v, MotionEvent event) { 
		    	selectTipOption(false, false, false, false, false, false, true, 0, checkMark, null);
		    	return false;
		    }
	    });
	    
	    // A saved tip below the configured minimum is treated as 0 when this button is touched.
	    final float savedTipAmount = currentOrder.getTipAmount() < tipCustomAmount ? 0f : currentOrder.getTipAmount();
	    selectedTipButton.setOnTouchListener(new View.OnTouchListener() {
	    	public boolean onTouch(View v, MotionEvent event) {
	    		selectTipOption(false, false, false, false, false, false, true, savedTipAmount, checkMark, v);
	    		return false;
	    	}
	    });

	    // Add the listener to each radio button
	    cashTipButton.setOnClickListener(cashTipListener);
	    tip5Button.setOnClickListener(tip5Listener);
	    tip10Button.setOnClickListener(tip10Listener);
	    tip15Button.setOnClickListener(tip15Listener);
	    tip20Button.setOnClickListener(tip20Listener);
	    
	    // The same rule applies here: a saved tip under the minimum counts as no tip, so
	    // preselection falls through to the default-tip branch.
	    tipAmount = currentOrder.getTipAmount();
	    if(tipAmount < tipCustomAmount) {
	    	tipAmount = 0f;
	    }

	    //Select the proper button
	    String preSelectedTypeConfig = "";
	    boolean tipSelected = false;
	    // An order whose currency field equals "Y" starts with the cash button selected.
	    if("Y".equals(currentOrder.getCurrency())) {
	    	cashTipButton.performClick();
	    } else if(tipAmount>0) {
	    	tipSelected = true;
	        // A saved amount selects a percentage button only when it equals that computed float
	        // exactly; for example, 4.00 on a 40.00 subtotal selects 10%.
	        if (tipAmount == tip5Amount) {
	            tip5Button.performClick();
	        } else if (tipAmount == tip10Amount) {
	            tip10Button.performClick();
	        } else if (tipAmount == tip15Amount) {
	            tip15Button.performClick();
	        } else if (tipAmount == tip20Amount) {
	            tip20Button.performClick();
	        } else {
	        	// Any other amount, unless it equals the minimum, becomes the saved-amount
	        	// button's label, and it is also written into the entry field.
	        	if(tipAmount != tipCustomAmount){
					selectedTipButton.setText(currencySymbol+TextUtils2.formatMoney(tipAmount));
					selectedTipButton.performClick();
				}
	        	tipInput.setText(TextUtils2.formatMoney(tipAmount));
	        }
	        if(tipAmount<tipCustomAmount) {
	        	selectedTipButton.setText(currencySymbol+TextUtils2.formatMoney(tipAmount));
	        }
        } else {
        	// With no usable saved tip, the session's default tip decides the selection. For a
        	// percentage default below the minimum, the configuration is used instead. For
        	// example, default "P5" on 40.00 is 2.00, which is under a "3" configuration, so the
        	// value becomes "3", matches no percentage code, and selects the cash button.
        	String prefTip = AppSession.getInstance(getActivity()).getDefaultTip();
    	    if(TextUtils2.notEmpty(prefTip)) {
    	    	selectedTipButton.setVisibility(View.GONE);
		    	String[] tipConfigArr = prefTip.split("P");
            	if(tipConfigArr.length>1){
            		float defTipAmt = (TextUtils2.parseFloat(tipConfigArr[1])*currentOrder.getSubtotal())/100;
            		if(defTipAmt < tipCustomAmount) {
            			prefTip = tipConfig;
            		}
            	}
    	    }
    	    // Remembered so that the configuration block below does not override a selection that
    	    // was already made from a default.
    	    preSelectedTypeConfig = prefTip;
        	if("P5".equals(prefTip)) {
        		tip5Button.performClick();
        	} else if("P10".equals(prefTip)) {
        		tip10Button.performClick();
        	} else if("P15".equals(prefTip)) {
        		tip15Button.performClick();
        	} else if("P20".equals(prefTip)) {
        		tip20Button.performClick();
        	} else {
        		cashTipButton.performClick();
        	}
	    }
	    
	    final ScrollView scrollView = (ScrollView)rootView.findViewById(R.id.scrollViewTip);
	    // The posted runnable runs after layout, when heights are known. If the content fits, the
	    // scroll view switches to wrap-content height; the LinearLayout params mean its parent
	    // must be a LinearLayout.
	    scrollView.post(new Runnable() {
			@Override
			public void run() {
				View child = scrollView.getChildAt(0);
				if (child!=null) {
				    int childHeight = child.getHeight();
				    int scrollViewHeight = scrollView.getHeight();
				    int childActualHeight =
				    childHeight + scrollView.getPaddingTop() + scrollView.getPaddingBottom();
				    if (scrollViewHeight >= childActualHeight)  {
				        // the child can fit in the scrollView so lets update our height.
				        LinearLayout.LayoutParams params =
				        new LinearLayout.LayoutParams(
				        LinearLayout.LayoutParams.MATCH_PARENT,
				        LinearLayout.LayoutParams.WRAP_CONTENT
				        );
				        scrollView.setLayoutParams(params);
				    }
				}
			}
		});
	    
	    Button continueButton = (Button)rootView.findViewById(R.id.btnContinueOnTip);
	    
	    continueButton.setOnClickListener(new View.OnClickListener() {
	      @Override
	      public void onClick(View v) {
	    	  // Continuing passes CheckoutStep.BENEFIT as the step the host activity should open
	    	  // next.
	    	  submitTip(CheckoutStep.BENEFIT);
	      }
	    });
	    
	    if(!AppUtil.isBlank(AppSession.getInstance(getActivity()).getTipMessage())){
	    	rootView.findViewById(R.id.layoutTipMessage).setVisibility(View.VISIBLE);
	    	TextView txtViewTipMessage = (TextView)rootView.findViewById(R.id.txtViewTipDisplayMessage);
	    	txtViewTipMessage.setText(AppSession.getInstance(getActivity()).getTipMessage());
	    }

	    // With a configuration, free entry and the custom option are hidden. The saved-amount
	    // button is shown only if it received a label above.
	    if(TextUtils2.notEmpty(tipConfig)) {
	    	rootView.findViewById(R.id.txtInputEditTxtTip).setVisibility(View.GONE);
	    	rootView.findViewById(R.id.radioBtnCustom).setVisibility(View.GONE);
	    	if(TextUtils2.notEmpty(selectedTipButton.getText().toString())) {
		    	selectedTipButton.setVisibility(View.VISIBLE);
                cashIndicator.setVisibility(View.VISIBLE);
		    	selectedTipButton.setSelected(true);
		    } 
	    	// A percentage configuration hides cash and every lower percentage. For example, "P15"
	    	// leaves the 15% and 20% buttons. The matching button is preselected only when neither
	    	// a saved tip nor a default made a choice.
	    	if("P5".equals(tipConfig)) {
		    	if(TextUtils2.isEmpty(preSelectedTypeConfig) && !tipSelected) {
		    		tip5Button.setSelected(true);
		    	}
		    	cashTipButton.setVisibility(View.GONE);
                tip5Indicator.setVisibility(View.GONE);
	    	} else if("P10".equals(tipConfig)) {
		    	if(TextUtils2.isEmpty(preSelectedTypeConfig) && !tipSelected) {
		    		tip10Button.setSelected(true);
		    	}
		    	tip5Button.setVisibility(View.GONE);
		    	cashTipButton.setVisibility(View.GONE);
                tip5Indicator.setVisibility(View.GONE);
                tip10Indicator.setVisibility(View.GONE);
	    	} else if("P15".equals(tipConfig)) {
		    	if(TextUtils2.isEmpty(preSelectedTypeConfig) && !tipSelected) {
		    		tip15Button.setSelected(true);
		    	}
		    	tip10Button.setVisibility(View.GONE);
		    	tip5Button.setVisibility(View.GONE);
		    	cashTipButton.setVisibility(View.GONE);
                tip15Indicator.setVisibility(View.GONE);
                tip10Indicator.setVisibility(View.GONE);
                tip5Indicator.setVisibility(View.GONE);
	    	} else if("P20".equals(tipConfig)) {
		    	if(TextUtils2.isEmpty(preSelectedTypeConfig) && !tipSelected) {
		    		tip20Button.setSelected(true);
		    	}
		    	tip15Button.setVisibility(View.GONE);
		    	tip10Button.setVisibility(View.GONE);
		    	tip5Button.setVisibility(View.GONE);
		    	cashTipButton.setVisibility(View.GONE);
                tip20Indicator.setVisibility(View.GONE);
                tip15Indicator.setVisibility(View.GONE);
                tip10Indicator.setVisibility(View.GONE);
                tip5Indicator.setVisibility(View.GONE);
	    	} else {
	    		cashTipButton.setText(currencySymbol+TextUtils2.formatMoney(tipCustomAmount));
	    		cashTipButton.setSelected(true);
	    		
	    		if(tipCustomAmount < tip5Amount) {
	    	    	tip20Button.setVisibility(View.VISIBLE);
	    	    	tip15Button.setVisibility(View.VISIBLE);
	    	    	tip10Button.setVisibility(View.VISIBLE);
	    	    	tip5Button.setVisibility(View.VISIBLE);
                    tip20Indicator.setVisibility(View.VISIBLE);
					tip15Indicator.setVisibility(View.VISIBLE);
					tip10Indicator.setVisibility(View.VISIBLE);
		    	} else if(tipCustomAmount < tip10Amount) {
		    		tip20Button.setVisibility(View.VISIBLE);
		    		tip15Button.setVisibility(View.VISIBLE);
		    		tip10Button.setVisibility(View.VISIBLE);
		    		tip5Button.setVisibility(View.GONE);
                    tip20Indicator.setVisibility(View.VISIBLE);
					tip15Indicator.setVisibility(View.VISIBLE);
					tip10Indicator.setVisibility(View.GONE);
	    	    } else if(tipCustomAmount < tip15Amount) {
	    	    	tip20Button.setVisibility(View.VISIBLE);
	    	    	tip15Button.setVisibility(View.VISIBLE);
	    	    	tip10Button.setVisibility(View.GONE);
	    	    	tip5Button.setVisibility(View.GONE);
                    tip20Indicator.setVisibility(View.VISIBLE);
					tip15Indicator.setVisibility(View.GONE);
					tip10Indicator.setVisibility(View.GONE);
		    	} else if(tipCustomAmount < tip20Amount) {
	    	    	tip20Button.setVisibility(View.VISIBLE);
	    	    	tip15Button.setVisibility(View.GONE);
	    	    	tip10Button.setVisibility(View.GONE);
	    	    	tip5Button.setVisibility(View.GONE);
                    tip20Indicator.setVisibility(View.GONE);
					tip15Indicator.setVisibility(View.GONE);
					tip10Indicator.setVisibility(View.GONE);
		    	} else {
		    		tip20Button.setVisibility(View.GONE);
	    	    	tip15Button.setVisibility(View.GONE);
	    	    	tip10Button.setVisibility(View.GONE);
	    	    	tip5Button.setVisibility(View.GONE);
	    	    	cashTipButton.setVisibility(View.VISIBLE);
                    tip20Indicator.setVisibility(View.GONE);
                    tip15Indicator.setVisibility(View.GONE);
                    tip10Indicator.setVisibility(View.GONE);
                    tip5Indicator.setVisibility(View.GONE);
		    	}
	    		
	    		// The cash button stays selected only when the current amount equals the
	    		// configured minimum.
	    		if(tipAmount != tipCustomAmount) {
	    			cashTipButton.setSelected(false);
	       	    }
	    	}
		} else {
			// Without a configuration, all percentage buttons and the cash button are shown.
			tip20Button.setVisibility(View.VISIBLE);
	    	tip15Button.setVisibility(View.VISIBLE);
	    	tip10Button.setVisibility(View.VISIBLE);
	    	tip5Button.setVisibility(View.VISIBLE);
            cashTipButton.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Selects one option: isCustomTip takes precedence over isCashTip for the cash button's state,
	 * and each percentage button follows its own flag. Outside open custom entry, the field is
	 * cleared and the keyboard is hidden. The amount is stored in tipAmount. A non-null
	 * selectedView must be a Button; it gets the theme colour, and the previously selected button
	 * turns dark gray.
	 */
	private void selectTipOption(boolean isCashTip, boolean isCustomTip, boolean isTip5, boolean isTip10, boolean isTip15, boolean isTip20, boolean isOpenCustomTip, float tipSelected, Drawable checkMark, View selectedView) {
		
        if(isCustomTip) {
			cashTipButton.setSelected(isCustomTip);
		}else {
			cashTipButton.setSelected(isCashTip);
		}
		tip5Button.setSelected(isTip5);
		tip10Button.setSelected(isTip10);
		tip15Button.setSelected(isTip15);
		tip20Button.setSelected(isTip20);
		if(!isOpenCustomTip) {
			tipInput.setText("");
			AppUtil.hideKeyboard(getActivity());
		}
		
		tipInput.setSelected(isOpenCustomTip);
		tipInput.setCursorVisible(isOpenCustomTip);
		
        selectedTipButton.setSelected(isOpenCustomTip);
		
		tipAmount = tipSelected;
		
		if(selectedView!=null) {
			if(Build.VERSION.SDK_INT < 16) {
		    	((Button)selectedView).setTextColor(getResources().getColor(R.color.defAppThemeColor));
		    } else {
		    	((Button)selectedView).setTextColor(getResources().getColor(R.color.defAppThemeColor));
		    	// Compares by view id, so tapping the same button twice leaves its theme colour in
		    	// place.
		    	if(selectedOption!=null && selectedView.getId()!=selectedOption.getId()) {
		    		((Button)selectedOption).setTextColor(getResources().getColor(R.color.darkGray));
		    	}
		    }
			selectedOption = selectedView;
		}
	}

	/**
	 * Saves the tip through updateItemPrice. The "Y" flag marks a cash tip of zero and "N" a
	 * charged tip. A tip over the limit shows the limit dialog and stays on this step.
	 */
	public void submitTip(CheckoutStep navAddition) {
		OrderService orderService;
		// A positive amount with the cash button selected comes from the configured fixed minimum;
		// it is validated like any other charged tip.
		if(cashTipButton.isSelected()){
			if(tipAmount > 0) {
				if(!validateTipLimit()) return;
				orderService = new OrderService(getActivity());
				orderService.updateItemPrice(currentOrder.getId(), tipAmount, "N");
			} else {
				tipAmount = 0f;
				orderService = new OrderService(getActivity());
				orderService.updateItemPrice(currentOrder.getId(), 0, "Y");
			}
        } else {
        	// An amount of 0 here means open custom entry, so the typed text is parsed; for
        	// example, "7.50" gives 7.50. A chosen percentage keeps its own non-zero amount and
        	// ignores the field.
        	if(tipAmount==0){
        		tipAmount = TextUtils2.parseFloat(tipInput.getText().toString());
        	}
        	if(!validateTipLimit()) return;
        	orderService = new OrderService(getActivity());
			orderService.updateItemPrice(currentOrder.getId(), tipAmount, "N");
        }
        // Reached only after the tip has been saved; a failed limit check returns earlier and
        // keeps the user on this step.
        resultListener.onRestaurantSelected(navAddition);
	}

	/**
	 * A maximum of 0 or less means there is no limit. For example, with a maximum of 20.00 a tip
	 * of 25.00 clears every selection and the amount, then shows a dialog and returns false.
	 */
	public boolean validateTipLimit() {
	    float maxTipAmt = AppSession.getInstance(getActivity()).getMaxTipAmount();
	    if(maxTipAmt>0 && tipAmount > maxTipAmt) {
	    	tipInput.setText("");
	    	tipAmount = 0;
	    	cashTipButton.setSelected(false);
	    	tip5Button.setSelected(false);
	    	tip10Button.setSelected(false);
	    	tip15Button.setSelected(false);
	    	tip20Button.setSelected(false);
	    	AppUtil.hideKeyboard(getActivity());
	    	// The fragment is the dialog callback and no second button label is given; the
	    	// onOrderClearConfirmed callback here is empty.
	    	new AlertDialogBuilder(this).show(getActivity(), "Maximum tip amount is "+currencySymbol+TextUtils2.formatMoney(maxTipAmt)+". Please enter/select valid tip amount!", getResources().getString(R.string.lblOk), null);
	    	return false;
	    }
	    return true;
	}
	
}
