/*
 * Shows the order history for the current restaurant, or for every restaurant when created with
 * isFromMasterSearch, and falls back to an empty-state panel with a start-order button. onCreate
 * reads the flag from the arguments and onCreateView inflates rootView. onActivityCreated then
 * binds the list and chooses a local load, a server fetch through LoadOrdersTask, or a sync
 * through SyncOrdersTask that is followed by a fetch. Each path ends in loadOrders, which reads
 * orders through OrderService into the ListView; onResume also calls it outside master search. The
 * pendingReload and pendingRequestCode fields carry follow-up steps between the tasks and the
 * dialog callback.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.util.ThemeColors;
import app.config.AppNavigator;
import app.config.AppSession;
import app.order.service.OrderService;
import app.order.service.UserAccountService;
import app.order.service.CouponService;
import app.data.model.PaymentDetails;
import app.order.service.Preferences;
import app.util.SettingFlags;
import app.util.AppUtil;
import app.location.task.BaseTask;
import app.exception.ServiceException;

import com.imenu4u.restaurant.lovinghut.R;

import java.util.ArrayList;

public class OrderHistoryFragment extends Fragment implements MenuCallback {
	ListView listView;
	ArrayList<PaymentDetails> orders;
	View rootView;
	boolean showOrderTotals = false;
	boolean showItemDetails = false;
    boolean isFromMasterSearch = false;
    /**
     * Set when a sync starts so that SyncOrdersTask.onPostExecute queues a server fetch;
     * LoadOrdersTask clears it as soon as it runs.
     */
    boolean pendingReload = false;
    /**
     * Records which dialog answer onOrderClearConfirmed should act on; only the value 13 is
     * handled, and it is reset to 0 after either answer.
     */
    protected int pendingRequestCode = 0;
    
    /**
     * Stores the flag in the arguments bundle so that onCreate can read it back, including when
     * the framework recreates the fragment.
     */
    public static OrderHistoryFragment newInstance(boolean isFromMasterSearch) {
    	OrderHistoryFragment fragment = new OrderHistoryFragment();
        Bundle args = new Bundle();
        args.putBoolean("isFromMasterSearch", isFromMasterSearch);
        fragment.setArguments(args);
        return fragment;
    }
    
    /**
     * Hides the list, shows the empty-state layout with a themed message, and wires the
     * start-new-order button.
     */
    private void showNoOrders() {
    	listView.setVisibility(View.GONE);
        rootView.findViewById(R.id.layoutDataNA).setVisibility(View.VISIBLE);
        TextView noDataMessage = ((TextView)rootView.findViewById(R.id.txtViewMsgNA));
        noDataMessage.setText(getResources().getString(R.string.lblOrderNAMsg));
        noDataMessage.setGravity(Gravity.CENTER_HORIZONTAL);
        noDataMessage.setTextColor(ThemeColors.getColor2(getContext(), "APP_CUST_BODY_TEXT_COLOR"));
        
        Button button = (Button)rootView.findViewById(R.id.btnStartNewOrder);
        button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                	
                	// In master search the button goes back to restaurant selection instead of
                	// opening a menu.
                	if(isFromMasterSearch) {
                		AppNavigator.openRestaurantSelection(getActivity(), false);
                	} else {
	                	Preferences prefs = Preferences.getInstance(getContext());
	            		// While this preference is set, the menu is not opened and the user only
	            		// sees a toast.
	            		boolean hasChangesForMenuItem = prefs.getBoolean("hasChangesForMenuItem");
	                	if(hasChangesForMenuItem) {
	                    	Toast.makeText(getContext(), "Please wait.Restaurant data update is in progress.", Toast.LENGTH_LONG).show();
	                    } else {
	                    	OrderService orderService;
	                    	int orderId = AppSession.getInstance(getContext()).getCurrentOrderId();
	                    	// With no current order (id 0 or less) and an order type other than 1,
	                    	// a dialog asks the user to choose; the answer comes back through
	                    	// onOrderClearConfirmed with request code 13.
	                    	if(orderId<=0) {
	    	            		if(AppUtil.getOrderType(getContext())!=1) {
	    	            			pendingRequestCode = 13;
	    	            			
	    	            			String message = "";
	    	            			if(SettingFlags.isSettingK(getContext())) {
		    	            			message =  getResources().getString(R.string.msgGuestUserOrderConfirm)+",referral benefits.";
	    	            			} else {
		    	            			message =  getResources().getString(R.string.msgGuestUserOrderConfirm)+".";
	    	            			}
	    	            			// The fragment is passed as the callback; the two buttons are
	    	            			// labelled login/register and guest user.
	    	            			new AlertDialogBuilder(OrderHistoryFragment.this).show(getActivity(), message, getResources().getString(R.string.lblLoginOrReg), getResources().getString(R.string.lblGuestUser));
	    	            		} else {
	        		            	orderService = new OrderService(getContext());
	        		            	orderService.openMenuList();
	    	            		}
		                    } else {
		            			// With an order already open, the in-progress coupon is cleared
		            			// before the menu list opens.
		            			new CouponService(getContext()).setInProgressCoupon(null, true);
		                    	orderService = new OrderService(getContext());
		                    	orderService.openMenuList();
		                    }
		                }
                	}
                }
            }
        );
        
        ((TextView)rootView.findViewById(R.id.txtViewMsgNA)).setTextAlignment(View.TEXT_ALIGNMENT_CENTER);        
    }

    /**
     * Empty: the MenuCallback interface requires it, but this screen has no menu events.
     */
    @Override
    public void onMenuEvent(String menuKey, String arguments) {
		
	}
	
	@Override
    public void onMenuSelected(int parentItemId, int groupId, int itemId) {
		
	}
	
	/**
	 * Handles the answer to the dialog from showNoOrders: confirming starts login and declining
	 * opens the menu as a guest. Both branches run only for request code 13 and reset the code to
	 * 0, so a later callback for a different request does nothing.
	 */
	@Override
    public void onOrderClearConfirmed(boolean isConfirmed) {
		if(isConfirmed) {
	    	if(pendingRequestCode == 13) {
	    		new UserAccountService(getContext()).startLogin(false);
	    		pendingRequestCode = 0;
	    	}
    	} else {
    		if(pendingRequestCode == 13) {
    			pendingRequestCode = 0;
    			new OrderService(getContext()).openMenuList();
    		}
    	}
	}

    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
	    
        // Both flags are read once here and then passed to every OrderListAdapter that loadOrders
        // builds.
        showOrderTotals = SettingFlags.isOrderTotalsEnabled(getContext());
        showItemDetails = SettingFlags.isSettingG(getContext());
        
        listView = (ListView)rootView.findViewById(R.id.listViewMyOrders);
        
        if(isFromMasterSearch) {
	        new LoadOrdersTask(getActivity(), true).execute();
        } else {
	        // When local orders exist in dine-in mode, they are synced and then reloaded from the
	        // server. Outside dine-in mode nothing is started here, and the onResume call to
	        // loadOrders fills the list.
	        boolean orderExists = new OrderService(getContext()).checkOrderExists(null, AppSession.getInstance(getContext()).getRestaurantId(), false);
		    if(orderExists) {
		    	// Local orders exist: sync them, then reload from the server afterwards
		    	if(AppUtil.isDineInMode(getContext())) {
		    		new SyncOrdersTask(getActivity(), false).execute();
		    		pendingReload = true;
		    	}
		    } else {
		    	// No local orders: load them from the server
		    	pendingReload = false;
		    	if(AppUtil.isDineInMode(getContext())) {
		    		new LoadOrdersTask(getActivity(), true).execute();
		    	} else {
		    		// Outside dine-in mode with no local orders, the list is read straight from
		    		// the local store.
		    		loadOrders();
		    	}
		    }
        }
        
        if(AppUtil.isTestMode() && !isFromMasterSearch) {
	        TextView txtViewOtherRestOrders = (TextView)rootView.findViewById(R.id.txtViewOtherRestOrders);
	    	txtViewOtherRestOrders.setVisibility(View.VISIBLE);
	    	
	      	String changeRestText = getResources().getString(R.string.lblMsgChangeRest4Order);
	    	SpannableString spannable = new SpannableString(changeRestText);
	    	// Colours the first ten characters of the label red.
	    	spannable.setSpan(new ForegroundColorSpan(Color.RED), 0, 10, 0);
	    	txtViewOtherRestOrders.setText(spannable);
	    	
	    	txtViewOtherRestOrders.setOnClickListener(
	    		new View.OnClickListener() {
					@Override
					public void onClick(View v) {
				    	Preferences prefsStore = Preferences.getInstance(getContext());
				    	// While the hasNewRestaurant flag is set, restaurant selection is blocked
				    	// and only a toast is shown.
				    	if(prefsStore.getBoolean("hasNewRestaurant")){
				    		Toast.makeText(getContext(),getResources().getString(R.string.msgUpdateInProgress), Toast.LENGTH_SHORT).show();
				    	} else {
				    		openRestaurantSelection();
				    	}
					}
				}
	    	);
        }
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is assumed non-null, so the fragment must be created through newInstance.
        isFromMasterSearch = getArguments().getBoolean("isFromMasterSearch", false);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_orderhistory, container, false);
        return rootView;
    }
    
	@Override
	public void onPause() {
	    super.onPause();
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	    // Reloads on every resume outside master search; master search relies on LoadOrdersTask
	    // instead.
	    if(!isFromMasterSearch) {
	    	loadOrders();
	    }
	}

    protected void openRestaurantSelection() {
    	Intent launchIntent = new Intent(getContext(), RestaurantSelectionActivity.class);
    	// CLEAR_TOP reuses an existing selection activity in the task and removes the activities
    	// above it.
    	launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	startActivity(launchIntent);
    }
    
    public void loadOrders() {
    	// Both branches read from local storage; master search passes restaurant id 0.
    	orders = isFromMasterSearch ? (new OrderService(getContext())).listOrders(0, false, true, false) : (new OrderService(getContext())).listOrders(AppSession.getInstance(getContext()).getRestaurantId(), false, true, false);
    	// A null result also takes the adapter branch; only an empty list shows the empty state.
    	if(orders==null || orders.size()>0) {
	    	// Task callbacks can arrive after the fragment has detached, so the adapter is built
	    	// only while an activity is attached.
	    	if(getActivity()!=null){
		    	OrderListAdapter adapter = new OrderListAdapter(orders, getActivity(), showOrderTotals, showItemDetails, isFromMasterSearch, false);
		    	listView.setAdapter(adapter);
	    		listView.setVisibility(View.VISIBLE);
	            rootView.findViewById(R.id.layoutDataNA).setVisibility(View.GONE);
	    	}
    	} else {
    		showNoOrders();
    	}
    }
    
    /**
     * Fetches orders from the server on a background thread, then on the UI thread reloads the
     * list and shows the empty state if no orders remain locally.
     */
    public class LoadOrdersTask extends BaseTask {
        public LoadOrdersTask(Activity activity, boolean showProgress) {
            super(activity, showProgress);
        }
        boolean reloadOrders = false;
        String errorMessage = null;
        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                // Cleared first so that a sync finishing later does not start a second fetch.
                pendingReload = false;
                OrderService orderService = new OrderService(appContext);
                // The service's boolean result decides whether onPostExecute rereads the local
                // list.
                reloadOrders = orderService.fetchOrdersFromServer(isFromMasterSearch);
            } catch (ServiceException se) {
            	// A fetch failure is reported to the user; reloadOrders stays false.
            	errorMessage = se.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);
            // In master search the list is also reread after an error, so whatever is stored
            // locally is still shown.
            if(reloadOrders || (errorMessage!=null && isFromMasterSearch)) {
            	loadOrders();
            }
            if(errorMessage!=null) {
                Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
            }
            OrderService orderService = new OrderService(activity);
            // In master-search mode the list spans all restaurants (id 0).
            boolean orderExists = orderService.checkOrderExists(null, isFromMasterSearch ? 0 : AppSession.getInstance(getContext()).getRestaurantId(), false);
            if(!orderExists) {
            	showNoOrders();
            }
        }
    }
    
    /**
     * Pushes validated local orders to the server in the background, reloads the list on success,
     * and then starts the fetch that was queued through pendingReload.
     */
    public class SyncOrdersTask extends BaseTask {
        public SyncOrdersTask(Activity activity, boolean showProgress) {
            super(activity, showProgress);
        }
        
        String errorMessage = null;
        boolean ordersSynced;
        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                OrderService orderService = new OrderService(appContext);
                ordersSynced = orderService.syncValidatedOrders();
            } catch (ServiceException se) {
                errorMessage = se.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);
            // For example, a sync that returns false, or one that throws, leaves the current list
            // untouched.
            if(ordersSynced && errorMessage==null) {	// Reload only after a successful sync
            	loadOrders();
            }
            
            if(errorMessage!=null) {
                Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
            }
            
            // The queued fetch runs whether or not the sync succeeded, but only in dine-in mode,
            // and without a progress indicator.
            if(pendingReload) {
            	pendingReload = false;
            	if(AppUtil.isDineInMode(getContext())) {
            		new LoadOrdersTask(activity, false).execute();
            	}
            }
        }
    }
}
