package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.exception.ServiceException;
import app.util.AppUtil;
import app.util.LoadingDialog;
import app.util.ThemeColors;
import app.data.model.Dish;
import app.data.model.ProfileDetails;
import app.order.service.DeliveryAddressService;
import app.order.service.UserAccountService;
import app.config.AppSession;
import app.location.task.BaseTask;
import app.location.task.ErrorReportTask;
import app.util2.TextUtils2;
import com.google.android.gms.tasks.Task;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.model.TypeFilter;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.imenu4u.restaurant.lovinghut.R;

import java.util.List;

public class AddDeliveryAddressActivity extends BaseActivity implements MenuCallback {

    /**
     * Its selection sets addressType, which becomes the saved category and decides whether a
     * company name is required.
     */
    Spinner addressTitleSpinner;
    PlacesClient placesClient;
    String addressType;
    /**
     * Coordinates last returned by the map picker. They are handed back to it on the next pick and
     * stay null until a pick returns RESULT_OK.
     */
    LatLng latLng;
    /**
     * Null for a new address until the first save. For an edit it is loaded in onCreate. Both save
     * tasks read and fill this same instance.
     */
    Dish address;

    AutoCompleteTextView addressLine1;
    EditText cityInput;
    EditText stateInput;
    EditText pinInput;
    LoadingDialog loadingDialog;

    AdapterView.OnItemSelectedListener spinnerListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Position 0 is treated as a prompt, not a category. For example, position 0 gives "",
            // so the record is saved with an empty category and no company field is shown.
            addressType = position >0 ? (String)parent.getItemAtPosition(position):"";
            // The company field is shown only for OFFICE and hidden for every other type. At save
            // time its text is discarded unless the type is still OFFICE.
            if("OFFICE".equalsIgnoreCase(addressType)){
                ((EditText) findViewById(R.id.editTxtAddressCompany)).requestFocus();
                findViewById(R.id.editTxtAddressCompany).setVisibility(View.VISIBLE);
            }else{
                findViewById(R.id.editTxtAddressCompany).setVisibility(View.GONE);
            }
        }
        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    };

    /**
     * Applies a loaded address's category to the spinner after layout, once the adapter set at the
     * end of onCreate is in place.
     */
    ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // The listener stays registered until address is non-null. For a new address address stays
            // null, so this runs on every layout pass until a save creates one.
            if(  address!=null ) {
                if("OFFICE".equalsIgnoreCase(address.getCategory())){
                    // OFFICE is matched by the fixed index 2, so the listAddress array must keep
                    // the office entry at that position. Other categories are matched by their
                    // text.
                    addressTitleSpinner.setSelection(2);
                    ((EditText) findViewById(R.id.editTxtAddressCompany)).setText(address.getNotes());
                } else {
                    // The search starts at 1 to skip the prompt. It never breaks, so with
                    // duplicate labels the last match wins. If nothing matches, the selection
                    // stays unchanged.
                    for (int i = 1; i < addressTitleSpinner.getCount(); i++) {
                        if (String.valueOf(addressTitleSpinner.getItemAtPosition(i)).equalsIgnoreCase(address.getCategory())) {
                            addressTitleSpinner.setSelection(i);
                        }
                    }
                }
                addressTitleSpinner.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        }
    };

    TextWatcher addressWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
           // One request is sent per keystroke, with no delay or minimum length.
           searchPlaces(s.toString());
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addaddress_new);
      
        initToolbar();
        setupToolbar();

        // Initialize the SDK
      
        if (!Places.isInitialized()) {
            // Initialization happens once per process. The guard stops a later onCreate from
            // initializing again.
            Places.initialize(AddDeliveryAddressActivity.this, getResources().getString(R.string.google_api_key));
        }

// Create a new Places client instance
        placesClient = Places.createClient(this);

        addressLine1 = findViewById(R.id.editTxtAddressLine1);
        cityInput = findViewById(R.id.editTxtAddressCity);
        stateInput = findViewById(R.id.editTxtAddressState);
        pinInput = findViewById(R.id.editTxtAddressPIN);

        addressLine1.setTag(addressLine1.getText());
        addressLine1.addTextChangedListener(addressWatcher);

        ((Button)findViewById(R.id.btnSaveAddress)).setTextColor(ThemeColors.getColor2(getApplicationContext(), "APP_CUST_HEADER_TEXT_COLOR"));
        // A missing extra yields -1. Any id of 0 or less takes the new-address path, so it is
        // titled New Address and address stays null.
        int addressId = getIntent().getIntExtra("deliveryAddressId", -1);
        if (addressId > 0) {
            setToolbarTitle("Update Address");
            // populateFields reads address directly, so this load must come first.
            address = new DeliveryAddressService(AddDeliveryAddressActivity.this).getAddress(addressId);
            populateFields();
        } else {
            setToolbarTitle("New Address");
            // For a new address, the contact number is prefilled only when the current profile
            // exists and has a non-blank phone.
            ProfileDetails profile = new UserAccountService(this).getCurrentPerson();
            if (profile != null && !AppUtil.isBlank(profile.getPhone())) {
                ((EditText) findViewById(R.id.editTxtPersonContactNo)).setText(profile.getPhone());
            }
        }

        // The adapter is attached after populateFields. Selecting the stored category is left to
        // layoutListener, registered just below.
        AddressTypeAdapter adapter = new AddressTypeAdapter(AddDeliveryAddressActivity.this, getResources().getStringArray(R.array.listAddress));
        addressTitleSpinner = (Spinner)findViewById(R.id.spinnerAddressTitle);
        addressTitleSpinner.setAdapter(adapter);
        
        addressTitleSpinner.setOnItemSelectedListener(spinnerListener);
        ViewTreeObserver vto = addressTitleSpinner.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(layoutListener);
    }

    private void setupToolbar() {
        // Set the background image for the toolbar
        toolbar.setBackground(getDrawable(R.drawable.toolbar_background_img));
    }

    public void searchPlaces(String query) {
        AutocompleteSessionToken token = AutocompleteSessionToken.newInstance();

// Use the builder to create a FindAutocompletePredictionsRequest.
        FindAutocompletePredictionsRequest request = FindAutocompletePredictionsRequest.builder().setCountries("US", "USA")
                        .setTypeFilter(TypeFilter.ESTABLISHMENT)
                        .setTypeFilter(TypeFilter.ADDRESS)
                        .setSessionToken(token)
                        .setQuery(query)
                        .build();
        Task<FindAutocompletePredictionsResponse> placesTask = placesClient.findAutocompletePredictions(request);
        placesTask.addOnSuccessListener((FindAutocompletePredictionsResponse response) -> {
            // Each response replaces the previous adapter, so the dropdown shows only the latest
            // predictions.
            PlaceSuggestionAdapter adapter = new PlaceSuggestionAdapter(AddDeliveryAddressActivity.this, response.getAutocompletePredictions());
            addressLine1.setAdapter(adapter);
            AddressSuggestionClickListener clickListener = new AddressSuggestionClickListener(AddDeliveryAddressActivity.this);
            addressLine1.setOnItemClickListener(clickListener);
        });

        // Failures that are not ApiException are dropped without logging.
        placesTask.addOnFailureListener(exception -> {
            if (exception instanceof com.google.android.gms.common.api.ApiException) {
                com.google.android.gms.common.api.ApiException apiException = (com.google.android.gms.common.api.ApiException) exception;
                Log.e("TAG", "Place not found: " + apiException.getStatusCode());
            }
        });
    }

    /**
     * address must be non-null. The Dish fields carry the address parts: thumbnail is line 1, code is
     * city, unit is state, color is PIN, size is contact number, brand is alternate number.
     */
    public void populateFields(){
        ((EditText) findViewById(R.id.editTxtAddressTitle)).setText(address.getCategory());
        ((EditText) findViewById(R.id.editTxtDelInstructions)).setText(address.getCuisine());
        addressLine1.setText(address.getThumbnail());
        cityInput.setText(address.getCode());
        stateInput.setText(address.getUnit());
        pinInput.setText(address.getColor());
        ((EditText) findViewById(R.id.editTxtPersonContactNo)).setText(address.getSize());
        ((EditText) findViewById(R.id.editTxtAlternateMobNo)).setText(address.getBrand());
    }

    @Override
    public void onOrderClearConfirmed(boolean isConfirmed) {
        // The screen closes only when the dialog was opened by back or home (pendingMarketLaunch 1). Any
        // answer resets the flag to 0.
        if(isConfirmed && pendingMarketLaunch==1) {
            // RESULT_CANCELED tells the caller that nothing was saved.
            setResult(RESULT_CANCELED);
            finish();
        }
        pendingMarketLaunch = 0;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The request code is not checked; 155 is the only request this screen starts. Any other
        // result leaves the fields and latLng as they were.
        if (resultCode == RESULT_OK) {
            String addressState = intent.getStringExtra("addressState");
            String addressPin = intent.getStringExtra("addressPin");
            String addressCity = intent.getStringExtra("addressCity");
            String addressLine = intent.getStringExtra("addressLine");
            // Kept so the next map pick starts from this point.
            latLng = intent.getParcelableExtra("latlng");
            addressLine1.setText(AppUtil.isBlank(addressLine)?"":addressLine);
            cityInput.setText(AppUtil.isBlank(addressCity)?"":addressCity);
            stateInput.setText(AppUtil.isBlank(addressState)?"":addressState);
            pinInput.setText(AppUtil.isBlank(addressPin)?"":addressPin);
        }
    }

    @Override
    public void onBackPressed() {
        // pendingMarketLaunch 1 marks this dialog as the discard confirmation that onOrderClearConfirmed
        // acts on.
        pendingMarketLaunch = 1;
        AlertDialogBuilder dialog = new AlertDialogBuilder(this);
        dialog.show(AddDeliveryAddressActivity.this,  getResources().getString(R.string.msgBackPressWarn4NewAddress), "Yes", "No");
    }

    /**
     * Passes the last picked coordinates, which are null on the first pick. The reply arrives in
     * onActivityResult.
     */
    public void onClickOfPickAddressfromMap(View view) {
        Intent intent = new Intent(this, PickAddressFrmMapActivity.class);
        intent.putExtra("latlng", latLng);
        startActivityForResult(intent, 155);
    }

    /**
     * Checks run in order and stop at the first failure with a toast: required fields, primary
     * phone format, company name for OFFICE, then the alternate phone if one is given. address is
     * changed only after all checks pass, and then CreateAddressTask starts.
     */
    public void onClickOfSaveAddressBtn(View view) {
        AppUtil.hideKeyboard(AddDeliveryAddressActivity.this);
        String addressTitle = ((EditText) findViewById(R.id.editTxtAddressTitle)).getText().toString().trim();
        String delInstruction = ((EditText) findViewById(R.id.editTxtDelInstructions)).getText().toString().trim();
        String addressLine = addressLine1.getText().toString().trim();
        String city = cityInput.getText().toString().trim();
        String state = stateInput.getText().toString().trim();
        String pin = pinInput.getText().toString().trim();
        String personContactNo = ((EditText) findViewById(R.id.editTxtPersonContactNo)).getText().toString().trim();
        String alternateMobNo = ((EditText) findViewById(R.id.editTxtAlternateMobNo)).getText().toString().trim();

        // Title, delivery instructions and the alternate number are optional. Everything is
        // checked after trimming, so input made only of spaces counts as blank.
        if(AppUtil.isBlank(addressLine) || AppUtil.isBlank(city)  || AppUtil.isBlank(state)
            || AppUtil.isBlank(pin) || AppUtil.isBlank(personContactNo)
        ){
            Toast.makeText(AddDeliveryAddressActivity.this, getResources().getString(R.string.requiredFieldValidationString), Toast.LENGTH_LONG).show();
            return;
        }

        // Any non-blank message from validateMobile is treated as a rejection and shown as it is.
        String msg = AppUtil.validateMobile(personContactNo);
        if (!AppUtil.isBlank(msg)) {
            Toast.makeText(AddDeliveryAddressActivity.this, msg, Toast.LENGTH_LONG).show();
            return;
        }

        String companyName = ((EditText) findViewById(R.id.editTxtAddressCompany)).getText().toString().trim();
        if("OFFICE".equalsIgnoreCase(addressType) && TextUtils2.isEmpty(companyName)){
            ((EditText) findViewById(R.id.editTxtAddressCompany)).requestFocus();
            Toast.makeText(getApplication(), getResources().getString(R.string.requiredFieldValidationString), Toast.LENGTH_LONG).show();
            return;
        }

        // Reset so that a blank alternate number skips validation rather than reusing the earlier
        // message.
        msg= null;
        if(!AppUtil.isBlank(alternateMobNo)){
            msg = AppUtil.validateMobile(alternateMobNo);
        }
        if(!AppUtil.isBlank(msg)){
            Toast.makeText(AddDeliveryAddressActivity.this, "Please enter correct alternate mobile number", Toast.LENGTH_LONG).show();
            return;
        }

        // Text left in the hidden company field is dropped for types other than OFFICE.
        companyName = "OFFICE".equalsIgnoreCase(addressType)?companyName:"";

        // An edit reuses the loaded record, so its servings id carries through to the save. A new
        // address starts from a fresh Dish.
        if(address==null) {   
            address = new Dish();
        }
        address.setWeight(0.00d);
        address.setThumbnail(addressLine);
        address.setCode(city);
        address.setUnit(state);
        address.setColor(pin);
        // sortOrder holds the session's person id and rank holds the restaurant id.
        address.setSortOrder(AppSession.getInstance(this).getPersonId());
        address.setCategory(addressTitle);
        address.setCuisine(delInstruction);
        address.setSummary("");
        address.setTags("");
        // Both numbers are normalized before storing. The alternate number may be blank.
        address.setSize(AppUtil.normalizePhoneNumber(personContactNo));
        address.setBrand(AppUtil.normalizePhoneNumber(alternateMobNo));
        address.setAllergens("N");
        address.setRank(AppSession.getInstance(this).getRestaurantId());
        address.setNotes(TextUtils2.isEmpty(companyName)?"":companyName);
        // This second setCategory replaces the title set above. The stored category is therefore
        // the spinner type, or "" when the prompt entry is selected.
        address.setCategory(TextUtils2.isEmpty(addressType)?"":addressType);
        address.setOrigin("E");

        // true asks the task to show its loading indicator.
        new CreateAddressTask(AddDeliveryAddressActivity.this, true).execute();
    }

    /**
     * First step: runs checkDeliveryEligibility on address and keeps any non-blank result as the
     * reason it cannot be delivered to. Only a blank result goes on to SaveAddressTask.
     */
    public class CreateAddressTask extends BaseTask {

        String errorMessage = null;
        public CreateAddressTask(Activity activity, boolean showLoading) {
            super(activity, showLoading);
            address.getWeight();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // pendingMarketLaunch is reset to 0, so answering the error dialog cannot trigger the
            // close in onOrderClearConfirmed. The failure is also sent through ErrorReportTask
            // along with the address.
            if (!AppUtil.isBlank(errorMessage)) {
                pendingMarketLaunch = 0;
                new AlertDialogBuilder(AddDeliveryAddressActivity.this).show(AddDeliveryAddressActivity.this, errorMessage, "OK", null);
                new ErrorReportTask(activity, address, errorMessage).execute();
            } else {
                // A servings id of 0 or less counts as creating. For example, an edit loaded with
                // servings 42 passes false, which gives the "updated" wording.
                new SaveAddressTask(AddDeliveryAddressActivity.this, true, address.getServings()<=0).execute();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {

            DeliveryAddressService srv = new DeliveryAddressService(appContext);
            errorMessage = srv.checkDeliveryEligibility(address, false);
            return null;
        }
    }
   
    /**
     * Second step: stores address through DeliveryAddressService. On success it returns the
     * results to the caller and finishes the screen; otherwise it shows a toast and the screen
     * stays open.
     */
    public class SaveAddressTask extends BaseTask {

        String errorMessage = null;
        boolean saved;
        /**
         * Used only to choose between the created and updated wording.
         */
        boolean creating = false;

        public SaveAddressTask(Activity activity, boolean showLoading, boolean creating) {
            super(activity, showLoading);
            this.creating = creating;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (saved) {
                Toast.makeText(AddDeliveryAddressActivity.this, creating ? "Delivery address created successfully" : "Delivery address updated successfully", Toast.LENGTH_LONG).show();
                Intent intent = new Intent();
                // The caller receives the id plus the charge values on address after the save, under
                // these extra names.
                intent.putExtra("deliveryAddressId", address.getServings());
                intent.putExtra("delCharges", address.getRating());
                intent.putExtra("underValDelCharge", address.getMargin());
                setResult(RESULT_OK, intent);
                finish();
            } else {
                // A ServiceException message takes priority. If saveAddress returned false with no
                // exception, a generic message is shown, such as "Delivery address could not be
                // updated." for an edit.
                String msg = !AppUtil.isBlank(errorMessage) ? errorMessage : (creating ? "Delivery address could not be created." : "Delivery address could not be updated.");
                Toast.makeText(AddDeliveryAddressActivity.this, msg, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                DeliveryAddressService personService = new DeliveryAddressService(activity);
                // saved stays false when an exception is thrown, so onPostExecute takes the
                // failure branch.
                saved = personService.saveAddress(address);
            } catch (ServiceException e) {
                errorMessage = e.getMessage();
            }
            return null;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Both items must exist in the inflated menu; they are hidden on this screen.
        MenuItem item = menu.findItem(R.id.action_home);
        item.setVisible(false);
        MenuItem item2 = menu.findItem(R.id.action_review_order);
        item2.setVisible(false);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar up arrow sets the same flag and shows the same confirmation as
        // onBackPressed.
        if (android.R.id.home == id) {
            pendingMarketLaunch = 1;
            AlertDialogBuilder dialog = new AlertDialogBuilder(this);
            dialog.show(AddDeliveryAddressActivity.this,  getResources().getString(R.string.msgBackPressWarn4NewAddress), "Yes", "No");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Lists the predictions from one Places response. Its filter does no matching of its own and
     * passes the whole list through, since the query was already made on the server.
     */
    public class PlaceSuggestionAdapter extends BaseAdapter implements Filterable {

        List<AutocompletePrediction> predictions;
        LayoutInflater inflater;

        public PlaceSuggestionAdapter(Context context, List<AutocompletePrediction> predictions) {
            this.predictions = predictions;
            if (context != null) {
                inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
            }
        }

        @Override
        public int getCount() {
            // predictions must be non-null here. The result equals predictions.size().
            return predictions.size() > 0 ? predictions.size() : 0;
        }

        @Override
        public Filter getFilter() {
            Filter filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults results = new FilterResults();
                    // A null constraint leaves the count at 0, so publishResults invalidates the
                    // list.
                    if (constraint != null) {
                        results.values = PlaceSuggestionAdapter.this.predictions;
                        results.count = predictions.size();
                    }
                    return results;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    if (results != null && results.count > 0) {
                        notifyDataSetChanged();
                    } else {
                        notifyDataSetInvalidated();
                    }
                }
            };
            return filter;
        }

        @Override
        public Object getItem(int position) {
            return predictions != null
                    ? predictions.get(position)
                    : null;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            SuggestionViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.spinner_dropdown_layout, parent, false);
                holder = new SuggestionViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (SuggestionViewHolder) convertView.getTag();
            }
            AutocompletePrediction prediction = predictions.get(position);
            // Passing null to getFullText returns the plain text with no match highlighting.
            String description = prediction.getFullText(null).toString();
            holder.text.setText(description);
            return convertView;
        }

        private class SuggestionViewHolder {
            public SuggestionViewHolder(View view) {
                text = (TextView) view.findViewById(R.id.tvFilterText);
            }

            TextView text;
        }
    }

    /**
     * Shows each address type label with an icon chosen by its text.
     */
    public class AddressTypeAdapter extends BaseAdapter {

        String[] items;
        LayoutInflater inflater;

        public AddressTypeAdapter(Context context, String[] items) {
            this.items = items;
            inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return items != null ? items.length : 0;
        }

        @Override
        public Object getItem(int position) {
            return items != null
                    ? items[position]
                    : position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            TypeViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.del_address_spinner_row, parent, false);
                holder = new TypeViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (TypeViewHolder) convertView.getTag();
            }
            holder.label.setText(items[position]);
            // Only HOME, OFFICE and OTHER set an icon, compared ignoring case. Any other label,
            // including the prompt, keeps whatever icon the layout or recycled view already had.
            if (items[position].equalsIgnoreCase( "HOME")) {
                holder.icon.setImageDrawable(getResources().getDrawable(R.drawable.home_btn_selector));
            } else if (items[position].equalsIgnoreCase( "OFFICE")) {
                holder.icon.setImageResource( R.drawable.ic_office_gray);
            } else if (items[position].equalsIgnoreCase( "OTHER")) {
                holder.icon.setImageResource( R.drawable.ic_other_gray);
            }
            return convertView;
        }

        private class TypeViewHolder {
            TextView label;
            ImageView icon;

            public TypeViewHolder(View view) {
                label = (TextView) view.findViewById(R.id.tvDelTitle);
                icon = (ImageView) view.findViewById(R.id.imgviewIcon);
            }
        }
    }

    /**
     * Both MenuCallback methods are empty, so menu events do nothing on this screen.
     */
    @Override
    public void onMenuEvent(String action, String id) {
        
    }

    @Override
    public void onMenuSelected(int menuId, int itemId, int resultCode) {
        
    }
}
