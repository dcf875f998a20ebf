/*
 * Handles menu orders across a remote service, the local database and shared preferences. Every
 * remote call has the same shape: buildParams seeds a map from the session, the method adds its
 * own keys, callService sends it with two fixed ids, and only the first attribute map in the
 * reply's extras is read. Local order rows, their detail lines and each line's options are reached
 * through DatabaseHolder. Per-order scratch values (delivery times, ASAP flag, gift details,
 * credit, reorder flag) live in preferences and are reset together by setDeliveryTimes with
 * clearGiftDetails set. updateCartPrice recomputes cart totals after reorders and quantity
 * changes, and placeOrder and payOrder reset the scratch state once an order goes through.
 */
package app.order.service;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.base.BaseService;
import app.config.AppSession;
import app.data.model.CartItem;
import app.data.model.Invoice;
import app.data.model.NoteList;
import app.data.model.OfferDetail;
import app.data.model.PaymentDetails;
import app.data.model.PaymentSummary;
import app.data.model.ProfileDetails;
import app.data.model.TextLayout;
import app.database.tables.MenuItemDao;
import app.database.tables.MenuItemOptionDao;
import app.database.tables.OrderDetailDao;
import app.database.tables.OrderDetailOptionDao;
import app.database.tables.OrderStore;
import app.db.DatabaseHolder;
import app.util.AppUtil;
import app.util.TimeUtils;

import app.util2.TextUtils2;

import com.elvania.and.resto.and.ui.MenuListActivity;
import com.elvania.and.resto.and.ui.MyOrdersActivity;
import com.elvania.and.resto.and.ui.SplashActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Holds no state of its own beyond the context inherited from BaseService. Several methods build a
 * new OrderService on that same context just to call sibling methods, so those calls reach the
 * same preferences and database as this instance.
 */
public class OrderService extends BaseService {
	public OrderService(Context context){
		super(context);
	}

	/**
	 * Opens the menu list on top of the current task. FLAG_ACTIVITY_CLEAR_TOP means that if a
	 * MenuListActivity is already in the back stack, the activities above it are finished instead
	 * of a second copy being stacked. The isFromFavs argument travels under the extra key
	 * "isFromRestaurantSelection".
	 */
	public void startMenuListActivity(boolean isFromFavs, boolean isFromNotification,
									  boolean isFbLikeCouponNotification, String restoRatings,
									  String cuisines){
		Intent menuListIntent = new Intent(context,MenuListActivity.class);
		menuListIntent.putExtra("isFromRestaurantSelection",isFromFavs);
		menuListIntent.putExtra("isFromNotification",isFromNotification);
		menuListIntent.putExtra("isFBLikeCouponNotification",isFbLikeCouponNotification);
		menuListIntent.putExtra("restoRating",restoRatings);
		menuListIntent.putExtra("cuisines",cuisines);
		menuListIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(menuListIntent);
	}



	/**
	 * Sends the title and summary to the server and writes them to the local order only after the
	 * reply's status is "Y" (any case). It returns false when the call yields no reply, no extras
	 * or any other status. The server's "orderId" parameter carries the version argument, while
	 * the local update is keyed by orderId.
	 */
	public boolean updateFavourite(int version,int orderId,String title,String summary){
		Map<String,String> params =buildParams(AppSession.getInstance(context));
		String aId="a1022",sId="s2036";

		params.put("orderId", String.valueOf(version));
		params.put("favouriteOrder", title);
		params.put("favouriteOrderTag", summary);
		boolean result =false;

		NoteList list=callService(params,aId,sId);
		HashMap<String,String> resultAttr=null;

		if(list!=null && list.getExtras()!=null && list.getExtras().size()>0){
			resultAttr= list.getExtras().get(0);
		}

		// A missing "status" key gives null, and equalsIgnoreCase on the literal is then simply
		// false, so no null check is needed here.
		if(resultAttr!=null && "Y".equalsIgnoreCase(resultAttr.get("status"))){
			DatabaseHolder.getInstance(context).getCartTable().updateFavourite(orderId,title,summary);
			result=true;
		}

		return result;
	}


	/**
	 * Thin pass-through to the order store. The three flags go through unchanged; getActiveOrder
	 * and deleteAllOrders call this with restaurantId 0 and all flags false.
	 */
	public ArrayList<PaymentDetails> listOrders(int restaurantId, boolean cacheOnly, boolean isDelivered, boolean showNewOrder) {
		return DatabaseHolder.getInstance(context).getCartTable().listOrders(restaurantId, cacheOnly, isDelivered, showNewOrder);
	}

	/**
	 * Sends the restaurant, customer and adjusted current time, then applies every entry of the
	 * reply's first attribute map to local order status. The keys themselves are ignored; only the
	 * values are used. It returns true if at least one entry was applied.
	 */
	public boolean syncValidatedOrders(){
		Map<String,String> params =buildParams(AppSession.getInstance(context));
		String aId="a1022",sId="s2012";

		params.put("restaurantId", String.valueOf(AppSession.getInstance(context).getRestaurantId()));
		params.put("customerId", String.valueOf(AppSession.getInstance(context).getPersonId()));
		params.put("validateTime", String.valueOf(TimeUtils.getAdjustedNow(context).getTime()));
		boolean result =false;

		NoteList list=callService(params,aId,sId);

		HashMap<String,String> resultAttr=null;
		if(list!=null && list.getExtras()!=null && list.getExtras().size()>0){
			resultAttr= list.getExtras().get(0);
		}
		OrderStore store=DatabaseHolder.getInstance(context).getCartTable();
		if(resultAttr!=null){
			Iterator<String> keys=resultAttr.keySet().iterator();

			while(keys.hasNext()){
				String key=keys.next();
				String value=resultAttr.get(key);
				// Each value is split on "~". The first piece is parsed as an int and passed, with
				// the second piece, to updateOrderStatus with 0 as its first argument. For example
				// "57~OD" gives updateOrderStatus(0, 57, "OD"). This relies on every value having
				// at least two pieces.
				String[] values =value.split("~");
				store.updateOrderStatus(0, AppUtil.parseIntSafe(values[0]), values[1]);
				result =true;
			}
		}
		return result;
	}

	/**
	 * Asks the server for orders this device does not yet hold. It sends the server ids of the
	 * locally listed orders, then inserts each returned record that the store does not already
	 * count. The return value is true as soon as any record comes back, even if all of them were
	 * already present.
	 */
	public boolean fetchOrdersFromServer(boolean isFromMasterSearch){
		Map<String,String> params =buildParams(AppSession.getInstance(context));
		String aId="a1022",sId="s2021";

		ProfileDetails profileDetails=new UserAccountService(context).getCurrentPerson();
		params.put("restaurantId", String.valueOf(AppSession.getInstance(context).getRestaurantId()));
		params.put("customerId", String.valueOf(AppSession.getInstance(context).getPersonId()));
		// Falls back to "0" when there is no current profile, so the parameter is always present.
		params.put("commonUserId", String.valueOf((profileDetails!= null)? profileDetails.getFlags() : 0));
		params.put("isFromMasterSearch",isFromMasterSearch?"Y":"N");

		// Builds the list of server ids with a trailing separator. Ids 12 and 15 give "12~15~",
		// and an empty local list sends an empty string.
		StringBuilder orderIds = new StringBuilder();
		ArrayList<PaymentDetails> paymentDetailList = listOrders(AppSession.getInstance(context).getRestaurantId(), false, true,false);
		for(PaymentDetails paymentDetails : paymentDetailList){
			orderIds.append(String.valueOf(paymentDetails.getServerOrderId())).append("~");
		}
		params.put("orderIds",orderIds.toString());


		boolean result =false;

		NoteList list=callService(params,aId,sId);

		HashMap<String,String> resultAttr=null;
		if(list!=null && list.getExtras()!=null && list.getExtras().size()>0){
			resultAttr= list.getExtras().get(0);
		}
		OrderStore store=DatabaseHolder.getInstance(context).getCartTable();
		if(resultAttr!=null){
			Iterator<String> keys=resultAttr.keySet().iterator();

			while(keys.hasNext()){
				String key=keys.next();
				String value=resultAttr.get(key);
				String[] values =value.split("~");

				PaymentDetails orderDetails=parseOrderRecord(values);
				// Duplicate guard: only records that countOrder reports as absent (count of zero
				// or less) are inserted. Records already stored locally are left untouched, not
				// overwritten.
				if(store.countOrder(orderDetails)<=0){
					store.insertOrder(orderDetails);
				}
				result =true;
			}
		}
		return result;
	}



	/**
	 * Maps one "~"-split server record onto a PaymentDetails by fixed position, indexes 0 to 33.
	 * Every read goes through AppUtil.getStringAt and the parse*Safe helpers, so the position of
	 * each field in the server format must match this mapping exactly. Adding or moving a field
	 * server-side means updating every index that follows it here.
	 */
	private PaymentDetails parseOrderRecord(String[] values){
		PaymentDetails orderDetails = new PaymentDetails();

		orderDetails.setServerOrderId(AppUtil.parseIntSafe(AppUtil.getStringAt(values, 0)));
		orderDetails.setCount(AppUtil.parseIntSafe(AppUtil.getStringAt(values,1)));
		orderDetails.setRestaurantId(AppUtil.parseIntSafe(AppUtil.getStringAt(values, 2)));
		orderDetails.setKind(AppUtil.parseIntSafe(AppUtil.getStringAt(values, 3)));
		orderDetails.setAppliedCouponId(AppUtil.parseIntSafe(AppUtil.getStringAt(values, 4)));
		orderDetails.setOrderStatus(AppUtil.getStringAt(values, 5));
		orderDetails.setTimestamp(AppUtil.parseLongSafe(AppUtil.getStringAt(values, 6)));

		orderDetails.setSubtotal(AppUtil.parseFloatSafe(AppUtil.getStringAt(values,7)));
		orderDetails.setTipAmount(AppUtil.parseFloatSafe(AppUtil.getStringAt(values,8)));
		orderDetails.setTaxAmount(AppUtil.parseFloatSafe(AppUtil.getStringAt(values, 9)));
		orderDetails.setDiscount(AppUtil.parseFloatSafe(AppUtil.getStringAt(values, 10)));

		orderDetails.setDueDate(AppUtil.parseLongSafe(AppUtil.getStringAt(values, 11)));
		orderDetails.setNote(AppUtil.getStringAt(values, 12));
		orderDetails.setLabel(AppUtil.getStringAt(values, 13));
		orderDetails.setHint(AppUtil.getStringAt(values, 14));
		orderDetails.setUnit(AppUtil.getStringAt(values, 15));
		orderDetails.setFlags(AppUtil.parseIntSafe(AppUtil.getStringAt(values, 16)));
		orderDetails.setAmount(AppUtil.parseFloatSafe(AppUtil.getStringAt(values,17)));

		orderDetails.setLoyaltyAmount(AppUtil.parseFloatSafe(AppUtil.getStringAt(values, 18)));
		orderDetails.setMessage(AppUtil.getStringAt(values, 19));
		orderDetails.setTitle(AppUtil.getStringAt(values, 20));

		// Index 21 decides where indexes 22 and 23 go. When it is "P" (any case) they fill payment
		// status and receipt code; otherwise, including when index 21 is absent or empty, they
		// fill signature and account number.
		if("P".equalsIgnoreCase(AppUtil.getStringAt(values, 21))) {
			orderDetails.setPaymentStatus(AppUtil.getStringAt(values, 22));
			orderDetails.setReceiptCode(AppUtil.getStringAt(values, 23));
		}else{
			orderDetails.setSignature(AppUtil.getStringAt(values, 22));
			orderDetails.setAccountNumber(AppUtil.getStringAt(values, 23));
		}
		orderDetails.setBankName(AppUtil.getStringAt(values, 24));
		orderDetails.setMerchant(AppUtil.getStringAt(values, 25));
		orderDetails.setConvenienceFee(AppUtil.parseFloatSafe(AppUtil.getStringAt(values,26)));
		orderDetails.setDeduction(AppUtil.parseFloatSafe(AppUtil.getStringAt(values,27)));
		orderDetails.setIndex(AppUtil.parseIntSafe(AppUtil.getStringAt(values, 28)));
		orderDetails.setCurrency(AppUtil.getStringAt(values,29));
		orderDetails.setAdhocDiscount(AppUtil.parseFloatSafe(AppUtil.getStringAt(values,30)));
		orderDetails.setService(AppUtil.parseFloatSafe(AppUtil.getStringAt(values,31)));
		orderDetails.setRate(AppUtil.parseFloatSafe(AppUtil.getStringAt(values,32)));
		orderDetails.setDeliveryStatus(AppUtil.getStringAt(values,33));


		return orderDetails;
	}


	/**
	 * Maps a one-letter order type to the label stored in the session. "D", "T" and "H" are
	 * matched case-sensitively. Any other value, including null and lowercase letters, gets the
	 * dine-in label.
	 */
	public String getOrderTypeText(String type){
		if("D".equals(type)){
			return AppSession.getInstance(context).getDeliveryLabel();
		}else if("T".equals(type)){
			return AppSession.getInstance(context).getTakeawayLabel();
		}else if("H".equals(type)){
			return AppSession.getInstance(context).getHomeLabel();
		}else{
			return AppSession.getInstance(context).getDineInLabel();
		}

	}

	/**
	 * Copies a past order into a fresh cart and reports how well it could be rebuilt. It returns
	 * -1 when the old order has no detail lines, 1 when every item and option was found, 0 when
	 * any menu item or option no longer exists, and 2 when any option's current price differs from
	 * what was stored. For example, one missing item plus one repriced option returns 2, because
	 * the final check below overrides the 0. Any current cart is removed first, and a new order
	 * row is inserted even if every item turns out to be unavailable.
	 */
	public int prepareReorder(int orderId) {
		//remove existing order
		if(AppSession.getInstance(context).getCurrentOrderId() > 0) {
			removeOrder(0, AppSession.getInstance(context).getCurrentOrderId());
		}

		// The lookup passes orderId as the first argument of findOrder, with 0 in the orderId
		// slot. The copied row is then stripped of ids, payments, coupons, times and notes so it
		// inserts as a new open order.
		PaymentDetails paymentDetails = findOrder(orderId, null, 0, false, AppSession.getInstance(context).getRestaurantId());
		float subTotal = paymentDetails.getSubtotal();
		paymentDetails.setId(0);
		paymentDetails.setServerOrderId(0);
		paymentDetails.setAppliedCouponId(0);
		paymentDetails.setFlags(0);
		paymentDetails.setAmount(0);
		paymentDetails.setUnit("");
		paymentDetails.setLabel("");
		paymentDetails.setSubtitle("");
		paymentDetails.setHint("");
		paymentDetails.setLoyaltyAmount(0);
		paymentDetails.setPoints(0);
		paymentDetails.setDueDate(0);
		paymentDetails.setTimestamp(0);
		paymentDetails.setDescription("Y");//asap
		paymentDetails.setOrderStatus("OIP");
		paymentDetails.setTipAmount(0);
		paymentDetails.setDiscount(0);
		paymentDetails.setComments("");
		paymentDetails.setMessage("N");
		paymentDetails.setTitle("");
		paymentDetails.setPaymentStatus("");
		paymentDetails.setBankName("");
		paymentDetails.setReceiptCode("");
		paymentDetails.setSignature("");
		paymentDetails.setAccountNumber("");
		paymentDetails.setMerchant("");
		paymentDetails.setStartTime(TimeUtils.getAdjustedNow(context).getTime());
		paymentDetails.setConvenienceFee(0);
		paymentDetails.setDeduction(0);
		paymentDetails.setIndex(0);


		// These two calls run before any lines are copied. They set the reorder flag that
		// placeOrder later sends, and wipe delivery times, gift data, the in-progress coupon and
		// the selected time slot.
		new OrderService(context).setReorderFlag("Y");
		new OrderService(context).setDeliveryTimes(0 , 0 , "N", true);

		int isAvailable = -1;
		boolean allItemsUnAvailable=false;
		ArrayList<PaymentSummary> orderDetailList =
				DatabaseHolder.getInstance(context).getDishTable()
						.searchDetails(orderId, 0, null);
		if (orderDetailList != null && orderDetailList.size() > 0) {

			// The new row's id becomes the target for every copied detail line. It is also saved
			// through LocationPrefs, as completeOrder does for a resumed order.
			int orderId2 = DatabaseHolder.getInstance(context).getCartTable().insertOrder(paymentDetails);
			(new LocationPrefs(context)).saveLocationId(orderId2);

			OrderDetailDao orderDetailDao = DatabaseHolder.getInstance(context).getDishTable();
			OrderDetailOptionDao orderDetailOptionDao = DatabaseHolder.getInstance(context).getFavoriteTable();
			MenuItemDao menuItemDao = DatabaseHolder.getInstance(context).getCacheTable();
			MenuItemOptionDao menuItemOptionDao = DatabaseHolder.getInstance(context).getAddressTable();

			int size = orderDetailList.size();
			PaymentSummary orderDetail ;
			isAvailable = 1;

			for(int i=0;i<size;i++){
				Invoice menuItem = null;
				orderDetail = orderDetailList.get(i);

				// Looks up the menu item as of the adjusted current time. An item that is missing
				// now is skipped entirely, together with its options.
				menuItem=menuItemDao.findMenuItem(orderDetail.getMenuId(), orderDetail.getPriceLabel(),TimeUtils.getAdjustedNow(context).getTime());


				if(menuItem == null){
					isAvailable = 0;
					continue;
				}
				float price = 0;
				// Chooses which of the menu item's three prices applies. A blank label, or one
				// matching getFooter, uses getSubtotal; a label matching getHeader uses
				// getTaxAmount; anything else uses getTipAmount. All comparisons ignore case.
				if(AppUtil.isBlank(orderDetail.getPriceLabel()) || orderDetail.getPriceLabel().equalsIgnoreCase(menuItem.getFooter()))
					price = menuItem.getSubtotal();
				else if(orderDetail.getPriceLabel().equalsIgnoreCase(menuItem.getHeader()))
					price = menuItem.getTaxAmount();
				else
					price = menuItem.getTipAmount();


				orderDetail.setOrderId(orderId2);

				orderDetail.setLoyaltyAmountApplied(0);
				orderDetail.setPrice(price);
				int tempOrderDetailId=  orderDetailDao.insertDetail(orderDetail);

				// Options are read from the old detail line's id, because the copies made below
				// are attached to the new line through tempOrderDetailId.
				ArrayList<CartItem> optionList =
						orderDetailOptionDao.getOptions(orderDetail.getOrderDetailId(),false);


				if(optionList != null && optionList.size() > 0){
					int size2 = optionList.size();
					TextLayout menuItemOption = null;
					CartItem orderDetailOption;


					for(int k=0; k < size2; k++){
						orderDetailOption = optionList.get(k);
						menuItemOption =
								menuItemOptionDao.findOption(orderDetailOption.getMaxQuantity(),
										orderDetailOption.getName());
						// A missing option sets the result to 0 and is not copied. A later price
						// mismatch still forces 2 through allItemsUnAvailable.
						if(menuItemOption == null){
							isAvailable = 0;
							continue;
						}
						// pick the option price whose label matches the ordered option
						if(menuItemOption.getTitle().equalsIgnoreCase(orderDetailOption.getName())) {
							price = menuItemOption.getLeft();
						} else if(menuItemOption.getAuthor().equalsIgnoreCase(orderDetailOption.getName())) {
							price = menuItemOption.getTop();
						} else if(menuItemOption.getLogo().equalsIgnoreCase(orderDetailOption.getName())){
							price = menuItemOption.getRight();
						} else if(menuItemOption.getHeader().equalsIgnoreCase(orderDetailOption.getName())) {
							price = menuItemOption.getBottom();
						} else if(menuItemOption.getIcon().equalsIgnoreCase(orderDetailOption.getName())) {
							price = menuItemOption.getWidth();
						} else if(menuItemOption.getLine1().equalsIgnoreCase(orderDetailOption.getName())) {
							price = menuItemOption.getHeight();
						} else if(menuItemOption.getLine2().equalsIgnoreCase(orderDetailOption.getName())) {
							price = menuItemOption.getPaddingLeft();
						} else if(menuItemOption.getLine3().equalsIgnoreCase(orderDetailOption.getName())) {
							price = menuItemOption.getPaddingTop();
						} else if(menuItemOption.getLine4().equalsIgnoreCase(orderDetailOption.getName())) {
							price = menuItemOption.getPaddingRight();
						} else if(menuItemOption.getNote().equalsIgnoreCase(orderDetailOption.getName())) {
							price = menuItemOption.getMarginLeft();
						} else if(menuItemOption.getLink().equalsIgnoreCase(orderDetailOption.getName())) {
							price = menuItemOption.getMarginTop();
						} else if(menuItemOption.getTag().equalsIgnoreCase(orderDetailOption.getName())) {
							price = menuItemOption.getMarginRight();
						} else if(menuItemOption.getCode().equalsIgnoreCase(orderDetailOption.getName())) {
							price = menuItemOption.getMarginBottom();
						} else if(menuItemOption.getLabel().equalsIgnoreCase(orderDetailOption.getName())) {
							price = menuItemOption.getSpacing();
						} else if(menuItemOption.getSummary().equalsIgnoreCase(orderDetailOption.getName())) {
							price = menuItemOption.getLineSpacing();
						} else if(menuItemOption.getHint().equalsIgnoreCase(orderDetailOption.getName())) {
							price = menuItemOption.getScaleX();
						} else if(menuItemOption.getSource().equalsIgnoreCase(orderDetailOption.getName())) {
							price = menuItemOption.getScaleY();
						} else if(menuItemOption.getTarget().equalsIgnoreCase(orderDetailOption.getName())) {
							price = menuItemOption.getRotation();
						} else if(menuItemOption.getOwner().equalsIgnoreCase(orderDetailOption.getName())) {
							price = menuItemOption.getOpacity();
						} else if(menuItemOption.getExtra().equalsIgnoreCase(orderDetailOption.getName())) {
							price = menuItemOption.getWeight();
						} else if(menuItemOption.getComment().equalsIgnoreCase(orderDetailOption.getName())) {
							price = menuItemOption.getFontSize();
						} else if(menuItemOption.getRemark().equalsIgnoreCase(orderDetailOption.getName())) {
							price = menuItemOption.getLineHeight();
						} else if(menuItemOption.getCaption().equalsIgnoreCase(orderDetailOption.getName())) {
							price = menuItemOption.getLetterSpacing();
						} else if(menuItemOption.getSubtitle().equalsIgnoreCase(orderDetailOption.getName())) {
							price = menuItemOption.getVerticalOffset();
						} else if(menuItemOption.getFooter().equalsIgnoreCase(orderDetailOption.getName())) {
							price = menuItemOption.getIndent();
						} else {
							price = 0;
						}
						// getDiscount holds the price stored on the old option. An exact float
						// inequality with the current price, including the fallback price of 0
						// when no label matches, marks the reorder as repriced. The new price is
						// then saved on the copied option.
						if (orderDetailOption.getDiscount() != price) {
							isAvailable = 2;
							allItemsUnAvailable=true;
						}
						orderDetailOption.setPriceCents(tempOrderDetailId);
						orderDetailOption.setDiscount(price);
						orderDetailOptionDao.insertOption(orderDetailOption);
					}
				}
			}

			// Clears the isSCChanged preference so that updateCartPrice recomputes the service
			// charge from session settings instead of reusing the order's stored value.
			// updateCartPrice is then called with saveOnly false, so updateOrderTotals also runs.
			new OrderService(context).setSCChanged(false);
			updateCartPrice(orderId2,null,false);
		}
		if(allItemsUnAvailable){
			isAvailable =2;
		}

		return isAvailable;
	}

	/**
	 * Makes the given stored order the active cart again. It resets its row, saves its id and
	 * delivery info in LocationPrefs, and restores its due date as both delivery times. The
	 * changes to amount and flags when checkout is done only touch the passed object; nothing here
	 * writes them back to the database.
	 */
	public void completeOrder(PaymentDetails orderDetails,boolean isCheckoutDone){

		DatabaseHolder.getInstance(context).getCartTable()
				.resetOrder(orderDetails.getId());

		LocationPrefs deliveryPrefs= new LocationPrefs(context);
		deliveryPrefs.saveLocationId(orderDetails.getId());
		deliveryPrefs.submitOrderInfo(orderDetails.getUnit(),
				orderDetails.getSortOrder(),
				AppSession.getInstance(context).getLocationBased(),
				AppSession.getInstance(context).getDeliveryAddressId());
		setDeliveryTimes(orderDetails.getDueDate(),orderDetails.getDueDate(), orderDetails.getDescription(),false);
		orderDetails.setTimestamp(orderDetails.getDueDate());

		if(isCheckoutDone) {
			orderDetails.setAmount(0);
			orderDetails.setFlags(0);
		}
	}

	/**
	 * The preference key "orderTime" receives expDeliveryTime and "expDelTime" receives orderTime.
	 * So getOrderTime returns the second argument and getExpDelTime the first, while the database
	 * update below keeps the argument order. Every reset call in this class passes 0 for both, so
	 * the crossing only shows when the two values differ.
	 */
	public void setDeliveryTimes(long orderTime, long expDeliveryTime, String isAsap, boolean clearGiftDetails){
		Preferences.getPrefs(context).putLong("orderTime", expDeliveryTime);
		Preferences.getPrefs(context).putLong("expDelTime", orderTime);
		Preferences.getPrefs(context).putString("asapFlag",isAsap);
		// The reset path clears saved location info, the in-progress coupon, all gift fields and
		// the time slot. Every successful order and every removal of the current cart goes through
		// here with true.
		if(clearGiftDetails){
			(new LocationPrefs(context)).saveLocationId(0);
			(new LocationPrefs(context)).submitOrderInfo("",0,"",0);
			(new CouponService(context)).setInProgressCoupon(null,false);
			this.clearGiftDetails();
			clearGiftAMeal();
			setSelectedTimeSlot(0);
		}
		// The database is only touched when the session has a current order, that is, an id above
		// zero.
		if(AppSession.getInstance(context).getCurrentOrderId()>0) {
			DatabaseHolder.getInstance(context).getCartTable()
					.updateDeliveryTimes(AppSession.getInstance(context).getCurrentOrderId(),
							orderTime, expDeliveryTime, isAsap);
		}
	}

	public String getOrderNotes(int orderId){
		return DatabaseHolder.getInstance(context).getCartTable().getNotes(orderId);
	}


	public long getExpDelTime(){
		return Preferences.getPrefs(context).getLong("expDelTime");
	}

	public long getOrderTime(){
		return Preferences.getPrefs(context).getLong("orderTime");
	}

	/**
	 * Defaults to "N" when no ASAP choice has been stored yet.
	 */
	public String getAsapFlag(){
		return Preferences.getPrefs(context).getString("asapFlag","N");
	}

	public void setOrderFromMenuFlag(String flag){
		Preferences.getPrefs(context).putString("isFromMenuFragment",flag);
	}

	public String getFromMenuFlag(){
		return Preferences.getPrefs(context).getString("isFromMenuFragment","N");
	}

	public void setOnlyFirstTime(boolean isBoolean){
		Preferences.getPrefs(context).putBoolean("isOnlyFirstTime",isBoolean);
	}

	/**
	 * Reads true until setOnlyFirstTime stores something else, so a fresh install counts as the
	 * first time.
	 */
	public boolean isOnlyFirstTime(){
		return Preferences.getPrefs(context).getBoolean("isOnlyFirstTime",true);
	}

	public boolean checkOrderExists(String orderCode,int extra,boolean isFirstOrder){
		return DatabaseHolder.getInstance(context).getCartTable()
				.hasOrders(orderCode,extra,isFirstOrder);
	}

	public void openMenuList(){
		openMenuListWithFlags(false,false);
	}

	/**
	 * Passes empty strings for rating and cuisines, and false for isFromFavs.
	 */
	public void openMenuListWithFlags(boolean isFromNotification, boolean isFbLikeCouponNotification){
		startMenuListActivity(false,isFromNotification,isFbLikeCouponNotification,"","");
	}

	public void openMenuListWithInfo(boolean isFromFavs, String restoRatings,
									 String cuisines){
		startMenuListActivity(isFromFavs,false,false,restoRatings,cuisines);
	}

	/**
	 * Reads the key straight from the "iMenu4u" shared-preferences file in private mode (0), not
	 * through Preferences. It returns "" when the key is absent.
	 */
	public String getReorderFlag(){
		return context.getSharedPreferences("iMenu4u", 0)
				.getString("isReorderFlag", "");
	}

	public void setReorderFlag(String flag){
		Preferences.getPrefs(context).putString("isReorderFlag", flag);
	}

	/**
	 * Submits the current cart as a new order and returns five strings: the server "result",
	 * "validationMsg", "maxOrderPerTimeSlotLimitMsg", "maxQtyPerDayLimitMsg", and the profile's
	 * street value (also sent as guestUserEmailId). If there is no usable reply the first entry
	 * stays "N" and entries 1 to 3 stay empty. Only a "Y" result updates the local order.
	 */
	public String[] placeOrder(PaymentDetails orderDetails,boolean isPaytmPayment){
		String aId="a1022",sId="s003";
		Map<String,String> params =buildParams(AppSession.getInstance(context));
		int orderId=orderDetails.getId();

		params.put("restaurantId", String.valueOf(AppSession.getInstance(context).getRestaurantId()));
		params.put("customerId", String.valueOf(AppSession.getInstance(context).getPersonId()));
		params.put("orderStatus", "OP");

		String orderType=orderDetails.getUnit();
		// This one timestamp is both the "orderDate" sent and the date stored with the server ids
		// on success, so the two match exactly.
		long orderTime=TimeUtils.getAdjustedNow(context).getTime();

		params.put("orderDate", String.valueOf(orderTime));
		params.put("expDelivery", String.valueOf(orderDetails.getDueDate()));
		params.put("totalAmt", String.valueOf(orderDetails.getSubtotal()));
		params.put("tipAmt", String.valueOf(orderDetails.getTipAmount()));
		params.put("taxAmt", String.valueOf(orderDetails.getTaxAmount()));
		params.put("discountAmt", String.valueOf(orderDetails.getDiscount()));
		params.put("appliedCouponId", String.valueOf(orderDetails.getAppliedCouponId()));
		params.put("orderType",orderDetails.getNote());
		params.put("masterFacId", String.valueOf(20));
		params.put("frCode", orderDetails.getLabel());
		params.put("frComments",orderDetails.getHint());
		params.put("memberLgnId", AppSession.getInstance(context).getLoginId());
		params.put("comments", orderDetails.getComments());
		params.put("deliveryType",orderType);
		params.put("smsPermission",orderDetails.getToken());
		params.put("emailpermission", orderDetails.getReference());
		params.put("adhocDiscount", String.valueOf(orderDetails.getAdhocDiscount()));


		if("Y".equalsIgnoreCase(AppSession.getInstance(context).getLocationBased())){//locationBaseDelivery
			params.put("locationBaseDelivery","Y");
		}else{
			params.put("locationBaseDelivery", "N");
		}


		// Flattens the cart lines into parallel "~"-separated lists, one position per line. Two
		// lines with menu ids 5 and 9, the second with a blank price label, give menuIds "5~9" and
		// priceLabels "<label>~null". Blank notes become "null" and blank closed-deal markers "N",
		// so every list has the same number of positions. An empty cart leaves all of these lists
		// null.
		OrderDetailDao orderDetailDao = new OrderDetailDao(context);
		ArrayList<PaymentSummary> cartDetails =orderDetailDao.searchDetails(orderId, 0, null);
		int cartSize = cartDetails.size();
		String menuIds = null;
		String menuQuantities = null;
		String menuPrices = null;
		String menuPriceLabels = null;
		String loyaltyPriceCents = null;
		String orderDetailOptions = null;
		String orderNotes = null;
		String closedDealMenuStatus = null;
		for(int i=0; i < cartSize; i++){
			String menuItemNote;
			PaymentSummary orderDetail = cartDetails.get(i);

			menuItemNote = "null";
			// The first line starts each list without a separator; every later line prepends "~".
			// Adding a new list means updating both branches.
			if(i == 0){
				menuIds =  String.valueOf(orderDetail.getMenuId());
				menuQuantities = String.valueOf(orderDetail.getMenuQuantity());
				menuPrices = String.valueOf(orderDetail.getPrice());
				if(!AppUtil.isBlank(orderDetail.getPriceLabel()))
					menuPriceLabels = orderDetail.getPriceLabel();
				else
					menuPriceLabels ="null";
				loyaltyPriceCents = String.valueOf(orderDetail.getLoyaltyAmountApplied());

				orderDetailOptions = buildOrderOptions(orderDetail.getOrderDetailId());
				if(!AppUtil.isBlank(orderDetail.getNote()))
					menuItemNote = orderDetail.getNote();
				orderNotes = menuItemNote;
				if(!AppUtil.isBlank(orderDetail.getClosedDealMenu()))
					closedDealMenuStatus = orderDetail.getClosedDealMenu();
				else
					closedDealMenuStatus = "N";

			}else{

				menuIds += "~" + orderDetail.getMenuId();
				menuQuantities += "~" + orderDetail.getMenuQuantity();
				menuPrices += "~" + orderDetail.getPrice();
				menuPriceLabels += "~";
				if(!AppUtil.isBlank(orderDetail.getPriceLabel()))
					menuPriceLabels += orderDetail.getPriceLabel();
				else
					menuPriceLabels +="null";
				loyaltyPriceCents += "~" + String.valueOf(orderDetail.getLoyaltyAmountApplied());

				orderDetailOptions += "~" + buildOrderOptions(orderDetail.getOrderDetailId());

				if(!AppUtil.isBlank(orderDetail.getNote()))
					menuItemNote = orderDetail.getNote();
				orderNotes += "~" +  menuItemNote;
				if(!AppUtil.isBlank(orderDetail.getClosedDealMenu()))
					closedDealMenuStatus += "~" + orderDetail.getClosedDealMenu();
				else
					closedDealMenuStatus += "~" + "N";
			}
		}

		params.put("menuIds", menuIds);
		params.put("menuQtys", menuQuantities);
		params.put("prices", menuPrices);
		params.put("priceLabels", menuPriceLabels);
		params.put("orderDetailOptions", orderDetailOptions);
		params.put("loyaltyAmntApplied", loyaltyPriceCents);
		params.put("loyaltyPointConsumed", String.valueOf(orderDetails.getPoints()));
		params.put("orderNotes", orderNotes);
		params.put("closedDealMenuStatus", closedDealMenuStatus);
		params.put("deliveryAddressId", String.valueOf(orderDetails.getFlags()));
		params.put("deliveryCharges", String.valueOf(orderDetails.getAmount()));
		params.put("loyaltiDiscount", String.valueOf(orderDetails.getLoyaltyAmount()));
		params.put("favouriteOrder", orderDetails.getMessage());
		params.put("favouriteOrderTag", orderDetails.getTitle());
		params.put("token", orderDetails.getReason());
		params.put("cardNumber", orderDetails.getFooter());
		params.put("cvc", orderDetails.getSummary());
		params.put("expMonth", String.valueOf(orderDetails.getAttempts()));
		params.put("expYear", String.valueOf(orderDetails.getLimit()));
		params.put("cardType", orderDetails.getHeader());
		params.put("receiptEmail", orderDetails.getBranch());
		params.put("currTime", String.valueOf(TimeUtils.getAdjustedNow(context).getTime()));
		params.put("lastName", orderDetails.getLastName());
		params.put("firstName", orderDetails.getFirstName());

		// guest user name, phone and email for guest checkout
		ProfileDetails profileDetails=DatabaseHolder.getInstance(context).getHistoryTable().getPerson();
		// Guest contact details are added only when the login type is not 1 and a profile row
		// exists.
		if(AppUtil.getLoginType(context)!=1 && profileDetails!=null) {
			params.put("guestUserPhone", profileDetails.getPhone());
			params.put("guestUserEmailId", profileDetails.getStreet());
			params.put("guestUserName", profileDetails.getName());
		}
		params.put("cardConvFees",String.valueOf(orderDetails.getConvenienceFee()));

		params.put("asapFlag",orderDetails.getDescription());

		params.put("creditApplied",String.valueOf(orderDetails.getDeduction()));

		params.put("isPaytmPaymentInProgress",isPaytmPayment?"Y":"N");
		params.put("masterFacId", String.valueOf(20));

		params.put("giftEmailId",getFriendEmail());
		params.put("giftMobile",getFriendMobile());
		params.put("giftMessage",getGiftMessage());

		params.put("tipInCash",orderDetails.getCurrency());
		// Credit details are sent only when some credit was applied; otherwise the parameter is
		// null.
		params.put("usedCreditDetails",(orderDetails.getDeduction()>0)?getCreditMap():null);
		params.put("androidPayPayment",orderDetails.getStatus());
		params.put("reorderFlag",new OrderService(context).getReorderFlag());
		params.put("dineInNumberofGuest",String.valueOf(orderDetails.getSortOrder()));
		params.put("businessName",orderDetails.getTag());
		params.put("serviceCharge",String.valueOf(orderDetails.getService()));
		params.put("underValueDeliveryCharge",String.valueOf(orderDetails.getSurcharge()));
		params.put("zipcode",String.valueOf(orderDetails.getAddress()));
		params.put("orderDelStatus","DOR");
		params.put("delDistance",String.valueOf(orderDetails.getRate()));


		// The reorder flag is cleared once it has been copied into the parameters and before the
		// call, so it is reset even if the request then fails.
		new OrderService(context).setReorderFlag("");

		String[] result=new String[]{"N","","","",(profileDetails!= null)?profileDetails.getStreet():""};
		HashMap<String,String> resultAttr=null;
		NoteList list=callService(params,aId,sId);

		if(list!=null && list.getExtras()!=null && list.getExtras().size()>0){
			resultAttr= list.getExtras().get(0);
		}
		if(resultAttr!=null){
			result[0]=resultAttr.get("result");
			result[1]=resultAttr.get("validationMsg");
			result[2] = resultAttr.get("maxOrderPerTimeSlotLimitMsg");
			result[3] = resultAttr.get("maxQtyPerDayLimitMsg");
			if("Y".equals(result[0])){
				orderDetails.setReceiptCode(resultAttr.get("paymentComment"));
				orderDetails.setPaymentStatus(resultAttr.get("paymentStatus"));
				orderDetails.setBankName(resultAttr.get("paymentTransId"));
				orderDetails.setServerOrderId(AppUtil.parseIntSafe(resultAttr.get("orderId")));
				orderDetails.setMode(AppUtil.parseIntSafe(resultAttr.get("loyaltyPointEarned")));
				// Keeps an existing positive kind and only adopts the server's customerId when the
				// local value is zero or negative.
				int custId=(orderDetails.getKind()<=0)?AppUtil.parseIntSafe(resultAttr.get("customerId")):orderDetails.getKind();
				orderDetails.setKind(custId);
				OrderStore store=DatabaseHolder.getInstance(context).getCartTable();
				int displayOrderId=AppUtil.parseIntSafe(resultAttr.get("displayOrderId"));
				store.updateOrderIdsAndDate(AppUtil.parseIntSafe(resultAttr.get("orderId")), orderId, displayOrderId, orderTime);
				// The convenience fee is stored only when payment status is exactly "D"; every
				// other status stores 0.
				store.updatePayment(orderId, orderDetails.getPaymentStatus(), orderDetails.getReceiptCode(), orderDetails.getBankName(), "D".equals(orderDetails.getPaymentStatus())?orderDetails.getConvenienceFee():0);
				// A non-null payment status other than "D" or "N" leaves the order at "NP" with an
				// empty delivery status. For example status "X" gives "NP" and "". A null, "D" or
				// "N" status gives "OP" with delivery status "DOR".
				String orderStatus=(orderDetails.getPaymentStatus()!=null && !"D".equals(orderDetails.getPaymentStatus()) && !"N".equals(orderDetails.getPaymentStatus()))?"NP":"OP";
				store.updateOrderStatus(orderId, 0, orderStatus);
				String orderDelStatus=("OP".equalsIgnoreCase(orderStatus))?"DOR":"";
				store.updateDeliveryStatus(orderId,0,orderDelStatus);
				// The cleared test uses isBlank and ignores case, while the status choice above
				// compares case-sensitively. Only the cleared path wipes guest data, credit and
				// delivery scratch state.
				boolean isCleared=(AppUtil.isBlank(orderDetails.getPaymentStatus()) || "D".equalsIgnoreCase(orderDetails.getPaymentStatus()) || "N".equalsIgnoreCase(orderDetails.getPaymentStatus()));

				if(isCleared) {
					if(AppUtil.getLoginType(context)!=1){
						DatabaseHolder.getInstance(context).getHistoryTable().deleteAll();
						DatabaseHolder.getInstance(context).getCategoryTable().deleteAddresses(AppSession.getInstance(context).getRestaurantId(), 0);
					}
					setAvailableCredit(0);
					new OrderService(context).setDeliveryTimes(0, 0, "N", true);
				}
			}
		}
		return result;
	}

	/**
	 * Pays for an order that already has a server id. With payByCard the result is true only when
	 * the returned payment status is "D" (any case), and the payment fields are stored locally
	 * either way. Otherwise the result is the reply's status being exactly "Y". On success the
	 * order moves to "OP"/"DOR" and the same scratch state as in placeOrder is cleared.
	 */
	public boolean payOrder(PaymentDetails orderDetails,boolean payByCard){
		Map<String,String> params =buildParams(AppSession.getInstance(context));
		String aId="a1022",sId="s2038";

		params.put("orderId", String.valueOf(orderDetails.getServerOrderId()));
		params.put("token", orderDetails.getReason());
		params.put("receiptEmail", orderDetails.getBranch());
		params.put("currTime", String.valueOf(TimeUtils.getAdjustedNow(context).getTime()));
		params.put("cardNumber", orderDetails.getFooter());
		params.put("cvc", orderDetails.getSummary());
		params.put("expMonth", String.valueOf(orderDetails.getAttempts()));
		params.put("expYear", String.valueOf(orderDetails.getLimit()));
		params.put("lastName", orderDetails.getLastName());
		params.put("firstName", orderDetails.getFirstName());
		params.put("cardType", orderDetails.getHeader());
		params.put("cardConvFees",String.valueOf(orderDetails.getConvenienceFee()));
		params.put("payByCard",payByCard?"Y":"N");
		params.put("loyaltyPointConsumed", String.valueOf(orderDetails.getPoints()));
		params.put("creditApplied",String.valueOf(orderDetails.getDeduction()));
		params.put("appliedCouponId", String.valueOf(orderDetails.getAppliedCouponId()));
		params.put("usedCreditDetails",(orderDetails.getDeduction()>0)?getCreditMap():null);
		params.put("masterFacId", String.valueOf(20));

		NoteList list=callService(params,aId,sId);
		boolean result=false;
		HashMap<String,String> resultAttr=null;

		if(list!=null && list.getExtras()!=null && list.getExtras().size()>0){
			resultAttr= list.getExtras().get(0);
		}
		if(resultAttr!=null){
			if(payByCard){
				orderDetails.setPaymentStatus(resultAttr.get("paymentStatus"));
				orderDetails.setReceiptCode(resultAttr.get("paymentComment"));
				orderDetails.setBankName(resultAttr.get("paymentTransId"));
				new OrderStore(context).updatePayment(orderDetails.getId(), orderDetails.getPaymentStatus(), orderDetails.getReceiptCode(), orderDetails.getBankName(), "D".equals(orderDetails.getPaymentStatus())?orderDetails.getConvenienceFee():0);
				result="D".equalsIgnoreCase(orderDetails.getPaymentStatus());
			}else{
				result="Y".equals(resultAttr.get("status"));
			}
			if(result){
				DatabaseHolder.getInstance(context).getCartTable().updateOrderStatus(orderDetails.getId(), 0, "OP");
				DatabaseHolder.getInstance(context).getCartTable().updateDeliveryStatus(orderDetails.getId(), 0, "DOR");
				orderDetails.setMode(AppUtil.parseIntSafe(resultAttr.get("loyaltyPointEarned")));
				setAvailableCredit(0);
				if(AppUtil.getLoginType(context)!=1){
					DatabaseHolder.getInstance(context).getHistoryTable().deleteAll();
				}
				new OrderService(context).setDeliveryTimes(0, 0, "N", true);
			}
		}
		return result;
	}

	public void markNavigateAvailable(){
		Preferences.getPrefs(context).putBoolean("isNavigateAvailable",true);
	}


	/**
	 * Records a delay on the stored order and tells the user about it. It returns without
	 * notifying when updateDelayTime reports a negative result. The notification and the banner
	 * both carry the new ready time: for example a due time of 18:30 with delayTime 15 reads "...
	 * ready by 06:45 PM" plus the month and day. If the order cannot be found, a shorter text
	 * without the time is used.
	 */
	@SuppressLint("WrongConstant")
	public void showDelayNotification(Context context,int orderId,int displayOrderId,int restId, int delayTime,String restoName){
		int result=DatabaseHolder.getInstance(context).getCartTable()
				.updateDelayTime(orderId,delayTime);
		if (result < 0)
			return;

		boolean isDemo = AppUtil.isDemoMode();
		Intent notificationIntent=null;

		PaymentDetails details=findOrder(0,null,orderId,false,restId);
		String info1=(details!=null)?"Your Order "+displayOrderId
				+" getting delayed. Now order will be ready by "+new SimpleDateFormat("hh:mm a MMM dd")
				.format(new Date(AppUtil.addMinutesToTime(context, details.getDueDate(), delayTime))):
				"Your Order "+displayOrderId+" getting delayed";

		// In demo mode with no current cart, tapping the notification restarts from the splash
		// screen with the restaurant id and notification id 1001. Otherwise it opens the orders
		// list. The restaurant name is attached only in demo mode.
		if (isDemo && AppSession.getInstance(context).getCurrentOrderId() <= 0) {
			notificationIntent = new Intent(context, SplashActivity.class);
			notificationIntent.putExtra("launch4Notification", true);
			notificationIntent.putExtra("notificationId", 1001);
			notificationIntent.putExtra("restaurantId", restId);
		} else {
			notificationIntent = new Intent(context, MyOrdersActivity.class);
		}
		notificationIntent.putExtra("restName", (isDemo ? restoName : null));
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		// Request code 0 with FLAG_UPDATE_CURRENT means an existing matching PendingIntent gets
		// this intent's extras instead of the old ones.
		PendingIntent intent2 = PendingIntent.getActivity(context, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		AppUtil.showNotification(context, intent2,
				info1, false, 1001, true, null, (isDemo ? restoName : null));

		LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("RefreshBanner"));
		BannerManager bannerManager=new BannerManager(context);
		bannerManager.saveBanner(restId, "Your Order "
				+ displayOrderId + " update", info1, "NO");
	}


	/**
	 * Passes 0 as the first argument and orderId as the second, the same positions setOrderStatus
	 * uses for updateOrderStatus.
	 */
	public void setOrderNote(int orderId,String note){
		DatabaseHolder.getInstance(context).getCartTable()
				.updateDeliveryStatus(0,orderId,note);
	}


	public void clearGiftAMeal(){
		Preferences.getPrefs(context).putString("giftAMeal","");
	}

	public void setGiftAMeal(String item){
		Preferences.getPrefs(context).putString("giftAMeal",item);
	}

	public String getGiftAMealValue(){
		return Preferences.getPrefs(context).getString("giftAMeal");
	}

	/**
	 * Also clears "giftAMeal" and resets the time-slot key that setSelectedTimeSlot writes, so one
	 * call wipes every gift-related value.
	 */
	public void clearGiftDetails(){
		Preferences.getPrefs(context).putString("frdEmail","");
		Preferences.getPrefs(context).putString("frdMobile","");
		Preferences.getPrefs(context).putString("giftMsg","");
		Preferences.getPrefs(context).putString("giftAMeal","");
		Preferences.getPrefs(context).putLong("isSelectTimeSloat",0);
	}

	public void saveGiftDetails(String friendEmail,String friendMobile,String giftMessage){
		Preferences.getPrefs(context).putString("frdEmail",friendEmail);
		Preferences.getPrefs(context).putString("frdMobile",friendMobile);
		Preferences.getPrefs(context).putString("giftMsg",giftMessage);
	}

	public String getFriendEmail(){
		return Preferences.getPrefs(context).getString("frdEmail");
	}

	public String getFriendMobile(){
		return Preferences.getPrefs(context).getString("frdMobile");
	}

	public String getGiftMessage(){
		return Preferences.getPrefs(context).getString("giftMsg");
	}

	public void updateOrderField(int orderId,String frCode,String frComments,String frTitle){
		DatabaseHolder.getInstance(context).getCartTable()
				.updateFrDetails(orderId, frCode, frComments, frTitle);
	}

	/**
	 * Checks a code with the server for the current restaurant. On a "Y" status (any case) it
	 * stores the code, an empty comment and the returned "frTitle" on the session's current order,
	 * and returns that title. Every other outcome returns "".
	 */
	public String validateFrCode(String frCode){
		Map<String,String> params =buildParams(AppSession.getInstance(context));
		String aId="a1022",sId="s2018";
		String title = "";

		params.put("restaurantId", String.valueOf(AppSession.getInstance(context).getRestaurantId()));
		params.put("frCode",frCode);
		params.put("validateTime", String.valueOf(TimeUtils.getAdjustedNow(context).getTime()));


		NoteList list=callService(params,aId,sId);
		HashMap<String,String> resultAttr=null;

		if(list!=null && list.getExtras()!=null && list.getExtras().size()>0){
			resultAttr= list.getExtras().get(0);
		}

		if(resultAttr!=null && "Y".equalsIgnoreCase(resultAttr.get("status"))){
			DatabaseHolder.getInstance(context).getCartTable().updateFrDetails(AppSession.getInstance(context).getCurrentOrderId(), frCode, "",
							resultAttr.get("frTitle"));
			title = resultAttr.get("frTitle");
		}

		return title;
	}

	/**
	 * Storing exactly 0 also clears the saved credit map, which placeOrder and payOrder send as
	 * "usedCreditDetails".
	 */
	public void setAvailableCredit(float credit){
		Preferences.getPrefs(context).putFloat("availableCredit", credit);
		if(credit == 0)
			setCreditMap(null);
	}

	public float getAvailableCredit(){
		return Preferences.getPrefs(context).getFloat("availableCredit", 0);
	}

	public void setCreditMap(String map){
		Preferences.getPrefs(context).putString("creditMap", map);
	}

	public String getCreditMap(){
		return Preferences.getPrefs(context).getString("creditMap",null);
	}

	// first stored order that is not yet due and neither delivered nor cancelled
	public PaymentDetails getActiveOrder(){
		// Walks orders in the order listOrders returns them and stops at the first match, so which
		// order is "active" depends on the store's ordering.
		Iterator<PaymentDetails> iterator=listOrders(0,false,false,false).iterator();
		while(iterator.hasNext()){
			PaymentDetails orderDetails=iterator.next();
			if(TimeUtils.compareDays(context, new Date(), new Date(orderDetails.getDueDate()))<=0
					&& !"OD".equalsIgnoreCase(orderDetails.getOrderStatus())
					&& !"OCL".equalsIgnoreCase(orderDetails.getOrderStatus())){
				return orderDetails;
			}
		}
		return null;
	}

	/**
	 * Serializes one cart line's options as "maxQuantity_name_discount#" per option. For example
	 * maxQuantity 3, name "Cheese" and discount 1.5 give "3_Cheese_1.5#". A null list gives "null"
	 * and an empty list gives "". placeOrder joins these strings across lines with "~".
	 */
	private String buildOrderOptions(int cartDetailId) {
		ArrayList<CartItem> options= DatabaseHolder.getInstance(context)
				.getFavoriteTable().getOptions(cartDetailId,false);

		StringBuilder buffer = new StringBuilder();
		if(options != null){
			for(CartItem cartItemOption :  options){
				buffer.append(cartItemOption.getMaxQuantity());
				buffer.append("_").append(cartItemOption.getName());
				buffer.append("_").append(cartItemOption.getDiscount());
				buffer.append("#");
			}
		}
		else
			buffer.append("null");
		return buffer.toString();
	}

	/**
	 * Stores the rounded quantity through updateLoyalty, then recomputes totals with saveOnly
	 * true, so updateOrderTotals is not called.
	 */
	public void updateMenuQuantity(int orderId, float quantity, int orderDetailId){
		DatabaseHolder.getInstance(context).getCartTable().updateLoyalty(orderId,
				AppUtil.formatRounded(quantity), orderDetailId);
		updateCartPrice(orderId,null,true);
	}

	/**
	 * Recomputes the cart subtotal, tax and extra charge for orderId and saves them through
	 * updateAmounts. It returns the subtotal, or 0 for an empty cart. Every line adds price times
	 * quantity, plus each option's price times the same quantity: a 10.0 item with quantity 2 and
	 * one 1.5 option adds 23.0. When saveOnly is false, updateOrderTotals is also called with
	 * zeros.
	 */
	public float updateCartPrice(int orderId,String name,boolean saveOnly){
		ArrayList<PaymentSummary> orderDetailList =new OrderDetailDao(context).searchDetails(orderId, 0, null);
		OrderDetailOptionDao orderDetailOptionDao = DatabaseHolder.getInstance(context).getFavoriteTable();
		float total=0;
		if(orderDetailList != null && orderDetailList.size() > 0) {

			int size = orderDetailList.size();
			PaymentSummary orderDetail;

			for (int i = 0; i < size; i++) {
				orderDetail = orderDetailList.get(i);

				total += (orderDetail.getPrice() * orderDetail.getMenuQuantity());

				ArrayList<CartItem> options =
						orderDetailOptionDao.getOptions(orderDetail.getOrderDetailId(),false);
				int optionCount=(options!=null)?options.size():0;

				for(int k=0;k<optionCount;k++){
					CartItem option=options.get(k);
					total += (option.getDiscount()*orderDetail.getMenuQuantity());
				}
			}


			// The restaurant row's getRating value is used as a tax percentage. Note that the
			// order charges below come from the session's current order, not from orderId.
			float taxRate=DatabaseHolder.getInstance(context).getOrderTable()
					.findById(AppSession.getInstance(context).getRestaurantId()).getRating();

			PaymentDetails orderDetails=DatabaseHolder.getInstance(context).getCartTable().findOrder(AppSession.getInstance(context).getCurrentOrderId(), null, 0, false,0);
			// Outside dine-in ("N"), discount and loyalty are subtracted before tax. For example
			// subtotal 23, amount 2, surcharge 0, discount 5, loyalty 0 and rate 10 give
			// (23+2-5)*0.10 = 2.0. Otherwise the tax is taken on 25, giving 2.5.
			float tax=("N".equalsIgnoreCase(AppSession.getInstance(context).getDineInFlag()))?
					(total+orderDetails.getAmount()+orderDetails.getSurcharge()
							-(orderDetails.getDiscount()+orderDetails.getLoyaltyAmount()))*(taxRate/100):
					(total+orderDetails.getAmount()+orderDetails.getSurcharge())*(taxRate/100);

			float extraCharge=0;
			// Unless the isSCChanged preference is set, the fixed charge setting is parsed by
			// splitting on "P". "P5" splits into "" and "5", giving 5 percent of the order's
			// stored subtotal (not the new total). "3" gives a flat 3. "5P" splits into "5" only,
			// so it is also flat. When the preference is set, the order's stored service value is
			// kept.
			if(!isCreditChanged()) {
				if (TextUtils2.notEmpty(AppSession.getInstance(context).getFixedCharge())) {
					String fixedArr[] = AppSession.getInstance(context).getFixedCharge().split("P");
					if (fixedArr.length > 1) {
						float per = TextUtils2.parseFloat(fixedArr[1]);
						extraCharge = (per * orderDetails.getSubtotal()) / 100;
					} else {
						extraCharge = TextUtils2.parseFloat(fixedArr[0]);
					}
				}
			}else{
				extraCharge=orderDetails.getService();
			}

			// The percent charge setting is parsed the same way. The larger of the two results
			// wins, so this can raise the extra charge but never lower it.
			if(TextUtils2.notEmpty(AppSession.getInstance(context).getPercentCharge())){
				String fixedArr[]=AppSession.getInstance(context).getPercentCharge().split("P");
				float extraCharge1=0;
				if(fixedArr.length>1){
					float per=TextUtils2.parseFloat(fixedArr[1]);
					extraCharge1=(per*orderDetails.getSubtotal())/100;
				}else{
					extraCharge1=TextUtils2.parseFloat(fixedArr[0]);
				}
				if(extraCharge<extraCharge1){
					extraCharge=extraCharge1;
				}
			}

			DatabaseHolder.getInstance(context).getCartTable()
					.updateAmounts(orderId,total,
							AppUtil.formatRounded(tax),
							name,AppUtil.formatRounded(orderDetails.getLoyaltyAmount()),0,saveOnly,
							AppUtil.formatRounded(extraCharge));
		}else{

			// An empty or missing cart zeroes every stored amount, while the saveOnly flag is
			// still honoured.
			DatabaseHolder.getInstance(context).getCartTable()
					.updateAmounts(orderId,0,0,null,0,0,saveOnly,0);
		}
		if(!saveOnly){
			new OrderService(context).updateOrderTotals(orderId,0,0,0,0);
		}

		return total;
	}


	public void updateOrderInstructions(int orderId,int infoId,String comments){
		DatabaseHolder.getInstance(context).getCartTable()
				.updateNotes(orderId, infoId, comments);
	}

	public void updateOrderComments(int orderId,String comments){
		DatabaseHolder.getInstance(context).getCartTable()
				.updateComments(orderId, comments);
	}

	public void updateOrderDelivery(int orderId, float deliveryCharge){
		DatabaseHolder.getInstance(context).getCartTable()
				.updateServiceCharge(orderId, deliveryCharge);
	}

	/**
	 * Zeroes the order's discount through updateDiscount and deletes the coupon row by
	 * couponMenuId. The two deletes are independent.
	 */
	public void removeOrderItem(int orderId, int couponMenuId) {
		DatabaseHolder.getInstance(context).getCartTable().updateDiscount(
				orderId, 0, 0);
		DatabaseHolder.getInstance(context).getItemTable().deleteCoupon(couponMenuId);
	}

	/**
	 * Shares its key with clearGiftDetails, which also resets this value to 0.
	 */
	public void setSelectedTimeSlot(long timeSlot){
		Preferences.getPrefs(context).putLong("isSelectTimeSloat", timeSlot);
	}

	public long getSelectedTimeSlot(){
		return Preferences.getPrefs(context).getLong("isSelectTimeSloat");
	}

	public void setSCChanged(boolean isChanged){
		Preferences.getPrefs(context).putBoolean("isSCChanged", isChanged);
	}

	/**
	 * Reads the same "isSCChanged" key that setSCChanged writes. It defaults to false, which makes
	 * updateCartPrice recompute the charge from settings.
	 */
	public boolean isCreditChanged(){
		return Preferences.getPrefs(context).getBoolean("isSCChanged",false);
	}

	public void setOrderTotal(int orderId, float total) {
		DatabaseHolder.getInstance(context).getCartTable().updateAdhocDiscount(orderId, AppUtil.formatRounded(total));
	}

	public void updateItemPrice(int orderId,float discountAmount,String itemCode){
		DatabaseHolder.getInstance(context).getCartTable().updateTip(orderId,AppUtil.formatRounded(discountAmount),itemCode);
	}

	public void setOrderPrice(int orderId, float creditApplied){
		DatabaseHolder.getInstance(context).getCartTable().updateCreditApplied(orderId,
				creditApplied);
	}

	public void setOrderDeliveryType(int orderId, String businessName){
		DatabaseHolder.getInstance(context).getCartTable().updateBusinessName(orderId, businessName);
	}

	public void updateOrderNotes(int orderId,String notePref,String tipPref){
		DatabaseHolder.getInstance(context).getCartTable().updatePermissions(orderId,
				notePref,tipPref);
	}

	/**
	 * "D" and every type other than "T" read getWidth, and only "T" reads getHeight. Both compare
	 * case-insensitively against the current restaurant's row.
	 */
	public int getPrepTimeMinutes(String orderType){
		OfferDetail offer= DatabaseHolder.getInstance(context).getOrderTable().findById(AppSession.getInstance(context).getRestaurantId());
		int prepTimeMinutes=("D".equalsIgnoreCase(orderType))?offer.getWidth():
				("T".equalsIgnoreCase(orderType))?offer.getHeight():offer.getWidth();
		return prepTimeMinutes;
	}

	/**
	 * Adds the preparation minutes (60 when they are 0) to a start time. When the zone is closed,
	 * the start time is zoneclosedTimeMillis. Otherwise the result is the later of now plus
	 * minutes and zoneclosedTimeMillis. For example, now 12:00 with 30 minutes and a zone time of
	 * 12:45 gives 12:45, while a zone time of 12:15 gives 12:30.
	 */
	public long computeDeliveryTime(String orderType,long zoneclosedTimeMillis,boolean isZoneclosed){
		long deliveryTime=0;
		int minutes = getPrepTimeMinutes(orderType);
		if(minutes==0){
			minutes=60;
		}
		// The calendar comes from TimeUtils so it carries that helper's settings; setTime then
		// replaces only the instant.
		Calendar calendar=TimeUtils.getCalendar(context, new Date());
		if(isZoneclosed){
			calendar.setTime(new Date(zoneclosedTimeMillis));
			calendar.add(Calendar.MINUTE, minutes);
			deliveryTime= calendar.getTime().getTime();
		}else{
			calendar.setTime(TimeUtils.getAdjustedNow(context));
			calendar.add(Calendar.MINUTE, minutes);

			long currDeliveryTime=calendar.getTime().getTime();
			deliveryTime=(zoneclosedTimeMillis<currDeliveryTime)?currDeliveryTime:zoneclosedTimeMillis;
		}
		return deliveryTime;
	}

	/**
	 * Turns an order status code into a user message, notification and banner. Unknown codes give
	 * an empty message but still post both. This uses notification id 1001, the same id as the
	 * delay notice. Only "OD" adds deliveredOrderId to the tap intent.
	 */
	public void showOrderProgressNotification(Context context,int orderId,String orderStatus,int restId, String restoName){

		boolean isDemo = AppUtil.isDemoMode();
		Intent notificationIntent=null;

		if (isDemo && AppSession.getInstance(context).getCurrentOrderId() <= 0) {
			notificationIntent = new Intent(context, SplashActivity.class);
			notificationIntent.putExtra("launch4Notification", true);
			notificationIntent.putExtra("notificationId", 1001);
			notificationIntent.putExtra("restaurantId", restId);
		} else {
			notificationIntent = new Intent(context, MyOrdersActivity.class);
		}

		notificationIntent.putExtra("restName", (isDemo ? restoName : null));
		notificationIntent.putExtra("isFromNotification",true);

		String orderNotificationMsg=null;
		if("ORD".equalsIgnoreCase(orderStatus)){
			orderNotificationMsg="Order Id "+orderId+" is ready for delivery";
		}else if("OD".equalsIgnoreCase(orderStatus)){
			orderNotificationMsg="Order Id "+orderId+" is delivered";
			notificationIntent.putExtra("deliveredOrderId",orderId);
		}else if("OPR".equalsIgnoreCase(orderStatus)){
			orderNotificationMsg="Order Id "+orderId+" is in progress";
		}else if("OP".equalsIgnoreCase(orderStatus)){
			orderNotificationMsg="Order Id "+orderId+" is placed";
		}else if("OCL".equalsIgnoreCase(orderStatus)){
			orderNotificationMsg="Order Id "+orderId+" is cancelled";
		}else if("PFD".equalsIgnoreCase(orderStatus)){
			orderNotificationMsg="Order Id "+orderId+" delivery is in progress";
		} else if("OCF".equalsIgnoreCase(orderStatus)){
			orderNotificationMsg="Order Id "+orderId+" is Confirmed";
		}else{
			orderNotificationMsg="";
		}

		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		PendingIntent intent = PendingIntent.getActivity(context, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		AppUtil.showNotification(context,intent,
				orderNotificationMsg,false, 1001, true,
				null, (isDemo ? restoName : null));

		BannerManager bannerManager=new BannerManager(context);
		bannerManager.saveBanner(restId,
				"Your Order status",orderNotificationMsg,"NO");
	}

	/**
	 * Same flow as the order-status notice, but for delivery codes. It uses 1008 both as the
	 * notification id and as the splash extra, and saves the banner with type "ND" instead of
	 * "NO". Only "DRQ" adds deliveredOrderId.
	 */
	public void showDeliveryNotification(Context context,int orderId,String deliveryStatus,int restId, String restoName){

		boolean isDemo = AppUtil.isDemoMode();
		Intent notificationIntent=null;

		if (isDemo && AppSession.getInstance(context).getCurrentOrderId() <= 0) {
			notificationIntent = new Intent(context, SplashActivity.class);
			notificationIntent.putExtra("launch4Notification", true);
			notificationIntent.putExtra("notificationId",
					1008);
			notificationIntent.putExtra("restaurantId", restId);
		} else {
			notificationIntent = new Intent(context, MyOrdersActivity.class);
		}

		notificationIntent.putExtra("restName", (isDemo ? restoName : null));
		notificationIntent.putExtra("isFromNotification",true);

		String orderNotificationMsg=null;
		if("DOR".equalsIgnoreCase(deliveryStatus)){
			orderNotificationMsg="Order Id "+orderId+" is received";
		}else if("DRQ".equalsIgnoreCase(deliveryStatus)){
			orderNotificationMsg="Order Id "+orderId+" delivery is requested";
			notificationIntent.putExtra("deliveredOrderId", orderId);
		}else if("DAS".equalsIgnoreCase(deliveryStatus)){
			orderNotificationMsg="Order Id "+orderId+" driver is assigned";
		}else if("OWR".equalsIgnoreCase(deliveryStatus)){
			orderNotificationMsg="Order Id "+orderId+" is on the way to restaurant";
		}else if("DFP".equalsIgnoreCase(deliveryStatus)){
			orderNotificationMsg="Order Id "+orderId+" food pickedup";
		}else if("OWC".equalsIgnoreCase(deliveryStatus)){
			orderNotificationMsg="Order Id "+orderId+" on the way to customer";
		}else if("ODD".equalsIgnoreCase(deliveryStatus)){
			orderNotificationMsg="Order Id "+orderId+" is delivered";
		}else if("DOC".equalsIgnoreCase(deliveryStatus)){
			orderNotificationMsg="Order Id "+orderId+" delivery is cancelled";
		}else{
			orderNotificationMsg="";
		}

		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		PendingIntent intent = PendingIntent.getActivity(context, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		AppUtil.showNotification(context,intent,
				orderNotificationMsg,false, 1008, true,
				null, (isDemo ? restoName : null));

		BannerManager bannerManager=new BannerManager(context);
		bannerManager.saveBanner(restId,
				"Your order delivery status", orderNotificationMsg, "ND");
	}

	public String getOrderStatusFromServer(int orderId){
		String orderStatus="";
		Map<String,String> params =buildParams(AppSession.getInstance(context));
		String aId="a1022",sId="s2557";

		params.put("orderId", String.valueOf(orderId));
		// Returns "" when the reply has no attribute map or its status is not "Y".
		NoteList list=callService(params,aId,sId);
		HashMap<String,String> resultAttr=null;
		if(list!=null && list.getExtras()!=null && list.getExtras().size()>0){
			resultAttr= list.getExtras().get(0);
		}

		if(resultAttr!=null && "Y".equalsIgnoreCase(resultAttr.get("status"))){
			orderStatus=resultAttr.get("orderStatus");
		}
		return orderStatus;
	}

	public void setOrderStatus(int orderId,String orderStatus){
		DatabaseHolder.getInstance(context).getCartTable().updateOrderStatus(0, orderId, orderStatus);
	}

	public void updateOrderTotals(int orderId, int txnMode, float taxAmount,
								  float loyaltyAmount, double revenue){
		DatabaseHolder.getInstance(context).getCartTable()
				.updateDeliveryCharges(orderId, txnMode, AppUtil.formatRounded(taxAmount),
						AppUtil.formatRounded(loyaltyAmount),AppUtil.formatRounded(revenue));
	}

	/**
	 * Pass-through. The first parameter is passed as "version"; prepareReorder and updateCartPrice
	 * both put an order id in that slot.
	 */
	public PaymentDetails findOrder(int version, String reminderType, int orderId, boolean excludeInvalid, int restId) {
		return DatabaseHolder.getInstance(context).getCartTable().findOrder(version, reminderType, orderId, excludeInvalid, restId);
	}

	/**
	 * Marks an order paid on the server by its server id. It deletes the local copy, with its
	 * lines and options, only after the reply's status is "Y" (any case).
	 */
	public boolean markOrderPaid(PaymentDetails orderDetails){
		String aId="a1022",sId="s2042";
		Map<String,String> params =buildParams(AppSession.getInstance(context));

		params.put("orderId", String.valueOf(orderDetails.getServerOrderId()));

		boolean result=false;
		NoteList list=callService(params,aId,sId);
		HashMap<String,String> resultAttr=null;

		if(list!=null && list.getExtras()!=null && list.getExtras().size()>0){
			resultAttr= list.getExtras().get(0);
		}

		if(resultAttr!=null && "Y".equalsIgnoreCase(resultAttr.get("status"))){
			removeOrder(0, orderDetails.getId());
			result=true;
		}
		return result;
	}

	/**
	 * Deletes in child-to-parent order: each line's options, then the lines, then the order row.
	 * The lines are listed first so their ids are still available. Removing the session's current
	 * order also resets location prefs, delivery and gift scratch state, credit and the reorder
	 * flag.
	 */
	public void removeOrder(int version,int orderId) {
		ArrayList<PaymentSummary> cartDetails =DatabaseHolder.getInstance(context).getDishTable().getDetailsWithNames(orderId);
		OrderDetailOptionDao orderDetailOptionDao = DatabaseHolder.getInstance(context).getFavoriteTable();
		for(PaymentSummary cartDetail : cartDetails){
			orderDetailOptionDao.deleteOption(cartDetail.getOrderDetailId(),0);
		}
		DatabaseHolder.getInstance(context).getDishTable().deleteByOrderId(orderId);
		DatabaseHolder.getInstance(context).getCartTable().deleteOrder(version, orderId);
		if(orderId==AppSession.getInstance(context).getCurrentOrderId()){
			(new LocationPrefs(context)).saveLocationId(0);
			(new LocationPrefs(context)).submitOrderInfo("",0,"",0);
			new OrderService(context).setDeliveryTimes(0,0,"N",true);
			setAvailableCredit(0);
			new OrderService(context).setReorderFlag("");
		}
	}

	/**
	 * Removes every listed order together with its lines and options, optionally keeping the
	 * session's current cart. A coupon applied to a removed order is deleted unless it is the
	 * coupon currently in progress.
	 */
	public void deleteAllOrders(boolean ignoreCurrent){
		ArrayList<PaymentDetails> list = listOrders(0, false, false,false);
		OrderDetailDao orderDetailDao = DatabaseHolder.getInstance(context).getDishTable();
		OrderDetailOptionDao orderDetailOptionDao = DatabaseHolder.getInstance(context).getFavoriteTable();
		OrderStore orderStore=DatabaseHolder.getInstance(context).getCartTable();
		for(PaymentDetails orderRecord : list){
			if(ignoreCurrent && (orderRecord.getId()==AppSession.getInstance(context).getCurrentOrderId())){
				continue;
			}

			ArrayList<PaymentSummary> details = orderDetailDao.getDetailsWithNames(orderRecord.getId());
			for(PaymentSummary detail : details){
				orderDetailOptionDao.deleteOption(detail.getOrderDetailId(),0);
			}
			orderDetailDao.deleteByOrderId(orderRecord.getId());
			// This branch is reached only when ignoreCurrent is false. It clears delivery and gift
			// scratch state but leaves the saved credit untouched, unlike removeOrder.
			if(orderRecord.getId()==AppSession.getInstance(context).getCurrentOrderId()){
				new OrderService(context).setDeliveryTimes(0,0,"N",true);
			}
			if(orderRecord.getAppliedCouponId()>0 &&
					orderRecord.getAppliedCouponId()!=new CouponService(context).getInProgressCouponId()){
				DatabaseHolder.getInstance(context).getItemTable().deleteCoupon(orderRecord.getAppliedCouponId());
			}
			orderStore.deleteOrder(0,orderRecord.getId());
		}
	}



}
