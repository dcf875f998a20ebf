/*
 * Shows one menu item so the user can add it to the order or change an existing order line, with
 * quantity, price-label choices, option questions, a note and a live total. onCreate loads the
 * item, its category and the price options, and picks the starting quantity; onActivityCreated
 * then calls setupViews, which wires the views and ends with loadOptionQuestions. Option choices
 * live on CartItem objects that are shared by selectedOptions, dishOptions and the nested
 * adapters, so every click changes them in place and then calls updateTotalPrice. The add button
 * checks its rules, then submitOrder calls addToOrder, which saves or updates through
 * OrderItemService and finishes the activity.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtil;
import app.util.SettingFlags;
import app.util.ThemeColors;
import app.config.AppSession;
import app.data.model.CartItem;
import app.data.model.Invoice;
import app.data.model.PaymentSummary;
import app.data.model.Product;
import app.data.model.TextLayout;
import app.order.service.MenuCategoryService;
import app.order.service.MenuItemService;
import app.order.service.MenuOptionService;
import app.order.service.OrderItemService;
import app.order.service.ServerUrl;
import app.util2.TextUtils2;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.imenu4u.restaurant.lovinghut.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Set;

/**
 * Passes itself to each AlertDialogBuilder as the callback; pendingAction records which alert is
 * open, so onOrderClearConfirmed knows what to do after the user confirms.
 */
public class AddToOrderFragment extends Fragment implements View.OnClickListener, MenuCallback {

	/**
	 * The host activity must implement this; onAttach casts the activity to it and throws if it
	 * does not.
	 */
	public interface OnModifiableOptionListener {
		/** Callback for when a price option has been selected. */
		public void onOptionSelected(int itemPosition);
	}

	/**
	 * Set in onAttach. It is called at once when a price-label checkbox is clicked, and again from
	 * onOrderClearConfirmed when pendingAction is 2.
	 */
	OnModifiableOptionListener listener;
	
	View rootView;
	/**
	 * Read from the arguments in onCreate; it keys the menu item lookup and both option queries.
	 */
	private int menuId = 0;
	/**
	 * Shown in etChangeQty. The minus button never takes it below 1, and the plus button caps it
	 * at getServiceCharge when that is positive.
	 */
	int quantity;
	/**
	 * Passed to getOptionsByName, so it decides which option questions load, and it is saved as
	 * the price type of a new order line.
	 */
	String priceLabel;
	/**
	 * Always taken from the arguments, even when editing; the total is quantity * price plus the
	 * option extras.
	 */
	float price;
	/**
	 * Insertion order matters: index 0 is never offered, index 1 feeds checkBox1 and index 2 feeds
	 * checkBox2 in setupViews.
	 */
	LinkedHashMap<String, Float> priceOptions;

	/**
	 * 0 means no action is pending, 2 means a price-label switch and 3 means a dish question is
	 * incomplete; onOrderClearConfirmed always resets it to 0.
	 */
	protected int pendingAction = 0;
	/**
	 * Static, so the value is shared by every instance; onOrderClearConfirmed passes it to the
	 * listener when pendingAction is 2.
	 */
	static int selectedOptionIndex;
	
	/**
	 * answerViewType and dishViewType are the two row types of OptionAdapter; each adapter uses
	 * one of them for all of its rows.
	 */
	protected int answerViewType = 0;
	protected int dishViewType = 1;
	
	/**
	 * Page index of a question mapped to answer name and CartItem; isAvailable marks a chosen
	 * answer. It is null when the item has no option questions.
	 */
	HashMap<Integer,LinkedHashMap<String, CartItem>> selectedOptions;
	/**
	 * Page index of a multi-dish question mapped to its items; each item's getSelections holds one
	 * Boolean per dish slot. It is set in the same branch as selectedOptions, so the two are null
	 * together or both set.
	 */
	HashMap<Integer,ArrayList<CartItem>> dishOptions;
	/**
	 * Filled by getChangedDishLabels when the add button is clicked, then read by
	 * onOrderClearConfirmed to pick the row to scroll to.
	 */
	HashMap<Integer,String> dishLabels;
	RecyclerView questionList;
	QuestionAdapter questionAdapter;

	/**
	 * Non-null only when appOrderDetailId is above 0; a non-null value switches quantity, labels,
	 * notes, saving and the button text to update mode.
	 */
	PaymentSummary orderDetail;

	Invoice menuItem = null;
	Product category = null;
	boolean notesEnabled = false;
	String currencySymbol;

	int textColor;
	/**
	 * Set from hasChanges in onCreate; setupViews clears it once the alert has been shown.
	 */
	boolean showMinQuantityAlert = false; 

	/**
	 * Packs every value into the argument Bundle so it survives re-creation; orderDetailData is
	 * read back only when appOrderDetailId is above 0.
	 */
	public static AddToOrderFragment newInstance(int position, 
			int menuId, int appOrderDetailId, String priceLabel, float price, 
			PaymentSummary orderDetailData) {
		AddToOrderFragment myFragment = new AddToOrderFragment();
		Bundle args = new Bundle();
		args.putInt("position", position); 
		args.putInt("menuId", menuId);
		args.putInt("appOrderDetailId", appOrderDetailId);
		args.putString("priceLabel", priceLabel);
		args.putFloat("price", price);
		args.putParcelable("orderDetailData", orderDetailData);
		myFragment.setArguments(args);
		return myFragment;
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, 
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment machinery adds the returned view to the
		// container itself.
		rootView = inflater.inflate(R.layout.fragment_add2order_layout_new, container, false);
		return rootView;
	}

	/**
	 * Runs before onActivityCreated, so menuItem, category, priceOptions and quantity are ready
	 * when setupViews reads them; the category is looked up with menuItem.getSeats().
	 */
	@Override
	public void onCreate(Bundle saveBundle) {
		super.onCreate(saveBundle);
		Bundle args = getArguments();
		menuId = args.getInt("menuId", 0);
		int appOrderDetailId = args.getInt("appOrderDetailId", 0);

		MenuItemService itemService = new MenuItemService(getActivity());
		menuItem = itemService.getItem(menuId, null);
		MenuCategoryService catService = new MenuCategoryService(getActivity());
		category = catService.getCategoryById(menuItem.getSeats());

		currencySymbol = AppSession.getInstance(getActivity()).getCurrencySymbol();
		
		priceOptions = new LinkedHashMap<String, Float>();
		// In edit mode priceOptions stays empty, so setupViews takes the branch for one label or
		// fewer and hides the price-label controls.
		if(appOrderDetailId > 0){
			orderDetail = (PaymentSummary) args.getParcelable("orderDetailData");
		}else{
			// Only positive amounts become options. For example, a subtotal of 5.0 and a tip
			// amount of 7.5 give two entries at index 0 and 1; if two category keys are equal, the
			// later put replaces the value but keeps the first position.
			if(menuItem.getSubtotal() > 0){
				priceOptions.put(category.getLabel(), menuItem.getSubtotal());
			}
			if(menuItem.getTaxAmount() > 0){
				priceOptions.put(category.getColor(), menuItem.getTaxAmount());
			}
			if(menuItem.getTipAmount() > 0){
				priceOptions.put(category.getIcon(), menuItem.getTipAmount());
			}
		}

		notesEnabled = SettingFlags.isSettingG(getActivity());
		priceLabel = orderDetail!= null? orderDetail.getPriceLabel() : args.getString("priceLabel");
		price = args.getFloat("price");
 
		boolean hasDynOptions = new MenuOptionService(getActivity()).hasChanges(menuItem.getOrderNumber()); 
		// Edit mode takes the stored quantity cut down to an int; otherwise a positive
		// getDiscountCount is the start value, else 1. For example, a discount count of 3 starts
		// the quantity at 3.
		quantity = orderDetail != null? (int) orderDetail.getMenuQuantity() : menuItem.getDiscountCount() > 0 ? menuItem.getDiscountCount() : 1;
		// The modifiable-option alert can only be raised when the item has option changes.
		// setupViews clears this flag after showing the alert once.
		showMinQuantityAlert = hasDynOptions;

		// Applied to the description, the note field and the special-instructions text.
		textColor = ThemeColors.getColor2(getActivity(), "APP_CUST_BODY_TEXT_COLOR");
	}
	
	@Override
	public void onAttach(Activity activity) {
	    super.onAttach(activity);
	    // This makes sure that the container activity has implemented
	    // the callback interface. If not, it throws an exception
	    try {
	        listener = (OnModifiableOptionListener) activity;
	    } catch (ClassCastException e) {
	        throw new ClassCastException(activity.toString()
	                + " must implement OnModifiableOption");
	    }
	}


	/**
	 * setupViews needs both the inflated rootView from onCreateView and the data loaded in
	 * onCreate, so it runs here.
	 */
	@Override
	public void onActivityCreated(Bundle bundle) {
		super.onActivityCreated(bundle);
		setupViews();
	}

	/**
	 * Loads the option questions for menuId and the current priceLabel, splits them into plain and
	 * multi-dish questions, puts back any saved choices in edit mode, then builds the question
	 * list and refreshes the total.
	 */
	private void loadOptionQuestions(){
		MenuOptionService mos = new MenuOptionService(getActivity());
		
		ArrayList<TextLayout> options = mos.getOptionsByName(menuId, priceLabel);
		
		if(options != null && options.size() > 0){
			
			selectedOptions = new HashMap<Integer,LinkedHashMap<String,CartItem>>();
			dishOptions = new HashMap<>();
			// Each question's page index becomes a key in exactly one of the two maps, chosen by
			// whether its depth is above 0.
			for(TextLayout o : options){
				
				for (String string : o.getTextFields()) {
					TextUtils2.trimToEmpty(string);
				}
				//multi dish selection options
				if(o.getDepth()>0){
					// The boolean passed in is true when there are no stored items to put back.
					dishOptions.put(o.getPageIndex(), o.toElements(orderDetail == null || orderDetail.getItems() == null, o.getDepth()));
				}else{
					selectedOptions.put(o.getPageIndex(), o.toElementMap(orderDetail == null || orderDetail.getItems() == null));	
				}
			}
			// For each dish page, one Boolean per dish slot telling whether any item already fills
			// that slot; OptionAdapter uses it to pick checkbox drawables.
			SparseArray<ArrayList<Boolean>> checkedStates = new SparseArray<ArrayList<Boolean>>();

			if(orderDetail != null && orderDetail.getItems() != null){
				//set selected options
				HashMap<Integer, HashMap<String, Integer>> dishCountMap = new HashMap<>();
				// Stored items whose getMaxQuantity matches a plain question page are marked
				// available and replace the answer of the same name; all others are counted per
				// page and name. For example, two stored "Rice" items on page 4 give {4: {Rice:
				// 2}}.
				for (CartItem optItem : orderDetail.getItems()) {
					if(selectedOptions.containsKey(optItem.getMaxQuantity())){
						optItem.setAvailable(true);
						selectedOptions.get(optItem.getMaxQuantity()).put(optItem.getName(), optItem);
					}else{
						if(dishCountMap.containsKey(optItem.getMaxQuantity())){
							HashMap<String, Integer> map = dishCountMap.get(optItem.getMaxQuantity());
							int val = map.get(optItem.getName()) == null ? 1 : map.get(optItem.getName()) + 1;
							map.put(optItem.getName(), val);
						}else{
							HashMap<String, Integer> map = new HashMap<>();
							map.put(optItem.getName(), 1);
							dishCountMap.put(optItem.getMaxQuantity(), map);
						}
					}					
				}
				HashMap<String, Integer> selectedDishes = null;
				// Spreads each stored dish's count over the free slots from left to right. With
				// depth 3, Rice: 2 and Soup: 1, and Rice met first, Rice takes slots 0 and 1 and
				// Soup takes slot 2; counts beyond the free slots are dropped.
				for (Integer pageIndex : dishOptions.keySet()) {
					ArrayList<CartItem> cartItems = dishOptions.get(pageIndex);
					selectedDishes = dishCountMap.get(pageIndex);
					//one option item with more than one subitem
					ArrayList<Boolean> checks = new ArrayList<>(Collections.nCopies(cartItems.get(0).getSelections().size(), false));
					
					// Pages with nothing stored get no entry in checkedStates, so OptionAdapter
					// starts them with an all-false list.
					if(selectedDishes == null){continue;}
					for (CartItem cartItem : cartItems) {
						if(!selectedDishes.containsKey(cartItem.getName())){
							continue;
						}
						int count = selectedDishes.get(cartItem.getName());
						if(count > 0){
							for (int i = 0; i < cartItem.getSelections().size(); i++) {
								if(!checks.get(i)){
									cartItem.getSelections().set(i, true);
									checks.set(i, true);
									count--;
								}
								// Stops as soon as this dish's count has been placed, which leaves
								// the later slots for the next items.
								if(count ==0){
									break;
								}
							}
						}
					}
					checkedStates.put(pageIndex, checks);
				}
			}
			
			
			// Nested scrolling is off so the list moves with the outer ScrollView that
			// onOrderClearConfirmed scrolls.
			questionList = rootView.findViewById(R.id.rvOptionQue);
			questionList.setHasFixedSize(true);
			questionList.setNestedScrollingEnabled(false);
			
			LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);

			questionAdapter = new QuestionAdapter(options, checkedStates);
			questionList.setAdapter(questionAdapter);
			questionList.setLayoutManager(layoutManager);
		}else{
			// Without questions both maps stay null, so calculateExtraPrice returns 0 and onClick
			// skips the dish check.
			rootView.findViewById(R.id.rvOptionQue).setVisibility(View.GONE);
		}
		
		// Runs after the choices are put back, so any restored extras show up in the total.
		updateTotalPrice();

	}

	/**
	 * For example, with quantity 2, price 4.50 and one chosen option costing 1.00, the extra is
	 * 2.00 and the text reads "Total: " plus the symbol and 11.00.
	 */
	private void updateTotalPrice() {

		float extraPrice = calculateExtraPrice(quantity);
		float totalPrice = quantity * price + extraPrice;

		((TextView)rootView.findViewById(R.id.txtViewTotalPrice)).setText(
				"Total: " + currencySymbol+ TextUtils2.formatMoney(totalPrice));
	}

	/**
	 * Returns an error message or null. Each array carries one entry for this single line; a new
	 * order is saved, an existing line is updated and its activity finished.
	 */
	private String addToOrder() {

		String errMsg = null;
		
		// The quantity check applies only to new lines; in edit mode any quantity goes through.
		if(orderDetail == null && quantity <= 0){
			errMsg = "Please enter Quantity";
		}else{
			ArrayList<Integer> qtyArray = new ArrayList<Integer>();
			ArrayList<Float> priceArray = new ArrayList<Float>();
			ArrayList<String> priceTypeArray = new ArrayList<String>();
			ArrayList<String> orderNoteArray = new ArrayList<String>();
			ArrayList<HashMap<Integer,ArrayList<CartItem>>> selectedGroupOptions = new ArrayList<>();
			
			qtyArray.add(quantity);
			priceArray.add(price);
			((TextView)rootView.findViewById(R.id.specialInsExampleTextView)).setTextColor(textColor);
			orderNoteArray.add(((EditText)rootView.findViewById(R.id.editTextPrice1OrderNote)).getText().toString());
			selectedGroupOptions.add(collectSelectedDishes());
			String label = "";
			// A blank priceLabel is stored as an empty string; otherwise edit mode reads the label
			// again from orderDetail.
			if(AppUtil.isBlank(priceLabel)){
				label = "";
			}else{
				label = orderDetail == null ? priceLabel : orderDetail.getPriceLabel();
			}
			priceTypeArray.add(label);

			// The update path casts the host to Add2OrderActivity, so this fragment must sit in
			// that activity when editing.
			if(orderDetail != null){
				OrderItemService orderItemService = new OrderItemService(getActivity());
				orderItemService.updateOrderItem(orderDetail, 
						qtyArray, priceArray, selectedGroupOptions.size() > 0? selectedGroupOptions.get(0) : null, 
								((EditText)rootView.findViewById(R.id.editTextPrice1OrderNote)).getText().toString(), 
								false);
				((Add2OrderActivity) getActivity()).onOrderUpdated();
				getActivity().finish();
			}else{
				OrderItemService orderItemService = new OrderItemService(getActivity());
				orderItemService.saveOrder(menuItem, qtyArray, priceArray, priceTypeArray, category.getBrand(),selectedGroupOptions, orderNoteArray, "N", false);
			}
			
			Toast.makeText(getActivity(), orderDetail == null ? menuItem.getCustomerName() + " added" : 
				"Order is updated", Toast.LENGTH_LONG).show();
			// Makes the host rebuild its options menu after the order has changed.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				getActivity().invalidateOptionsMenu();
	        }
		}
		
		return errMsg;
	}

	/**
	 * The add button checks its rules in order: ordering blocked, then the minimum quantity, then
	 * incomplete dish questions, and only then submits. The menu image opens the full-size popup.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnAddToOrder:
			if("Y".equals(AppSession.getInstance(getActivity()).getOrderingBlocked())){
				pendingAction = 0;
				new AlertDialogBuilder(this).show(
						getActivity(), AppSession.getInstance(getActivity()).getOrderingBlockedMessage(), 
						getResources().getString(R.string.lblOk), null);
			}else{
				// The minus button can go below getDiscountCount. For example, with a minimum of 2
				// and quantity 1, this alert is shown and nothing is saved.
				if(quantity < menuItem.getDiscountCount()){
					pendingAction = 0;
					new AlertDialogBuilder(this).show(
							getActivity(), "You need to select minimum "+menuItem.getDiscountCount()+" quantity for this menu.",
							getResources().getString(R.string.lblOk), null);
				}else{
					// Dish questions whose checked slots do not match their depth block
					// submission; pendingAction 3 makes the OK answer scroll to one of them.
					if(dishOptions != null){
						dishLabels = getChangedDishLabels();
						if(dishLabels.size() > 0){
							// For example, incomplete labels "Main" and "Side" produce "Main &
							// Side".
							String dishLabelString = TextUtils.join(" & ", dishLabels.values());
							pendingAction = 3;
							new AlertDialogBuilder(this).show(
									getActivity(), "Please select dish option for "+dishLabelString,
									getResources().getString(R.string.lblOk), null);
							return;
						}
					}
					submitOrder();
				}
			}
			break;
		case R.id.imgViewMenuImg:
			showImagePopup();
			break;
		default:
			break;
		}
	}

	/**
	 * Handles the user's answer to an alert; pendingAction tells which alert was answered, and it
	 * is reset to 0 whatever the answer.
	 */
	@Override
	public void onOrderClearConfirmed(boolean confimed) {
		if(confimed && pendingAction == 2){
			listener.onOptionSelected(selectedOptionIndex);
		}
		if(confimed && pendingAction == 3){	
			// Uses the first key the HashMap gives back, so which incomplete question is scrolled
			// to follows HashMap iteration order.
			Set<Integer> keys = dishLabels.keySet();
			Integer[] keysArr = new Integer[keys.size()];
			keys.toArray(keysArr);
			// positionOf returns 0 for an unknown page, which scrolls to the first question.
			int selQIndex = questionAdapter.positionOf(keysArr[0]);
			float posY = questionList.getChildAt(selQIndex).getY();
			ScrollView scrollView = rootView.findViewById(R.id.fragmentAdd2OrderScrollView);
			scrollView.scrollTo(0, (int)posY);
		}
		pendingAction = 0;
	}

	/**
	 * Adds quantity * getDiscount for every chosen plain answer and for every checked dish slot,
	 * and returns 0 when either map is null. For example, with quantity 2, one answer at 0.50 and
	 * a dish at 1.00 checked in two slots, the result is 1.00 + 4.00 = 5.00.
	 */
	private float calculateExtraPrice(int quantity) {
		if(selectedOptions == null){
			return 0;
		}
		float extraPrice = 0f;
		
		for (Integer itemId : selectedOptions.keySet()) {
			for (CartItem item : selectedOptions.get(itemId).values()) {
				if(item.isAvailable()){
					extraPrice += (quantity * item.getDiscount());
				}
			}
		}
		
		if(dishOptions == null) return 0;
		
		for (Integer itemId : dishOptions.keySet()) {
			ArrayList<CartItem> items = dishOptions.get(itemId);
			for (CartItem cartItem : items) {
				for (int i = 0; i < cartItem.getSelections().size(); i++){
					if(cartItem.getSelections().get(i)){
						extraPrice += (quantity * cartItem.getDiscount());
					}	
				}
			}
		}
		
		return extraPrice;
	}
	
	/**
	 * Sets up the image, description, type indicator, quantity buttons, price-label checkboxes,
	 * note, button text and preparation time, then calls loadOptionQuestions last so the total
	 * includes the options.
	 */
	private void setupViews() {
		boolean showDescription = false;

		//Load Menu Image
		String showImages = AppSession.getInstance(getActivity()).getShowMenuImages();

		// The image is loaded only when the session flag is "Y"; the URL is the server base plus
		// FileRendererServlet with getCardType as the file name.
		if("Y".equalsIgnoreCase(showImages)){
			String imageName = menuItem.getCardType();
			String baseUrl = new ServerUrl(getActivity()).getBaseUrl();
			String menuImageUrl = baseUrl+"FileRendererServlet?fileName="+imageName;
			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
			imageLoader.displayImage(menuImageUrl, (ImageView) rootView.findViewById(R.id.imgViewMenuImg));

			// A shown image alone is enough to keep the description block visible.
			showDescription = true;
		}else{
			((ImageView) rootView.findViewById(R.id.imgViewMenuImg)).setVisibility(View.GONE);
		}

		//load menu type
		boolean showType = false;
		String appMenuType = AppSession.getInstance(getActivity()).getVegFilter();
		TextView tvMenuDes = (TextView) rootView.findViewById(R.id.txtViewMenuDescription);
		tvMenuDes.setTextColor(textColor);
		if(!AppUtil.isBlank(menuItem.getPaymentMethod())){
			showDescription = true;
			tvMenuDes.setText(menuItem.getPaymentMethod());
		}else{
			tvMenuDes.setText("");
		}

		TextView typeIndicator = (TextView) rootView.findViewById(R.id.txtViewTypeIndicator);
		// The indicator is hidden when the item has no code or when its code equals the session's
		// veg filter; a code of "V" shows the veg text or drawable, any other code the non-veg
		// one.
		if(AppUtil.isBlank(menuItem.getReceiptCode()) ||
				(!AppUtil.isBlank(appMenuType) && appMenuType.equals(menuItem.getReceiptCode()))){
			typeIndicator.setVisibility(View.GONE);
		}else{
			if("T".equals(AppSession.getInstance(getActivity()).getVegIndicatorType())){
				typeIndicator.setText("V".equals(menuItem.getReceiptCode()) ? getActivity().getString(R.string.lblMenuTypeVeg) : 
					getActivity().getString(R.string.lblMenuTypeNonVeg));
				typeIndicator.setTextColor(
						"V".equals(menuItem.getReceiptCode()) ? Color.GREEN : getResources().getColor(R.color.brown) 
						);
			}else{
				// From API 17 the drawable is set at the start position; older versions put it in
				// the top slot.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
					typeIndicator.setCompoundDrawablesRelativeWithIntrinsicBounds(
							"V".equals(menuItem.getReceiptCode()) ? 
									R.drawable.veg : R.drawable.nonveg, 0,0, 0);
				} else {
					typeIndicator.setCompoundDrawablesWithIntrinsicBounds(0,
							"V".equals(menuItem.getReceiptCode()) ? 
									R.drawable.veg : R.drawable.nonveg,0, 0);
				}
			}
			showType = true;
		}

		if(!showType && !showDescription){
			rootView.findViewById(R.id.layoutMenuDes).setVisibility(View.GONE);
		}else{
			rootView.findViewById(R.id.layoutMenuDes).setVisibility(View.VISIBLE);
		}

		final RelativeLayout itemQtyLayout = (RelativeLayout)rootView.findViewById(R.id.layoutItemQty);
		// When a positive getDiscountCount equals getServiceCharge, the starting quantity is
		// already the cap, so the quantity row is hidden.
		if(menuItem.getDiscountCount() > 0 && menuItem.getDiscountCount() == menuItem.getServiceCharge()){
			itemQtyLayout.setVisibility(View.GONE);
			updateTotalPrice();
		}else{
			itemQtyLayout.setVisibility(View.VISIBLE);
		}
		ImageButton btnMinus = (ImageButton) rootView.findViewById(R.id.btnMinusQty);
		ImageButton btnPlus = (ImageButton) rootView.findViewById(R.id.btnPlusQty);
		final TextView qtyText = (TextView)rootView.findViewById(R.id.etChangeQty);
		qtyText.setText(String.valueOf(quantity));
		btnMinus.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Subtracts only while the result stays above 1, otherwise sets 1: 3 goes to 2, 2
				// goes to 1 and 1 stays 1.
				if(quantity-1 > 1){
					quantity = quantity - 1;
					qtyText.setText(String.valueOf(quantity));
				}else{
					quantity  = 1;
					qtyText.setText(String.valueOf(1));
				}
				updateTotalPrice();
			}
		});

		btnPlus.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				quantity = quantity + 1;
				// A positive getServiceCharge caps the quantity; with a cap of 5, pressing plus at
				// 5 gives 6, which is set back to 5.
				if(menuItem.getServiceCharge() > 0){
					if(quantity >= menuItem.getServiceCharge()){
						quantity = menuItem.getServiceCharge(); 
					}
				}
				qtyText.setText(String.valueOf(quantity));
				updateTotalPrice();
			}
		});

		if(showMinQuantityAlert){
			// Alerts once when the starting quantity is above the minimum (getDiscountCount when
			// positive, else 1), for example a stored quantity of 3 with no minimum.
			if((menuItem.getDiscountCount() > 0 ? quantity >  menuItem.getDiscountCount() : quantity > 1)){
				showMinQuantityAlert = false;
				pendingAction = 0;
				new AlertDialogBuilder(this).
				show(getActivity(), getActivity().getString(R.string.msgAlertModifiableOption), 
						getActivity().getString(R.string.lblOk), null);
			}
		}

		updateTotalPrice();

		LinearLayout qtyLayout = (LinearLayout) rootView.findViewById(R.id.layoutModifiySize);
		View viewQty = rootView.findViewById(R.id.viewQty);
		TextView priceLabelTextView = (TextView) rootView.findViewById(R.id.txtViewPriceLblOptions);
		final CheckBox checkBox1 = (CheckBox) rootView.findViewById(R.id.checkBoxPriceLabel1);
		final CheckBox checkBox2 = (CheckBox) rootView.findViewById(R.id.checkBoxPriceLabel2);
		priceLabelTextView.setVisibility(View.GONE);
		checkBox1.setVisibility(View.GONE);
		checkBox2.setVisibility(View.GONE);
		// Labels equal to the current priceLabel are not offered, and the first label never gets a
		// checkbox.
		ArrayList<String> priceLabels = new ArrayList<String>(priceOptions.keySet()); 

		if(priceLabels.size() > 1){

			if(priceLabels.size() > 1 && !priceLabels.get(1).equals(priceLabel)){
				priceLabelTextView.setVisibility(View.VISIBLE);
				checkBox1.setTag(priceLabels.get(1));
				// The extra is shown only when the option costs more than the current price: with
				// price 5.00 and an option at 7.50 the text ends in "(+", the symbol and 2.50.
				float extraPrice = priceOptions.get(priceLabels.get(1)) > price ?
						priceOptions.get(priceLabels.get(1)) - price : 0;
				String priceStr = "";
				if(extraPrice > 0){
					priceStr = "(+"+
							AppUtil.getCurrencySymbol(getContext())+
							TextUtils2.formatMoney(extraPrice) + ")";
				}
				checkBox1.setText(priceLabels.get(1)+priceStr);
				checkBox1.setTextColor(getResources().getColor(R.color.darkGray));
				checkBox1.setVisibility(View.VISIBLE);
				// A check clears the other box, sets pendingAction 2, tells the listener at once
				// and then unchecks itself, so the box never stays checked and the host acts on
				// the choice.
				checkBox1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View checkedView) {	
						CheckBox checkBox = (CheckBox) checkedView;	
						if(checkBox.isChecked()){
							checkBox2.setChecked(false);
							pendingAction = 2;
							selectedOptionIndex = 1;
							listener.onOptionSelected(1);
							float extraPrice = priceOptions.get(checkBox1.getTag().toString()) > price ?
									priceOptions.get(checkBox1.getTag().toString()) - price : 0;
							String priceStr = "";
							if(extraPrice > 0){
								priceStr = "(+"+
										AppUtil.getCurrencySymbol(getContext())+
										TextUtils2.formatMoney(extraPrice) + ")?";
							}
							checkBox.setChecked(false);
						}
					}
				});
			}
			if(priceLabels.size() > 2 && !priceLabels.get(2).equals(priceLabel)){
				priceLabelTextView.setVisibility(View.VISIBLE);
				checkBox2.setTag(priceLabels.get(2));
				float extraPrice = priceOptions.get(priceLabels.get(2)) > price ?
						priceOptions.get(priceLabels.get(2)) - price : 0;
				String priceStr = "";
				if(extraPrice > 0){
					priceStr = "(+"+
							AppUtil.getCurrencySymbol(getContext())+
							TextUtils2.formatMoney(extraPrice) + ")";
				}
				checkBox2.setText(priceLabels.get(2)+priceStr);
				checkBox2.setTextColor(getResources().getColor(R.color.darkGray));
				checkBox2.setVisibility(View.VISIBLE);
				checkBox2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View checkedView) {		
						CheckBox checkBox = (CheckBox) checkedView;	
						if(checkBox.isChecked()){
							checkBox1.setChecked(false);
							pendingAction = 2;
							selectedOptionIndex = 2;
							listener.onOptionSelected(2);
							float extraPrice = priceOptions.get(checkBox2.getTag().toString()) > price ?
									priceOptions.get(checkBox2.getTag().toString()) - price : 0;
							String priceStr = "" ;
							if(extraPrice > 0){
								priceStr = "(+"+
										AppUtil.getCurrencySymbol(getContext())+
										TextUtils2.formatMoney(extraPrice) + ")?";
							}
							checkBox.setChecked(false);
						}
					}
				});

			}
			// When the current label is the third option, the whole size block is hidden,
			// including any checkBox1 set up above.
			if(priceLabels.size() > 2 && priceLabels.get(2).equals(priceLabel)){
				qtyLayout.setVisibility(View.GONE);
				priceLabelTextView.setVisibility(View.GONE);
				checkBox1.setVisibility(View.GONE);
				checkBox2.setVisibility(View.GONE);
				viewQty.setVisibility(View.GONE);
			}
		}else{
			// With one label or none there is nothing to switch to, so the block and its divider
			// are hidden.
			qtyLayout.setVisibility(View.GONE);
			viewQty.setVisibility(View.GONE);
		}


		rootView.findViewById(R.id.imgViewMenuImg).setOnClickListener(this);

		// In edit mode the stored note is shown again so that updating does not lose it.
		if(notesEnabled){
			EditText orderNoteEditText = (EditText) rootView.findViewById(R.id.editTextPrice1OrderNote);
			orderNoteEditText.setTextColor(textColor);
			orderNoteEditText.setVisibility(View.VISIBLE);
			if(orderDetail != null && !AppUtil.isBlank(orderDetail.getNote())){
				orderNoteEditText.setText(orderDetail.getNote());
			}
		}else{
			rootView.findViewById(R.id.layoutOrderNotes).setVisibility(View.GONE);
		}

		Button addToOrderButton = (Button) rootView.findViewById(R.id.btnAddToOrder);
		if(orderDetail != null){
			addToOrderButton.setText(getResources().getString(R.string.lblUpdateOrder));
		}
		addToOrderButton.setOnClickListener(this);

		// The preparation time is built from getPrintCount and getCopies; a blank result hides the
		// line.
		String prepTime = AppUtil.formatDuration(
				menuItem.getPrintCount(), menuItem.getCopies());

		if(AppUtil.isBlank(prepTime)){
			rootView.findViewById(R.id.txtViewMenuPreparationTime).setVisibility(View.GONE);
		}else{
			TextView tvOptionAQue = (TextView) rootView.findViewById(R.id.txtViewMenuPreparationTime);
			tvOptionAQue.setVisibility(View.VISIBLE);
			tvOptionAQue.setText(getString(R.string.msgPreparationTime, prepTime));
		}

		loadOptionQuestions();
	}

	/**
	 * Shows the same server image in a full-screen popup; the message is hidden when the session's
	 * getHideImageMessage is "Y", and the close button dismisses the popup.
	 */
	public void showImagePopup() {
		LayoutInflater inflater = 
				getActivity().getLayoutInflater();
		// Inflate the popup_image_viewer_layout.xml
		View layout =inflater.inflate(R.layout.popup_image_viewer_layout, null);

		// Creating the PopupWindow
		final PopupWindow popup = new PopupWindow(layout,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		popup.setBackgroundDrawable(new BitmapDrawable());

		ImageView imgView = (ImageView) layout.findViewById(R.id.itemImageView);

		String imageName = menuItem.getCardType();
		String baseUrl = new ServerUrl(getActivity()).getBaseUrl();
		String menuImageUrl = baseUrl+"FileRendererServlet?fileName="+imageName;
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
		imageLoader.displayImage(menuImageUrl, imgView);

		layout.findViewById(R.id.txtViewMessage).setVisibility(
				"Y".equals(AppSession.getInstance(getActivity()).getHideImageMessage()) 
				? View.GONE : View.VISIBLE);

		View closeImageButton = layout.findViewById(
				R.id.imgBtnQuit);
		closeImageButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				popup.dismiss();
			}
		});

		popup.setAnimationStyle(R.style.popupAnimation);
		// Give the modal popup window an outside
		// area when touched, we just dismiss it!
		popup.setOutsideTouchable(true);
		// Focusable, together with outside-touchable, lets the popup take input and close when the
		// user touches outside it.
		popup.setFocusable(true);

		// Displaying the popup at the specified location, + offsets.
		popup.showAtLocation(imgView, Gravity.CENTER_VERTICAL, 0, 0);
	}


	/**
	 * The fragment uses only onOrderClearConfirmed from MenuCallback; the other two callbacks do
	 * nothing.
	 */
	@Override
	public void onMenuEvent(String arg0, String arg1) {}

	@Override
	public void onMenuSelected(int groupId, int parentId, int childId) {}

	/**
	 * For each dish page, counts checked slots over all its items and compares the count with the
	 * depth from a fresh getOptions query; pages that differ map to their getStyle label. For
	 * example, depth 2 with one slot checked is reported. dishOptions must be non-null.
	 */
	public HashMap<Integer, String> getChangedDishLabels() {
		HashMap<Integer, String> changedDish = new HashMap<>();
		MenuOptionService mos = new MenuOptionService(getActivity());
		ArrayList<TextLayout> options = mos.getOptions(menuId);
		for (Integer qId : dishOptions.keySet()) {
			ArrayList<CartItem> cartItems = dishOptions.get(qId);
			int selOpts = 0;
			for (CartItem cartItem : cartItems) {
				for (Boolean subItem : cartItem.getSelections()) {
					if(subItem){
						selOpts++;
					}
				}
			}
			for (TextLayout ans : options) {
				if(qId == ans.getPageIndex()){
					if (ans.getDepth() != selOpts) {
						changedDish.put(ans.getPageIndex(), ans.getStyle());
						break;
					}
				}
			}
		}
		return changedDish;
	}

	/**
	 * One row per option question; each row builds an OptionAdapter over the fragment's shared
	 * maps, keyed by the question's page index.
	 */
	public class QuestionAdapter extends RecyclerView.Adapter<QuestionAdapter.QuestionViewHolder>{
		private ArrayList<TextLayout> items = null;

		SparseArray<ArrayList<Boolean>> checkedByOption;
		public QuestionAdapter(ArrayList<TextLayout> items, SparseArray<ArrayList<Boolean>> checkedByOption) {
			super();
			this.items = items;
			this.checkedByOption = checkedByOption;
		}
		
		/**
		 * Linear search by page index; it returns 0 when nothing matches.
		 */
		public int positionOf(int questionId){
			int pos = 0;
			for (int i = 0; i < items.size(); i++) {
				if(questionId == items.get(i).getPageIndex()){
					pos = i;
					break;
				}
			}
			return pos;
		}
		
		@Override
		public void onBindViewHolder(QuestionViewHolder holder, int position) {
			QuestionViewHolder holders = holder;
			TextLayout item = items.get(holders.getAdapterPosition());  
			holders.questionText.setText(item.getStyle());
			
			OptionAdapter ansAdapter;
			// Dish questions swap the holder's flexbox layout for a vertical list; plain answers
			// keep the wrapping flexbox rows.
			if(item.getDepth()>0){
				ansAdapter = new OptionAdapter(
						dishOptions.get(item.getPageIndex()), 
						"Y".equalsIgnoreCase(item.getTooltip()), 
						item.getDepth(), checkedByOption.get(item.getPageIndex()));
				LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
				holders.answerList.setLayoutManager(layoutManager);
			}else{
				// A new list, but it holds the same CartItem objects, so toggles in the adapter
				// are seen by calculateExtraPrice and collectSelectedDishes.
				ansAdapter = new OptionAdapter(
						new ArrayList<CartItem>(selectedOptions.get(item.getPageIndex()).values()), 
						"Y".equalsIgnoreCase(item.getTooltip()), 
						item.getDepth(), checkedByOption.get(item.getPageIndex()));
			}
			holders.answerList.setAdapter(ansAdapter);
			
			holders.answerList.setHasFixedSize(true);
			holders.answerList.setNestedScrollingEnabled(false);

			if(item.getDepth() > 0){
				holders.container.setVisibility(View.VISIBLE);
				holders.dishCountLayout.removeAllViews();
				// Header labels "Dish 1" to "Dish n" each get weight 1/depth, the same weight
				// OptionAdapter gives each slot checkbox, so they line up; depth 4 gives 0.25.
				float weight = (float)1/item.getDepth();
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, weight);

				for (int i = 0; i < item.getDepth(); i++) {
					TextView label = new FontTextView(getActivity());

					label.setText("Dish " + (i +1));
					label.setTextColor(Color.BLACK);
					label.setPadding(5, 0, 5, 0);
					label.setLayoutParams(params);			
					holders.dishCountLayout.addView(label, params);
				}
			}else{
				holders.container.setVisibility(View.GONE);
			}
		}

		@Override
		public QuestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_menuopt_que, parent, false);
			return new QuestionViewHolder(itemView);
		}

		@Override
		public int getItemCount() {
			return items.size();
		}

		@Override
		public long getItemId(int position) {
			return items.get(position).getPageIndex();
		}

		public class QuestionViewHolder extends RecyclerView.ViewHolder{
			CheckedTextView questionText;
			RecyclerView answerList;
			LinearLayout dishCountLayout;
			LinearLayout container;
			
			public QuestionViewHolder(View itemView) {
				super(itemView);
				questionText = itemView.findViewById(R.id.ctvOptionQue);
				answerList = itemView.findViewById(R.id.rvOptionAns);
				dishCountLayout = itemView.findViewById(R.id.layoutDishCount);
				container = itemView.findViewById(R.id.linearLayout);
				// Every holder starts with row-wrapping flexbox, which lets plain answers flow
				// across the row.
				FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(itemView.getContext());
				layoutManager.setFlexDirection(FlexDirection.ROW);
				layoutManager.setFlexWrap(FlexWrap.WRAP);
				answerList.setLayoutManager(layoutManager);
			}
		}

	}

	/**
	 * Shows either plain answer checkboxes (dishCount 0) or dish rows with one checkbox per dish
	 * slot; clicks change the shared CartItems and refresh the fragment's total.
	 */
	public class OptionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

		private ArrayList<CartItem> items = null;
		int selectedIndex;
		boolean isSingleChoice = false;
		boolean multiDish = false;
		int dishCount = 0;
		/**
		 * One entry per slot, true when any item fills that slot; it picks each checkbox's
		 * drawable.
		 */
		ArrayList<Boolean> checkedStates = null;

		public OptionAdapter(ArrayList<CartItem> items, boolean isSingleChoice, int dishCount,  ArrayList<Boolean> checked) {
			super();
			this.items = items;
			this.isSingleChoice = isSingleChoice;
			multiDish = dishCount > 0;
			this.dishCount = dishCount;
			// Single choice starts on the first available item; when none is available,
			// selectedIndex keeps its default of 0.
			if(isSingleChoice){
				for (int i = 0; i < items.size(); i++) {
					if(items.get(i).isAvailable()){
						selectedIndex = i;
						break;
					}
				}
			}
			if(checked == null){
				checked = new ArrayList<Boolean>(Collections.nCopies(dishCount, false));
			}
			checkedStates = checked;
		}

		@Override
		public int getItemCount() {
			return items.size();
		}

		@Override
		public int getItemViewType(int position) {
			// All rows in one adapter share a single view type, chosen by whether it has dish
			// slots.
			return multiDish ? AddToOrderFragment.this.dishViewType : answerViewType;
		}
		
		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

			CartItem item = items.get(holder.getAdapterPosition());

			if(holder.getItemViewType() == AddToOrderFragment.this.answerViewType){

				OptionAnswerViewHolder holders = (OptionAnswerViewHolder) holder;
				holders.answerBox.setText(item.getName());
				if(item.getDiscount() > 0){
					holders.answerBox.append(" (+" + 
							TextUtils2.formatCurrency(item.getDiscount(), currencySymbol) + ")");
				}
				holders.answerBox.setChecked(item.isAvailable());
				int color = getResources().getColor(R.color.darkGray);
				holders.answerBox.setTextColor(color);

			}else{

				DishSelectionViewHolder holders = (DishSelectionViewHolder) holder;
				holders.menuText.setText(item.getName());
				if(item.getDiscount() > 0){
					holders.menuText.append(" (+" + 
							TextUtils2.formatCurrency(item.getDiscount(), currencySymbol) + ")");
				}
				// Old checkboxes are removed first because holders are reused, then dishCount new
				// boxes are added.
				holders.selectionLayout.removeAllViews();
				float weight = (float)1/dishCount;
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, weight);
				
				for (int i = 0; i < dishCount; i++) {
					FontCheckBox checkBox = new FontCheckBox(getActivity());
					checkBox.setPadding(20, 0, 20, 0);
					checkBox.setLayoutParams(params);
					checkBox.setChecked(item.getSelections().get(i));
					holders.selectionLayout.addView(checkBox, params);
					// The tag holds the row and the slot, for example "2~1" for the third row's
					// second dish.
					checkBox.setTag(holders.getAdapterPosition() + "~" + i);
					// A slot already filled by some item gets custom_checkbox_uncheck, an empty
					// slot gets custom_checkbox.
					checkBox.setButtonDrawable(checkedStates.get(i)? R.drawable.custom_checkbox_uncheck : R.drawable.custom_checkbox);
					
					checkBox.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							
							String[] tagParts = v.getTag().toString().split("~");
							Boolean isChecked;
							
							AppUtil.hideKeyboard(getActivity());

							isChecked = ((CheckBox)v).isChecked();
							ArrayList<Boolean> newchecks = new ArrayList<Boolean>(Collections.nCopies(dishCount, false));
							for(int i=0; i<items.size(); i++){
								ArrayList<Boolean> subitems = items.get(i).getSelections();
								// Sets the clicked slot on the clicked row and clears it on every
								// other row, so each slot belongs to at most one item; clicking
								// slot 0 on Soup clears slot 0 on Rice.
								subitems.set(TextUtils2.parseIntArg(tagParts, 1), (TextUtils2.parseIntArg(tagParts, 0) == i) ? isChecked : false );
								// Builds each slot's filled state as an OR over all items.
								for (int j = 0; j < subitems.size(); j++) {
									if(newchecks.get(j)) continue;
									newchecks.set(j, subitems.get(j)); 
								}
							}
							//refresh list to update the checkbox drawables
							checkedStates = newchecks;
							// A full refresh redraws every row's drawables from the new
							// checkedStates before the total is updated.
							notifyDataSetChanged();
							updateTotalPrice();
						}
					});
				}
			}
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			RecyclerView.ViewHolder holder;
			if(viewType == AddToOrderFragment.this.answerViewType){
				View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_option_ans, parent, false);
				holder = new OptionAnswerViewHolder(itemView);
			}else{
				View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_dish_selection, parent, false);
				holder = new DishSelectionViewHolder(itemView);
			}

			return holder;
		}

		//Option answers holder class
		public class OptionAnswerViewHolder extends RecyclerView.ViewHolder{
			CheckBox answerBox;
			public OptionAnswerViewHolder(View itemView) {
				super(itemView);
				answerBox = itemView.findViewById(R.id.ctvOptionAns);
				answerBox.setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								AppUtil.hideKeyboard(getActivity());
								OptionAnswerViewHolder holder = OptionAnswerViewHolder.this;
								OptionAdapter adapter = holder.getAdapter();
								// A holder that is being removed has no position, so the click is
								// ignored.
								if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
									return;
								}
								// Single choice moves the selection: it clears the old item, marks
								// the new one and stores the new index; clicking the current
								// choice keeps it checked. Multiple choice just toggles the
								// clicked item.
								if(adapter.isSingleChoice){
									if(adapter.selectedIndex == holder.getAdapterPosition()){
										((CheckBox)v).setChecked(true);
										items.get(holder.getAdapterPosition()).setAvailable(true);
									}else{
										//Unmark current selection
										items.get(selectedIndex).setAvailable(false);
										//Mark newly selected
										items.get(holder.getAdapterPosition()).setAvailable(true);
										holder.getAdapter().selectedIndex = holder.getAdapterPosition();
										notifyDataSetChanged();
									}
								}else{
									items.get(getAdapterPosition()).setAvailable(
											!items.get(getAdapterPosition()).isAvailable());
									notifyDataSetChanged();
								}
								updateTotalPrice();
							}
						});
			}

			/**
			 * Gives the click handler the enclosing adapter so it can read and write
			 * selectedIndex.
			 */
			private OptionAdapter getAdapter(){
				return AddToOrderFragment.OptionAdapter.this;
			}
		}

		//Dish option selections holder class
		public class DishSelectionViewHolder extends RecyclerView.ViewHolder{
			LinearLayout selectionLayout;
			TextView menuText;

			public DishSelectionViewHolder(View itemView) {
				super(itemView);
				selectionLayout = itemView.findViewById(R.id.layoutDishSelections);
				menuText = itemView.findViewById(R.id.tvOptionMenu);
			}

		}
	}
	
	/**
	 * On error only a toast is shown and the screen stays open; otherwise the activity is
	 * finished.
	 */
	public void submitOrder(){
		String errorMsg = addToOrder();
		if(errorMsg !=null){
			Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_LONG).show();
		}else{
			getActivity().finish();
		}
	}

	/**
	 * Returns null when there are no questions. Plain pages keep only available answers; dish
	 * pages add one copy per checked slot, so Rice in slots 0 and 2 appears twice.
	 */
	private HashMap<Integer, ArrayList<CartItem>> collectSelectedDishes(){
		if(selectedOptions == null && dishOptions == null){
			return null;
		}else{
			HashMap<Integer, ArrayList<CartItem>> dishSelectionMap = new HashMap<>();
			for (Integer itemId : selectedOptions.keySet()) {
				Collection<CartItem> items = selectedOptions.get(itemId).values();
				ArrayList<CartItem> filtered = new ArrayList<>();
				for (CartItem cartItem : items) {
					if(cartItem.isAvailable()){
						filtered.add(cartItem);
					}
				}
				dishSelectionMap.put(itemId, filtered);
			}
			
			for (Integer itemId : dishOptions.keySet()) {
				Collection<CartItem> items = dishOptions.get(itemId);
				ArrayList<CartItem> filtered = new ArrayList<>();
				for (CartItem cartItem : items) {
					// one copy per checked dish
					for (Boolean subitem : cartItem.getSelections()) {
						if(subitem){
							filtered.add(cartItem.copy());
						}
					}
				}
				dishSelectionMap.put(itemId, filtered);
			}
			
			return dishSelectionMap;
		}
	}

}
