/*
 * Shows a form for creating or editing a delivery address. The form is prefilled from a stored
 * address, from map-pick arguments or from the user's profile, and Google Places suggestions
 * appear as the first address line is typed. On save, the fields are validated and copied into the
 * shared address object, and then SubmitAddressTask checks delivery eligibility in the background.
 * With no problem message it chains into SaveAddressTask, which saves the address and reports it
 * through the host activity's AddressSelectionListener; a message instead leads to a carry-out
 * confirmation or a plain alert with an error report. onCreateView must run before
 * onActivityCreated, because the latter looks up every field in rootView.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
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

import androidx.fragment.app.Fragment;

import app.data.model.Dish;
import app.data.model.OfferDetail;
import app.data.model.PaymentDetails;
import app.data.model.ProfileDetails;
import app.db.DatabaseHolder;
import app.location.task.BaseTask;
import app.location.task.ErrorReportTask;
import app.order.service.CategoryAvailability;
import app.order.service.DeliveryAddressService;
import app.order.service.LocationPrefs;
import app.order.service.OrderItemService;
import app.order.service.OrderService;
import app.order.service.RestaurantSync;
import app.order.service.UserAccountService;
import app.util.AppUtil;
import app.util.LoadingDialog;
import app.util.TimeUtils;
import app.util2.TextUtils2;
import app.config.AppSession;
import app.exception.ServiceException;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.model.TypeFilter;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.imenu4u.restaurant.lovinghut.R;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Of the MenuCallback overrides, only onOrderClearConfirmed does anything.
 */
public class AddAddressFragment extends Fragment implements MenuCallback {

	AutoCompleteTextView addressLine1Field;
	EditText cityField;
	EditText stateField;
	EditText pinField;
	/**
	 * The address being edited. It is null for a new address until saveAddress creates one, and it
	 * is shared with both background tasks, which read and save it.
	 */
	Dish address;
	/**
	 * Title chosen in the spinner, or empty when position 0 is selected. saveAddress reads this
	 * field, not its local variable of the same name, for the OFFICE checks.
	 */
	String addressTitle;
	PlacesClient placesClient;
	View rootView;
	LoadingDialog loadingTask;
	AddressSelectionListener listener;
	Spinner addressTitleSpinner;
	/**
	 * Set when the session's last delivery address carries the LOCATIONS note. saveAddress then
	 * keeps the notes and origin already on the address, and the category comes from the title
	 * text field.
	 */
	boolean fromSavedLocation;
	/**
	 * Reset to 0 whenever the eligibility check produces a message.
	 */
	protected int deliveryStatus;
	/**
	 * The current order, loaded by SubmitAddressTask before a problem message is shown.
	 * onOrderClearConfirmed reads it, so that load must happen first.
	 */
	PaymentDetails currentOrder;
	/**
	 * Sent to the map picker as the latlng extra; this class only reads it.
	 */
	LatLng selectedLatLng;

	AdapterView.OnItemSelectedListener titleSelectedListener = new AdapterView.OnItemSelectedListener(){

		public void onItemSelected(AdapterView<?> adapter, View view, int position, long id){
			// Position 0 counts as no choice, so it yields an empty title.
			addressTitle = (position > 0) ? (String)adapter.getItemAtPosition(position) : "";
			// Choosing OFFICE reveals and focuses the company field, and any other title hides it.
			// saveAddress later drops the company text unless the title is OFFICE.
			if("OFFICE".equalsIgnoreCase(addressTitle)){
				((EditText)rootView.findViewById(R.id.editTxtAddressCompany)).requestFocus();
				rootView.findViewById(R.id.editTxtAddressCompany).setVisibility(View.VISIBLE);
			}else {
				rootView.findViewById(R.id.editTxtAddressCompany).setVisibility(View.GONE);
			}
		}

		public void onNothingSelected(AdapterView<?> adapter){

		}
	};

	/**
	 * Runs after layout, once the spinner has its adapter, to select the stored address's
	 * category. It unregisters itself after the first pass that has a non-null address, so later
	 * layouts do not override the user's choice. With no address it stays registered and returns
	 * on every layout.
	 */
	ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener(){
		public void onGlobalLayout(){
			if(address != null){
				if("OFFICE".equalsIgnoreCase(address.getCategory())){
					// For OFFICE it selects position 2 directly instead of searching, and refills
					// the company field from the stored notes.
					addressTitleSpinner.setSelection(2);
					((EditText)rootView.findViewById(R.id.editTxtAddressCompany)).setText(address.getNotes());
				} else {
					// Starts at 1 to skip the empty first entry. The match ignores case, and if
					// several entries match, the last one wins.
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


	/**
	 * Wires every view after onCreateView has inflated rootView: the Places client, field lookups,
	 * edit-mode prefill, the title spinner, phone formatting, button handlers and the enabled
	 * state of the inputs. populateFields and fillFromArguments need the field references assigned
	 * first. fillFromArguments runs after populateFields, so map-picked values replace stored
	 * ones.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle args = getArguments();

		// A missing bundle or a true pickFromMap flag means the address fields are filled from the
		// arguments.
		boolean userBackFromGoogleMap = (args == null || args.getBoolean("pickFromMap"));

		// Places is initialized once per process with the key from resources; later calls only
		// create a client.
		if(!Places.isInitialized()){
			Places.initialize(getContext(), getResources().getString(R.string.google_api_key));
		}
		placesClient = Places.createClient(getContext());

		addressLine1Field = rootView.findViewById(R.id.editTxtAddressLine1);
		cityField = rootView.findViewById(R.id.editTxtAddressCity);
		stateField = rootView.findViewById(R.id.editTxtAddressState);
		pinField = rootView.findViewById(R.id.editTxtAddressPIN);

		addressLine1Field.setTag(addressLine1Field.getText());
		// From here on every text change fires a Places autocomplete search, including the setText
		// calls made by populateFields and fillFromArguments.
		addressLine1Field.addTextChangedListener(addressTextWatcher);
		TextView tvTitle = (TextView)rootView.findViewById(R.id.txtViewTiTle);


		String[] arrAllAddress = getResources().getStringArray(R.array.listAddress);
		String[] addressArr = arrAllAddress;
		// A positive id means edit mode, where the stored address is loaded and shown; -1 (absent)
		// or 0 leaves the form empty.
		int deliveryAddressId = args.getInt("deliveryAddressId", -1);
		if(deliveryAddressId > 0){
			Button btnBack = (Button)rootView.findViewById(R.id.btnBack);
			if("Y".equalsIgnoreCase(AppSession.getInstance(getActivity()).getHideBackFlag()))
				btnBack.setVisibility(View.GONE);
			else 
				btnBack.setVisibility(View.VISIBLE);

			address = new DeliveryAddressService(getActivity()).getAddress(deliveryAddressId);
			// An address tagged LOCATIONS is reworked. If the current order's flags name another
			// stored address with a different servings value, that address's servings, quantity
			// and cuisine are copied in; otherwise servings and quantity become 0. Either way the
			// notes are cleared and the origin becomes D.
			if("LOCATIONS".equalsIgnoreCase(address.getNotes())){
				PaymentDetails paymentDetails = new OrderService(getActivity()).findOrder(AppSession.getInstance(getActivity()).getCurrentOrderId(), null, -1, false, 0);
				// The order's getFlags value is used as an address id; 0 or less means there is
				// none to look up.
				Dish locationAddress = paymentDetails.getFlags() > 0
						? new DeliveryAddressService(getActivity()).getAddress(paymentDetails.getFlags()) : null;
				if(locationAddress != null && address.getServings() != locationAddress.getServings()){
					address.setServings(locationAddress.getServings());
					address.setQuantity(locationAddress.getQuantity());
					address.setNotes("");
					address.setOrigin("D");
					address.setCuisine(locationAddress.getCuisine());
				}else {
					address.setServings(0);
					address.setQuantity(0);
					address.setNotes("");
					address.setOrigin("D");
				}
			}
			populateFields();
		}
		
		// Looks up the session's delivery address through the category table. When that address
		// carries the LOCATIONS note, the spinner is limited to its own category and
		// fromSavedLocation is set.
		Dish lastDeliveryAddress = DatabaseHolder.getInstance(getActivity()).getCategoryTable()
				.getAddress(AppSession.getInstance(getActivity()).getDeliveryAddressId());

		if(lastDeliveryAddress != null && "LOCATIONS".equalsIgnoreCase(lastDeliveryAddress.getNotes())){
			fromSavedLocation = true;
			addressArr = new String[1];
			addressArr[0] = lastDeliveryAddress.getCategory();
		}

		AddressTitleAdapter addrTitleAdapter = new AddressTitleAdapter(getActivity(), addressArr );
		addressTitleSpinner = (Spinner)rootView.findViewById(R.id.spinnerAddressTitle);
		addressTitleSpinner.setAdapter(addrTitleAdapter);
		addressTitleSpinner.setOnItemSelectedListener(titleSelectedListener);
		addressTitleSpinner.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
		
		AppUtil.setUserData(getActivity());
		
		ProfileDetails userProfile = new UserAccountService(getContext()).getCurrentPerson();

		// A profile phone is copied into the contact field and formatted once in NANP style.
		// Without one, a US formatting watcher formats the number as the user types.
		if(userProfile != null && !AppUtil.isBlank(userProfile.getPhone())){
			((EditText)rootView.findViewById(R.id.editTxtPersonContactNo)).setText(userProfile.getPhone());
			android.telephony.PhoneNumberUtils.formatNanpNumber(((EditText)rootView.findViewById(R.id.editTxtPersonContactNo)).getEditableText());
		}else {
			((EditText)rootView.findViewById(R.id.editTxtPersonContactNo)).addTextChangedListener(
					new android.telephony.PhoneNumberFormattingTextWatcher(Locale.US.getCountry()));
		}

		Button btnSave = (Button)rootView.findViewById(R.id.btnSaveAddress);
		btnSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				saveAddress();
			}
		});

		Button btnSaveMap = (Button)rootView.findViewById(R.id.btnSaveAddressMap);
		btnSaveMap.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Starts the map picker for a result with code 155 on the activity rather than the
				// fragment, so the activity receives the result.
				Intent intent = new Intent(getActivity(), PickAddressFrmMapActivity.class);
				intent.putExtra("latlng", selectedLatLng);
				getActivity().startActivityForResult(intent, 155);
			}
		});

		Button btnBack = (Button)rootView.findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				hideKeyboard();

				List<Dish> addresses = new DeliveryAddressService(getActivity()).getAddressesForRestaurant
						(AppSession.getInstance(getActivity()).getRestaurantId());
				// Back returns to the address list through the listener with locationId -1 when
				// the restaurant has saved addresses; with none, the activity is closed.
				if(addresses != null && addresses.size() > 0)
					listener.onAddressSelected(-1, 0f, 0f, 0);
				else 
					getActivity().finish();
			}
		});

		if(userBackFromGoogleMap)
			fillFromArguments();

		// A session address id of 0 means there is no current address. A LOCATIONS address locks
		// the inputs; any other case unlocks them.
		Dish currentLocation = 0 == AppSession.getInstance(getActivity()).getDeliveryAddressId() ? null :
				new DeliveryAddressService(getActivity()).getAddress(AppSession.getInstance(getActivity()).getDeliveryAddressId());

		if(currentLocation != null &&  "LOCATIONS".equalsIgnoreCase(currentLocation.getNotes())){
			disableFields();
		}else {
			enableFields();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host activity must implement AddressSelectionListener; otherwise attaching fails
			// with a ClassCastException naming the activity.
			listener = (AddressSelectionListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement Listener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so no container layout params are applied to the root view.
		rootView = inflater.inflate(R.layout.fragment_add_new_address_new, null);
		return rootView;
	}

	/**
	 * Locks the title spinner, the address line, city, state, PIN and contact inputs. The title
	 * text, delivery instructions and company fields stay editable.
	 */
	private void disableFields(){

		((Spinner)rootView.findViewById(R.id.spinnerAddressTitle)).setEnabled(false);
		addressLine1Field.setEnabled(false);
		cityField.setEnabled(false);
		stateField.setEnabled(false);
		pinField.setEnabled(false);
		((EditText)rootView.findViewById(R.id.editTxtPersonContactNo)).setEnabled(false);

	}

	private void enableFields(){

		((Spinner)rootView.findViewById(R.id.spinnerAddressTitle)).setEnabled(true);
		addressLine1Field.setEnabled(true);
		cityField.setEnabled(true);
		stateField.setEnabled(true);
		pinField.setEnabled(true);
		((EditText)rootView.findViewById(R.id.editTxtPersonContactNo)).setEnabled(true);

	}

	public void populateFields(){

		if("Y".equalsIgnoreCase(AppSession.getInstance(getActivity()).getHideBackFlag()))
			rootView.findViewById(R.id.editTxtAddressTitle).setVisibility(View.GONE);
		((EditText)rootView.findViewById(R.id.editTxtAddressTitle)).setText(address.getCategory());
		((EditText)rootView.findViewById(R.id.editTxtDelInstructions)).setText(address.getCuisine());
		addressLine1Field.setText(address.getThumbnail());
		cityField.setText(address.getCode());
		stateField.setText(address.getUnit());
		pinField.setText(address.getColor());
		((EditText)rootView.findViewById(R.id.editTxtPersonContactNo)).setText(address.getSize());
		// Reformats the contact number in place on the field's editable text.
		android.telephony.PhoneNumberUtils.formatNanpNumber(((EditText)rootView.findViewById(R.id.editTxtPersonContactNo)).getEditableText());
	}

	/**
	 * Returns early with a toast on the first failed check: a blank address field or contact
	 * number, a non-blank message from validateMobile, or an OFFICE title without a company. Only
	 * when all checks pass are the fields copied into address and SubmitAddressTask started.
	 */
	public void saveAddress(){

		hideKeyboard();
		// This local title comes from the title text field and shadows the spinner-backed field;
		// the code below uses each in different places.
		String addressTitle = ((EditText)rootView.findViewById(R.id.editTxtAddressTitle)).getText().toString().trim();
		String deliveryNote = ((EditText)rootView.findViewById(R.id.editTxtDelInstructions)).getText().toString().trim();
		String addressLine1 = addressLine1Field.getText().toString().trim();
		String city = cityField.getText().toString().trim();
		String state = stateField.getText().toString().trim();
		String pin = pinField.getText().toString().trim();
		final String contactNo = ((EditText)rootView.findViewById(R.id.editTxtPersonContactNo)).getText().toString().trim();
		
		if(AppUtil.isBlank(addressLine1) || AppUtil.isBlank(city) || AppUtil.isBlank(state) || AppUtil.isBlank(pin) || 
				AppUtil.isBlank(contactNo)){
			Toast.makeText(getActivity(), getResources().getString(R.string.requiredFieldValidationString), Toast.LENGTH_LONG).show();
			return;
		}

		String validationMsg = AppUtil.validateMobile(contactNo);

		if(!AppUtil.isBlank(validationMsg)){
			Toast.makeText(getActivity(), validationMsg, Toast.LENGTH_LONG).show();
			return;
		}

		String company = ((EditText)rootView.findViewById(R.id.editTxtAddressCompany)).getText().toString().trim();

		if("OFFICE".equalsIgnoreCase(this.addressTitle) && TextUtils2.isEmpty(company)){
			((EditText)rootView.findViewById(R.id.editTxtAddressCompany)).requestFocus();
			Toast.makeText(getActivity(), getResources().getString(R.string.requiredFieldValidationString), Toast.LENGTH_LONG).show();
			return;
		}

		// The company is kept only for OFFICE, so text left in the hidden field after switching
		// away from OFFICE is discarded.
		company = "OFFICE".equalsIgnoreCase(this.addressTitle) ? company : "";

		// An edited address is reused, so any field not set below keeps its stored value.
		if(address == null){
			address = new Dish();
		}
		// Weight is zeroed; SaveAddressTask later passes it to the listener as the tip argument.
		address.setWeight(0);
		address.setThumbnail(addressLine1);
		address.setCode(city);
		address.setUnit(state);
		address.setColor(pin);
		address.setSortOrder(AppSession.getInstance(getActivity()).getPersonId());
		address.setCategory(addressTitle);
		address.setCuisine(deliveryNote);
		address.setSummary("");
		address.setTags("");
		// The contact number is stored through AppUtil.normalizePhoneNumber, and the brand gets
		// that method's result for null.
		address.setSize(AppUtil.normalizePhoneNumber(contactNo));
		address.setBrand(AppUtil.normalizePhoneNumber(null));
		address.setAllergens("N");
		address.setRank(AppSession.getInstance(getActivity()).getRestaurantId());

		// For a saved-location address the existing notes and origin are kept and the category
		// stays the title text. Otherwise the notes get the company, the category gets the spinner
		// title (empty if none), and the origin becomes E.
		if(!fromSavedLocation){
			address.setNotes(TextUtils2.isEmpty(company) ? "" : company);
			addressTitle = TextUtils2.isEmpty(this.addressTitle) ? "" : this.addressTitle;
			address.setCategory(addressTitle);
			address.setOrigin("E");
		}

		StringBuilder fullAddrBuilder = new StringBuilder();
		fullAddrBuilder.append(address.getThumbnail()).append("\n");
		if(!AppUtil.isBlank(address.getCode())){
			fullAddrBuilder.append(address.getCode()).append(",");
		}

		if(!AppUtil.isBlank(address.getUnit())){
			fullAddrBuilder.append(address.getUnit()).append(",");
		}

		if(!AppUtil.isBlank(address.getColor())){
			fullAddrBuilder.append(address.getColor());
		}

		SubmitAddressTask task = new SubmitAddressTask(getActivity(), true, fullAddrBuilder.toString());
		task.execute();
	}

	/**
	 * Requests US predictions for the typed text, with a fresh session token on each call. On
	 * success it replaces the address-line adapter and click listener with ones built from the new
	 * predictions. Failures are only logged, with the status code when the error is an
	 * ApiException.
	 */
	public void searchPlaces(String s){
		AutocompleteSessionToken token = AutocompleteSessionToken.newInstance();
		FindAutocompletePredictionsRequest request = FindAutocompletePredictionsRequest.builder()
				.setCountries("US", "USA")
				.setTypeFilter(TypeFilter.ESTABLISHMENT)
				.setTypeFilter(TypeFilter.ADDRESS)
				.setSessionToken(token)
				.setQuery(s)
				.build();

		Task<FindAutocompletePredictionsResponse> task = placesClient.findAutocompletePredictions(request);

		task.addOnSuccessListener(response -> {

			PlacesSuggestionAdapter autoCompleteAdapter = new PlacesSuggestionAdapter(getContext(), response.getAutocompletePredictions());

			addressLine1Field.setAdapter(autoCompleteAdapter);
			addressLine1Field.setOnItemClickListener(new PlaceClickListener(this));
		});
		task.addOnFailureListener(exception -> {
			if (exception instanceof com.google.android.gms.common.api.ApiException) {
				com.google.android.gms.common.api.ApiException apiException = (com.google.android.gms.common.api.ApiException) exception;
				Log.e("TAG", "Place not found: " + apiException.getStatusCode());
			}
		});
	}

	public void hideKeyboard(){
		// The soft keyboard is hidden only when the activity has a focused view, because that
		// view's window token is needed.
		if(getActivity().getCurrentFocus() != null){
			InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
					getActivity().INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);  
		}
	}

	/**
	 * Every keystroke starts a new Places request, and the adapter from the latest response to
	 * arrive is the one shown.
	 */
	TextWatcher addressTextWatcher = new TextWatcher() {

		public void onTextChanged(CharSequence s, int start, int before, int count) {
			searchPlaces(s.toString());
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int before) {

		}

		public void afterTextChanged(Editable s) {

		}
	};

	/**
	 * Serves a fixed list of predictions to the AutoCompleteTextView. Its filter does not narrow
	 * the list but returns every prediction for any non-null constraint, so the dropdown shows
	 * whatever the last search returned.
	 */
	public class PlacesSuggestionAdapter extends BaseAdapter implements Filterable{

		List<AutocompletePrediction> predictions;
		LayoutInflater inflater;

		public PlacesSuggestionAdapter(Context context, List<AutocompletePrediction> predictions){
			this.predictions = predictions;
			// A null context, as when the fragment is detached by the time the response arrives,
			// leaves inflater null.
			if(context != null)
				inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount(){
			return predictions.size() > 0 ? predictions.size() : 0;
		}

		@Override
		public Filter getFilter() {
			Filter myFilter = new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					final FilterResults filterResults = new FilterResults();
					// A null constraint yields zero results, which publishResults treats as
					// invalidated data.
					if (constraint != null) {
						List<AutocompletePrediction> mSuggestions = predictions;
						filterResults.values = mSuggestions;
						filterResults.count = mSuggestions.size();
					}
					return filterResults;
				}

				@Override
				protected void publishResults(CharSequence contraint,
						FilterResults results) {
					if (results != null && results.count > 0) {
						notifyDataSetChanged();
					} else {
						notifyDataSetInvalidated();
					}
				}
			};
			return myFilter;
		}

		public Object getItem(int position){
			return predictions != null ? predictions.get(position) : null;
		}

		public long getItemId(int position){
			return 0;
		}

		public View getView(int position, View view, ViewGroup parent){
			SuggestionViewHolder holder = null;
			if(view == null){
				view = inflater.inflate(R.layout.spinner_dropdown_layout, parent, false);
				holder = new SuggestionViewHolder(view);
				view.setTag(holder);
			}else{
				holder = (SuggestionViewHolder) view.getTag();
			}
			// Shows the full prediction text; passing null applies no highlight style.
			String text = predictions.get(position).getFullText(null).toString();
			holder.suggestionText.setText(text);
			return view;
		}

		private class SuggestionViewHolder {
			TextView suggestionText;

			public SuggestionViewHolder(View v){
				suggestionText = v.findViewById(R.id.tvFilterText);
			}
		}
	}

	/**
	 * Backs the title spinner with the given strings and picks an icon by title, ignoring case,
	 * for HOME, OFFICE or OTHER. Other titles leave the row's icon as it was.
	 */
	public class AddressTitleAdapter extends BaseAdapter{

		String[] titles;
		LayoutInflater inflater;

		public AddressTitleAdapter(Context context, String[] titles){
			this.titles = titles;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount(){
			return titles != null ? titles.length : 0;
		}

		public Object getItem(int position){
			// With a null array, getItem returns the position itself.
			return titles != null ? titles[position] : position;
		}

		public long getItemId(int position){
			return position;
		}

		public View getView(int position, View view, ViewGroup parent){
			TitleViewHolder holder = null;
			if(view == null){
				view = inflater.inflate(R.layout.del_address_spinner_row, parent, false);
				holder = new TitleViewHolder(view);
				view.setTag(holder);
			}else{
				holder = (TitleViewHolder) view.getTag();
			}
			holder.titleText.setText(titles[position]);

			if(titles[position].equalsIgnoreCase("HOME")){
				holder.titleIcon.setImageDrawable(getResources().getDrawable(R.drawable.home_btn_selector));
			}else if(titles[position].equalsIgnoreCase("OFFICE")){
				holder.titleIcon.setImageResource(R.drawable.ic_office_gray);
			}else if(titles[position].equalsIgnoreCase("OTHER")){
				holder.titleIcon.setImageResource(R.drawable.ic_other_gray);
			}

			return view;
		}

		private class TitleViewHolder {
			TextView titleText;
			ImageView titleIcon;

			public TitleViewHolder(View v){
				titleText = v.findViewById(R.id.tvDelTitle);
				titleIcon = v.findViewById(R.id.imgviewIcon);
			}
		}
	}

	/**
	 * Callback to the host activity. The back button passes -1 as locationId, and SaveAddressTask
	 * passes the saved address's servings, rating, margin and weight.
	 */
	public interface AddressSelectionListener{
		public void onAddressSelected(int locationId, float deliveryFee, float tax, double tip);
	}

	@Override
	public void onMenuSelected(int menu1, int menu2, int menu3) {

	}

	@Override
	public void onMenuEvent(String status, String message) {

	}

	/**
	 * Saves address through DeliveryAddressService in doInBackground. On success it toasts and
	 * hands the saved values to the listener. On failure a ServiceException's message becomes the
	 * toast text; without one, a generic create or update failure message is used, depending on
	 * isNewAddress.
	 */
	public class SaveAddressTask extends BaseTask{

		boolean saved;
		String errorMessage = null;
		boolean isNewAddress = false;

		public SaveAddressTask(Activity activity, boolean blockUI, boolean isNewAddress) {
			super(activity, blockUI);
			this.isNewAddress = isNewAddress;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(saved){
				Toast.makeText(getActivity(), isNewAddress ? "Delivery address created successfully" : "Delivery address updated successfully", 
						Toast.LENGTH_LONG).show();
				listener.onAddressSelected(address.getServings(), address.getRating(), address.getMargin(), address.getWeight());
			}else{
				if(!AppUtil.isBlank(errorMessage))
					errorMessage = errorMessage;
				else 
					errorMessage = isNewAddress ? "Delivery address could not be created." : "Delivery address could not be updated.";

				Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
			}	
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try{
				saved = new DeliveryAddressService(activity).saveAddress(address);
			}catch(ServiceException e){
				errorMessage = e.getMessage();
			}
			return null;
		}
	}

	/**
	 * Checks in doInBackground whether the address can be served, and decides in onPostExecute
	 * between saving it and explaining why not. A non-blank message always blocks the save.
	 */
	public class SubmitAddressTask extends BaseTask{

		String message = null;
		boolean eligible = false;
		String addressString = "";


		public SubmitAddressTask(Activity activity, boolean blockUI, String addressString) {
			super(activity, blockUI);

			@SuppressWarnings("unused")
			double tip = address.getWeight();

			this.addressString = addressString;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// When validation is switched on for a "DS" service and the background step did not
			// mark the address eligible, a blank message is replaced with a default refusal so the
			// address is not saved.
			if(!eligible && "Y".equals(AppSession.getInstance(appContext).getValidateDeliveryFlag()) && "DS".equalsIgnoreCase(AppSession.getInstance(appContext).getDeliveryServiceType())){
				message = !AppUtil.isBlank(message)? message : "We don't provide delivery for this location. Sorry for inconvenience. You can place carry out order.";
			}
			
			if(!AppUtil.isBlank(message)){
				
				deliveryStatus = 0;
				
				// Loads the current order and restaurant and joins the order's available items for
				// its due date. An empty result is one of the conditions for offering carry-out.
				currentOrder = new OrderService(getActivity()).findOrder(AppSession.getInstance(getActivity()).getCurrentOrderId(), null, -1, false, 0);
				OfferDetail offer = new RestaurantSync(getActivity()).getRestaurant(AppSession.getInstance(getActivity()).getRestaurantId());
				String availableItems = new CategoryAvailability(getActivity()).joinAvailableItems(new Date(currentOrder.getDueDate()), 
				new OrderItemService(getActivity()).getOrderItemList(currentOrder.getId()), currentOrder.getUnit());
				
				// Messages mentioning a minimum or maximum go straight to the plain alert and
				// ErrorReportTask, never to the carry-out confirmation; the test is
				// case-sensitive substring matching on the message text.
				boolean carryOutEligible = message.contains("Minimum") || message.contains("Maximum");
				// The carry-out confirmation needs all four conditions: no Minimum or Maximum
				// text, a restaurant fax flag of Y, an empty available-items string, and a
				// hide-back flag that is not Y.
				if(!carryOutEligible && "Y".equalsIgnoreCase(offer.getFax()) && availableItems.equals("")
						&& !"Y".equalsIgnoreCase(AppSession.getInstance(getActivity()).getHideBackFlag())) {
					showDeliveryConfirmation(message);
				} else {
					new AlertDialogBuilder(AddAddressFragment.this).show(getActivity(), message, "OK", null);
					new ErrorReportTask(activity, address, message).execute();
				}
				
			}else{
				// With no message the address is saved, as new when its servings value is 0 or
				// less and as an update otherwise.
				new SaveAddressTask(getActivity(), true, address.getServings() > 0 ? false : true).execute();
			}
		}

		@Override
		protected Void doInBackground(Void... arg0) {

			// checkDeliveryEligibility runs first. The external validation is consulted only when
			// it returns a blank message and validation is switched on for a DS service.
			message = new DeliveryAddressService(appContext).checkDeliveryEligibility(address, true);

			if(AppUtil.isBlank(message) && "Y".equals(AppSession.getInstance(appContext).getValidateDeliveryFlag())){

				if("DS".equalsIgnoreCase(AppSession.getInstance(appContext).getDeliveryServiceType())){

					PaymentDetails orderedBasicsTO =  new OrderService(appContext).findOrder(AppSession.getInstance(appContext).getCurrentOrderId(), null, -1, false, 0);
					long nowTime = TimeUtils.getAdjustedNow(appContext).getTime();
					int estPrepTime = new 	OrderService(appContext).getPrepTimeMinutes(orderedBasicsTO.getUnit());
					Calendar nowCal = TimeUtils.getCalendar(appContext, TimeUtils.getAdjustedNow(appContext));
					nowCal.setTimeInMillis(nowTime);
					// Delivery time is the adjusted current time plus the order's preparation
					// minutes; for example, 30 minutes adds 1,800,000 ms.
					long deliveryTime =  nowCal.getTimeInMillis() + (estPrepTime * 60 * 1000);

					// A ServiceException leaves eligible false and supplies the message that
					// onPostExecute shows.
					try{
						eligible = new DeliveryAddressService(activity).validateDeliveryAddress(address.getRank(), address.getServings(), 
								orderedBasicsTO.getAdhocDiscount(), deliveryTime, address.getCode(), address.getUnit(), "", address.getColor(), addressString);
					}catch(ServiceException e){
						message = e.getMessage();
					}
				}
			}
			return null;
		}		
	}


	/**
	 * Copies the map-picked line, city, state and PIN from the arguments into the fields. Missing
	 * or blank values become empty text.
	 */
	public void fillFromArguments() {
		Bundle args = getArguments();
		String addressState = args.getString("addressState");
		String addressPin = args.getString("addressPin");
		String addressCity = args.getString("addressCity");
		String addressLine1 = args.getString("addressLine");

		if(AppUtil.isBlank(addressLine1))
			addressLine1 = "";
		addressLine1Field.setText(addressLine1);

		if(AppUtil.isBlank(addressCity))
			addressCity = "";
		cityField.setText(addressCity);

		if(AppUtil.isBlank(addressState))
			addressState = "";
		stateField.setText(addressState);

		pinField.setText(AppUtil.isBlank(addressPin) ? "" : addressPin);

	}

	/**
	 * With validation on, the dialog shows the eligibility message itself; otherwise it shows a
	 * fixed delivery-type-change text from resources. Both versions offer correcting the address
	 * or placing a carry-out order.
	 */
	public void showDeliveryConfirmation(String message){

		if("Y".equals(AppSession.getInstance(getActivity()).getValidateDeliveryFlag()))
			new DeliveryTypeDialog(AddAddressFragment.this).show(getActivity(), message, getResources().getString(R.string.lblCorrectDelAddress), getResources().getString(R.string.lblPlaceOrderCarry));
		else
			new DeliveryTypeDialog(AddAddressFragment.this).show(getActivity(), getResources().getString(R.string.lblDeliveryTypeChanges),
					getResources().getString(R.string.lblCorrectDelAddress), getResources().getString(R.string.lblPlaceOrderCarry));
	}

	@Override
	public void onOrderClearConfirmed(boolean confirmed){
		// When confirmed is false, the order info is submitted with T and the current order's sort
		// order, and then the activity closes. It relies on currentOrder having been loaded by
		// SubmitAddressTask. A true value does nothing here.
		if(!confirmed){
			new LocationPrefs(getContext()).submitOrderInfo("T",
					currentOrder.getSortOrder(), "", 0);
			getActivity().finish();

		}

	}
}
