/*
 * Lists the delivery addresses saved for the current restaurant and works in one of two modes
 * chosen by the launching intent. In the order-process flow the user picks one address and the
 * screen returns its id and delivery charges as the activity result. Otherwise it is a plain "My
 * Addresses" screen without the proceed button. An empty list either starts a server fetch or
 * opens the add-address form. Edit and delete arrive through onMenuSelected, and a delete runs
 * only after the confirmation dialog, then reloads the list.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import app.exception.ServiceException;
import app.util.AppUtil;
import app.util.ThemeColors;
import app.config.AppSession;
import app.data.model.Dish;
import app.order.service.DeliveryAddressService;
import app.location.task.BaseTask;

import com.imenu4u.restaurant.lovinghut.R;

import java.util.ArrayList;

public class DeliveryAddressActivity extends BaseActivity implements MenuCallback{

    /**
     * Id of the address chosen for deletion; DeleteAddressTask reads it in the background and
     * again afterwards to clear a matching selection.
     */
    int pendingDeleteAddressId = 0;
    /**
     * True only for login type 1; it decides whether an empty local list triggers a server fetch.
     */
    boolean isAddressSelectionEnabled = false;
    /**
     * Currently chosen address, or null. getServings() is used as its id, getRating() as its
     * delivery charge and getMargin() as its under-value charge.
     */
    Dish selectedAddress;
    boolean isOrderProcessFlow = false;
    
 
	private void applyThemeColors(){
		 // Both colours are read by key; the theme colour fills the two buttons and the header
		 // text colour is used for their labels.
		 int col = ThemeColors.getColor2(this.getApplicationContext(), "APP_CUST_THEME_COLOR");
		int col2 = ThemeColors.getColor2(this.getApplicationContext(), "APP_CUST_HEADER_TEXT_COLOR");
		
		Button buttonProceedPayment = (Button) findViewById(R.id.btnProcessOrder4Payment);
		buttonProceedPayment.setBackgroundColor(col);
		buttonProceedPayment.setTextColor(col2);

		Button buttonAddNewAddress = (Button) findViewById(R.id.btnCreateAddress);
		buttonAddNewAddress.setBackgroundColor(col);
		buttonAddNewAddress.setTextColor(col2);

		String paymentMode = AppSession.getInstance(getApplicationContext()).getPaymentMode();
		// Only the exact value "COD" gets the "Proceed Order" label; any other mode, including
		// null, reads "Proceed to Payment".
		if("COD".equals(paymentMode)) {
			buttonProceedPayment.setText("Proceed Order");
		}else{
			buttonProceedPayment.setText("Proceed to Payment");
		}
	 }
	 private void setupViews() {
			setContentView(R.layout.activity_deliveryaddress_new);
			initToolbar();
			applyToolbarBackground();
			// Charges passed in by the caller are copied onto the preselected address so they are
			// returned unchanged if the user proceeds without picking another row.
			if(isOrderProcessFlow) {
			    setToolbarTitle("Confirm Address");
				if(selectedAddress != null) {
					selectedAddress.setRating(getIntent().getFloatExtra("delCharges", 0));
					selectedAddress.setMargin( getIntent().getFloatExtra("underValDelCharge", 0));
				}

				ListView listView = (ListView) findViewById(R.id.listviewAddressList);
				listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView, View view, int position, long rowId) {
						// A tap replaces the selection with that row's address object, so its
						// charges are whatever the row holds, not the extras copied above.
						selectedAddress = position >= 0 ? (Dish) adapterView.getItemAtPosition(position) : null;
					}
				});

			}else {
			    setToolbarTitle("My Addresses");
				findViewById(R.id.btnProcessOrder4Payment).setVisibility(View.GONE);
			}
			// Passing false allows the empty-list fallbacks (server fetch or add form) on first
			// display.
			loadAddressList(false);
	}

	private void openAddressForm(int deliveryAddressId, int requestCode) {
		Intent intent = new Intent(this, AddDeliveryAddressActivity.class);
		intent.putExtra("deliveryAddressId", deliveryAddressId);
		startActivityForResult(intent, requestCode);
	}

	private void applyToolbarBackground() {
		toolbar.setBackground(getDrawable(R.drawable.toolbar_background_img));
	}

	private void loadAddressList(boolean refreshAfterFlag){

		DeliveryAddressService daService = new DeliveryAddressService(getApplicationContext());
		int restaurantId = AppSession.getInstance(getApplicationContext()).getRestaurantId();
		ArrayList<Dish> dataObjList = daService.getAddressesForRestaurant(restaurantId);
		// Show the selected address first
		if(selectedAddress != null) {
			for (Dish deliveryAddress : dataObjList) {
				// Ids are compared with ==, so getServings() must return a primitive int for this
				// match to work.
				if(deliveryAddress.getServings() == selectedAddress.getServings()) {
					// The break right after remove and add ends the loop before the iterator is
					// used again on the changed list.
					dataObjList.remove(deliveryAddress);
					dataObjList.add(0, selectedAddress);
					break;
				}
			}
		}
		// Example: on first load with an empty local list and login type 1, the fetch task runs;
		// with another login type in the order flow, the add form opens instead with request code
		// 154.
		boolean isDataNA = populateAddressList(dataObjList);
		if(!refreshAfterFlag && isDataNA && isAddressSelectionEnabled){
			new LoadAddressesTask(this, true).execute();
		}else if(isDataNA && !refreshAfterFlag && isOrderProcessFlow){
			openAddressForm(0, 154);
		}
	}

    /**
     * Fetches every address from the server when the local list is empty. On a ServiceException
     * the list stays empty and the error message is shown.
     */
    public class LoadAddressesTask extends BaseTask{

		ArrayList<Dish> addressList = new ArrayList<Dish>();
		String loadError = null;
		boolean loadFailed = false;
        public LoadAddressesTask(Activity _activity, boolean _showInProgress) {
            super(_activity, _showInProgress);
        }

        @Override
        protected void onPostExecute(Void _void) {
            super.onPostExecute(_void);
			boolean isDataNA = populateAddressList(addressList);
			if(loadFailed){
				Toast.makeText(DeliveryAddressActivity.this, AppUtil.isBlank(loadError) ? "Delivery addresses could not be loaded!!" : loadError, Toast.LENGTH_LONG).show();
			}else if(isOrderProcessFlow && isDataNA){
				openAddressForm(0, 154);
			}
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                DeliveryAddressService daService = new DeliveryAddressService(appContext);
                addressList = daService.getAllAddresses();
            } catch (ServiceException e) {
                loadFailed = true;
                loadError = e.getMessage();
            }
            return null;
        }

    }

    /**
     * Rebuilds the adapter on every call, marking the row whose id matches the selection (0 when
     * there is none), and returns true when the list is empty so callers can pick a fallback.
     */
    public boolean populateAddressList(ArrayList<Dish> dataObjList){

        int selectedAddressId = selectedAddress != null ? selectedAddress.getServings():0;

        DeliveryAddressAdapter adapter = new DeliveryAddressAdapter(dataObjList, DeliveryAddressActivity.this, this,  isOrderProcessFlow, selectedAddressId);
        ListView listView = (ListView) findViewById(R.id.listviewAddressList);
        listView.setAdapter(adapter);

        boolean isDataNA  =  dataObjList.size() <= 0;
        findViewById(R.id.layoutDataNA).setVisibility(isDataNA ? View.VISIBLE : View.GONE);
        // The add button in the list area and the empty-state panel are shown exclusively of each
        // other.
        findViewById(R.id.btnAddNewAddress).setVisibility(isDataNA ? View.GONE : View.VISIBLE);
        listView.setVisibility(isDataNA ? View.GONE : View.VISIBLE);
        return isDataNA;
    }

    public class DeleteAddressTask extends BaseTask{

        String deleteError = null;
        boolean deleted;
        public DeleteAddressTask(Activity _activity, boolean _showInProgress) {
            super(_activity, _showInProgress);
        }

        @Override
        protected void onPostExecute(Void _void) {
            super.onPostExecute(_void);
            // Message priority: the service's error text, then the success text, and the generic
            // failure text only when there is no error and deleted is false.
            String msg = "Delivery address could not be deleted!!";
            if(!AppUtil.isBlank(deleteError)){
                msg = deleteError;
            }else if(deleted){
                msg = "Delivery address deleted successfully";
            }
            Toast.makeText(DeliveryAddressActivity.this, msg, Toast.LENGTH_LONG).show();
            if(deleted){
				// Clears the selection when the deleted id is the selected one, so proceeding
				// cannot return an address that no longer exists.
				selectedAddress = selectedAddress != null && pendingDeleteAddressId == selectedAddress.getServings() ? null : selectedAddress;
                // true keeps a now-empty list from starting a fetch or reopening the add form.
                loadAddressList(true);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                DeliveryAddressService daService = new DeliveryAddressService(activity);
                deleted  = daService.deleteAddress(pendingDeleteAddressId);
            } catch (ServiceException e) {
                deleteError = e.getMessage();
            }
            return null;
        }
    }

    public void onClickOfAddNewAddressBtn(View v){
        openAddressForm(0, 154);
    }

	/**
	 * Extras are added to the launching intent and it is handed back as the result, so the caller
	 * also receives its own original extras.
	 */
	public void onClickOfProceed2PaymentBtn(View v) {
		if(selectedAddress != null) {
			Intent intent = getIntent();
			intent.putExtra("selectedAddressId", selectedAddress.getServings());
			intent.putExtra("deliveryCharges", selectedAddress.getRating());
			intent.putExtra("underValDelCharge", selectedAddress.getMargin());
			setResult(Activity.RESULT_OK, intent);
			finish();
		}else{
			Toast.makeText(DeliveryAddressActivity.this, "Please select the address",Toast.LENGTH_LONG).show();
		}
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		isOrderProcessFlow = intent.getBooleanExtra("isOrderProcessFlow", false);
		// The selection must exist before setupViews, which copies the charges onto it and uses it
		// to order the list.
		selectedAddress = new DeliveryAddressService(getApplicationContext()).getAddress(intent.getIntExtra("deliveryAddressId", -1));
		isAddressSelectionEnabled = AppUtil.getLoginType(getApplicationContext()) == 1;
		setupViews();
		// Runs after setupViews because the buttons it colours exist only once setContentView has
		// inflated the layout.
		applyThemeColors();
    }

	public void onClickOfShowDelChrgesInfoBtn(View v){
        new DeliveryAddressService(DeliveryAddressActivity.this).showAddressDialog(this);
    }

    @Override
    public void onMenuSelected(int menuItem, int params, int deliveryAddressId) {
		// params 2 means edit (request code 155); any other value starts the delete confirmation.
		if(params == 2) {
			openAddressForm(deliveryAddressId, 155);
		}else{
			pendingDeleteAddressId = deliveryAddressId;
			// 1: delete is waiting for the user's confirmation
			pendingMarketLaunch = 1;
			new AlertDialogBuilder(DeliveryAddressActivity.this).show(DeliveryAddressActivity.this,"Do you want to delete this address?", getResources().getString(R.string.lblYesNo_Yes), getResources().getString(R.string.lblYesNo_NO));

		}
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.action_home).setVisible(false);
        menu.findItem(R.id.action_review_order).setVisible(false);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
        	// Only a new address saved from the order flow becomes the selection, with charges
        	// taken from the form's result; edits (155) and other modes just reload.
        	if(isOrderProcessFlow && requestCode == 154) {
				DeliveryAddressService daService = new DeliveryAddressService(this.getApplicationContext());
				// Charges are set on the returned object directly, so a missing or unknown id here
				// leaves selectedAddress null before those calls.
				selectedAddress = daService.getAddress(data.getIntExtra("deliveryAddressId", -1));
				selectedAddress.setRating(data.getFloatExtra("delCharges", 0));
				selectedAddress.setMargin( data.getFloatExtra("underValDelCharge", 0));
			}
        }
        // Reloads on every return, even a cancelled one; true stops an empty list from reopening
        // the form in a loop.
        loadAddressList(true);
    }

    @Override
    public void onOrderClearConfirmed(boolean clear){
        if(clear){
            // The delete starts only while the flag is still 1; it is reset to 0 on any answer, so
            // a later confirmation cannot repeat it.
            if (pendingMarketLaunch == 1) {
                new DeleteAddressTask(DeliveryAddressActivity.this, true).execute();
            }
        }
        pendingMarketLaunch = 0;
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// In the order flow the toolbar's up button returns RESULT_CANCELED so the caller knows no
		// address was chosen.
		if(isOrderProcessFlow && item.getItemId() == android.R.id.home){
			setResult(Activity.RESULT_CANCELED);
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onMenuEvent(String source, String event) {

	}
}
