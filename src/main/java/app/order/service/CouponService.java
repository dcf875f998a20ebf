/*
 * Wraps coupon handling for the ordering app: server requests that look up, validate, apply, email
 * and list coupons; local rules that check a coupon against the current cart and compute its
 * discount; and the notifications and banners that announce coupons. Server replies arrive as a
 * NoteList whose first attributes row carries a "status" flag and, for coupon payloads,
 * '~'-separated strings that parseCoupon turns into OfferInfo by fixed position. Cart checks read
 * order details and invoices from the local database. applyCoupon writes the discount to the order
 * through OrderStore and then asks OrderService to reprice the cart. One coupon id at a time is
 * tracked as in progress in Preferences, with a matching row in the local coupon table, and a
 * separate single coupon can be kept as JSON in SharedPreferences.
 */
package app.order.service;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import app.util2.TextUtils2;
import app.exception.ServiceException;
import app.base.BaseService;
import app.util.AppUtil;
import app.util.TimeUtils;
import app.data.model.NoteList;
import app.data.model.Attributes;
import app.data.model.AttributesList;
import app.data.model.Invoice;
import app.data.model.OfferInfo;
import app.data.model.PaymentDetails;
import app.data.model.PaymentSummary;
import app.data.model.ProfileDetails;
import app.db.DatabaseHolder;
import app.database.tables.CouponDao;
import app.database.tables.OrderDetailDao;
import app.database.tables.OrderStore;
import app.config.AppSession;

import com.elvania.and.resto.and.ui.Coupons4MasterAppActivity;
import com.elvania.and.resto.and.ui.MenuListActivity;
import com.elvania.and.resto.and.ui.SplashActivity;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 *  This class is responsible for all platform API calls that are related to Coupons data.
 */
public class CouponService extends BaseService {

    /**
     * The Context goes to BaseService, and every method below reads it as the inherited context
     * field for sessions, database access, preferences and intents.
     */
    public CouponService(Context context) {
        super(context);
    }

    /** Invokes Coupons4MasterAppActivity to show coupons
     *
     * @param isFromCustomerView
     */
    public void openCouponsScreen(boolean isFromCustomerView) {
        Intent couponsIntent = new Intent(context, Coupons4MasterAppActivity.class);
        couponsIntent.putExtra("isFromCustomerView", isFromCustomerView);
        // FLAG_ACTIVITY_CLEAR_TOP makes Android reuse an existing coupons activity in the task and
        // finish the activities above it, instead of stacking another copy on top.
        couponsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(couponsIntent);
    }

    /** Invokes Platform Api to email Coupon Details
     *
     * @return true if successful
     */
    public boolean sendCouponByEmail(String emailId, int couponId) {
        // Request parameters start from the customer session. String.valueOf turns a null emailId
        // into the text "null" instead of failing here.
        Map<String, String> params = buildParams(AppSession.getInstance(context));
        params.put("emailId", String.valueOf(emailId));
        params.put("couponId", String.valueOf(couponId));
        NoteList notes = callService(params, "a1022", "s2215");
        Attributes attrs = null;
        // Only the first attributes row is read. A null reply, a null list or an empty list all
        // leave attrs null, which returns false.
        if (notes != null && notes.getExtras() != null && notes.getExtras().size() > 0) {
            attrs = notes.getExtras().get(0);
        }
        // The status comparison ignores case, so "y" also counts as success. Any other value, or a
        // missing status, returns false.
        if (attrs != null && "Y".equalsIgnoreCase(attrs.get("status"))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Serializes the whole OfferInfo with Gson and stores it under one key, replacing any coupon
     * saved before. getSavedCoupon reads the same file and key. commit writes synchronously and
     * returns only after the write completes.
     */
    public void saveCouponData(OfferInfo couponInfo) {
        SharedPreferences sharedPref = context.getSharedPreferences("iMenu4u", Context.MODE_PRIVATE);
        SharedPreferences.Editor sharedPrefEditor = sharedPref.edit();
        String json = new Gson().toJson(couponInfo);
        sharedPrefEditor.putString("couponData", json);
        sharedPrefEditor.commit();
    }

    //removes the old in-progress coupon if deleteTheOldInprogressCoupon is true
    public void setInProgressCoupon(OfferInfo couponInfo, boolean deleteTheOldInprogressCoupon) {
        // The old in-progress coupon row is deleted only when the caller asks for it, and only if
        // a positive id was recorded. Id 0 means no coupon is in progress.
        if(deleteTheOldInprogressCoupon) {
            int oldCouponId = getInProgressCouponId();
            if(oldCouponId > 0) {
                DatabaseHolder.getInstance(context).getItemTable().deleteCoupon(oldCouponId);
            }
        }

        // A null couponInfo stores 0, which clears the in-progress marker. applyCoupon relies on
        // this by calling setInProgressCoupon(null, false) once the coupon is applied.
        Preferences.getInstance(context).putInt("InProgressCouponId", couponInfo != null ? couponInfo.getCouponId() : 0);
        // The row is inserted only when getCouponById finds no coupon with that id, so two calls
        // with the same coupon add it once.
        if(couponInfo != null && getCouponById(couponInfo.getCouponId()) == null) {
            DatabaseHolder.getInstance(context).getItemTable().insertCoupon(couponInfo);
        }
    }

    /** Validates coupon and returns the error message if coupon is not valid.
     * Returns null if coupon is valid. It does not check if coupon code or coupon expiry
     *
     * @param couponInfo
     * @param paymentDetails
     * @return
     */
    public String getCouponValidationMessage(OfferInfo couponInfo, PaymentDetails paymentDetails) {
        // errMsg stays null while the cart satisfies the coupon. Each failed rule overwrites it,
        // and the minimum order amount is checked only when no item rule has failed.
        String errMsg = null;

        OrderDetailDao orderDetailDao = new OrderDetailDao(context);
        // Cart lines for the buy item and for the free item are looked up separately in the
        // selected restaurant. The branches below treat a null list as that item being absent from
        // the cart.
        ArrayList<PaymentSummary> buyItemList = orderDetailDao.searchDetails(AppSession.getInstance(context).getRestaurantId(), couponInfo.getBuyItemId(), null);
        ArrayList<PaymentSummary> getItemList = new OrderDetailDao(context).searchDetails(AppSession.getInstance(context).getRestaurantId(), couponInfo.getFreeItemId(), null);

        // The invoices supply the display names used in the messages and the buy item's price used
        // in the price comparison.
        Invoice buyInvoice = DatabaseHolder.getInstance(context).getCacheTable().findByMenuId(couponInfo.getBuyItemId());
        Invoice getInvoice = DatabaseHolder.getInstance(context).getCacheTable().findByMenuId(couponInfo.getFreeItemId());

        // Sums quantities over all cart lines of the buy item, truncating each to int. For
        // example, lines of quantity 1 and 2 give a count of 3.
        int buyItemCount = 0;
        if(buyItemList != null) {
            for(PaymentSummary paymentItem : buyItemList) {
                if(paymentItem.getMenuQuantity() != 0) {
                    buyItemCount += (int)paymentItem.getMenuQuantity();
                }
            }
        }

        // If neither invoice is found, every item rule is skipped and only the minimum order
        // amount below is checked.
        if(buyInvoice != null || getInvoice != null ) {  //either or both buy or get invoice is/are available
            // When both ids are set, both items must be in the cart. If the buy and free item are
            // the same item, at least two units are needed: a single line of quantity 1 gives
            // buyItemCount 1 and the add-one-more message.
            if (couponInfo.getBuyItemId() > 0 && couponInfo.getFreeItemId() > 0) {   //both buy and get item should be present only then it is valid
                if (buyItemList == null && getItemList == null) {
                    errMsg = "You can not use this coupon as coupon is valid only for "+(buyInvoice == null ? getInvoice.getCustomerName() : getInvoice == null ? buyInvoice.getCustomerName() : buyInvoice.getCustomerName()+" and "+getInvoice.getCustomerName());
                } else if (buyItemList == null || getItemList == null) {
                    if(buyItemList == null) {
                        errMsg = "Please add one more item "+buyInvoice.getCustomerName()+" to avail this coupon";
                    } else {
                        errMsg = "Please add one more item "+getInvoice.getCustomerName()+" to avail this coupon";
                    }
                } else {
                    //both buy and get items are available in the list
                    if(buyInvoice.getOrderNumber() == getInvoice.getOrderNumber() ) {
                        if(buyItemCount < 2) {
                            errMsg = "Please add one more item "+buyInvoice.getCustomerName()+" to avail this coupon";
                        }
                    }
                }
            }else if (couponInfo.getBuyItemId() > 0) {
                if(buyItemList == null) {
                    errMsg = "You can not use this coupon as coupon is valid only with "+buyInvoice.getCustomerName();
                } else {
                    if(getItemList != null && getItemList.size() == 1) {
                        //only one get item is present; make sure that product qty is more than 1
                        PaymentSummary getItem = getItemList.get(0);
                        if(getItem.getMenuQuantity() <= 1) {
                            errMsg = "Please add one more item  to avail this coupon";
                        }
                    } else {
                        //lets make sure that we have atleast one item available whose price is less than the buy item price
                        if (getItemList != null) {
                            // The error is set first and cleared at the first line priced at or
                            // below the buy item, so an empty list keeps the error. For example,
                            // buy price 8 with lines at 10 and 6 clears it at 6. A line priced
                            // exactly 8 would also clear it.
                            errMsg = "Please add Menu item whose price is less than or equal to " + buyInvoice.getSubtotal() + " to avail this coupon";
                            for (PaymentSummary paymentItem : getItemList) {
                                if (paymentItem.getPrice() <= buyInvoice.getSubtotal()) {
                                    errMsg = null; //found atleast one price that is less than buy item price, lets reset error message to null
                                    break;
                                }
                            }
                        }
                    }
                }
            } else if(couponInfo.getFreeItemId() > 0) {
                // With only a free id set, the free item must be in the cart. When it is on exactly
                // one line, that line also needs a quantity above 1.
                if(getItemList == null) {
                    errMsg = "You can not use this coupon as coupon is valid only with "+getInvoice.getCustomerName()+" to avail this coupon";
                } else if(getItemList.size() == 1) {
                    PaymentSummary buyItem = getItemList.get(0);
                    if(buyItem.getMenuQuantity() <= 1) {
                        errMsg = "Please add one more item  to avail this coupon";
                    }
                }
            } else {
                //this coupon can only be applied if there atleast 2 items in the shopping cart
                if(buyItemList.size() == 1) {
                    if(buyItemCount <= 1) {
                        errMsg = "Please add one more item to avail this coupon";
                    }
                }
            }
        }

        if(AppUtil.isBlank(errMsg)) {
            // The subtotal is the basis here, while getCouponErrorMessage compares against the
            // total amount.
            if(couponInfo.getMinOrderAmount() > paymentDetails.getSubtotal()) {
                String currencyCode = AppSession.getInstance(context).getCurrencySymbol();
                String minimumAmtDisplay = currencyCode + TextUtils2.formatMoney(couponInfo.getMinOrderAmount());
                // For example, a minimum of 20 against a subtotal of 15.5 asks the user to add the
                // 4.5 shortfall to reach 20. Each amount is prefixed with the restaurant's
                // currency code and formatted by TextUtils2.formatAmount.
                errMsg = "Minimum "+minimumAmtDisplay+" order is required to use this coupon. Please add "
                        +currencyCode + TextUtils2.formatMoney((couponInfo.getMinOrderAmount() - paymentDetails.getSubtotal())) +" to make "+minimumAmtDisplay;
            }
        }

        return errMsg;
    }

    /**
     * Dispatches on coupon type and returns null when the coupon can be used. "BG" coupons get the
     * cart rules of getCouponValidationMessage. "FD" coupons are rejected unless the order type is
     * "H". All other coupons are checked against the order total.
     */
    public String getCouponErrorMessage(OfferInfo couponInfo, PaymentDetails paymentDetails) {
        String errMsg = null;
        float totalPaymentAmt = paymentDetails.getSubtotal();
        if ("BG".equalsIgnoreCase(couponInfo.getCouponType())) {
            errMsg = getCouponValidationMessage(couponInfo, paymentDetails);
        } else if ("FD".equalsIgnoreCase(couponInfo.getCouponType()) && !"H".equalsIgnoreCase(paymentDetails.getNote())) {
            errMsg = "This coupon can only used with Delivery Order.";
        } else {
                String currencyCode = null;
                float minimumOrderAmount;
                // A positive minimum order amount takes precedence, and the coupon value is
                // compared only when there is no minimum. For example, a fixed coupon of 10 with a
                // minimum of 5 needs a total of only 5.
                if(couponInfo.getMinOrderAmount() > 0) {
                    minimumOrderAmount = couponInfo.getMinOrderAmount();
                    if (minimumOrderAmount > totalPaymentAmt) {
                        currencyCode = AppSession.getInstance(context).getCurrencySymbol();
                        String minimumAmtDisplay = currencyCode + TextUtils2.formatMoney(minimumOrderAmount);
                        errMsg = "Minimum "+minimumAmtDisplay+" order is required to use this coupon. Please add "
                                +currencyCode + TextUtils2.formatMoney((minimumOrderAmount - totalPaymentAmt)) +" to make "+minimumAmtDisplay;
                    }
                } else if(couponInfo.getCouponValue() > 0 && "A".equals(couponInfo.getValueType())) {   //fixed amount coupon: the order must cover the coupon value
                    // For example, a fixed coupon of 10 on a total of 7 asks for 3 more. Coupons
                    // with no minimum and a value type other than "A" pass with no amount check.
                    minimumOrderAmount = couponInfo.getCouponValue();
                    if (minimumOrderAmount > totalPaymentAmt) {
                        currencyCode = AppSession.getInstance(context).getCurrencySymbol();
                        String minimumAmtDisplay = currencyCode + TextUtils2.formatMoney(minimumOrderAmount);
                        errMsg = "Minimum "+minimumAmtDisplay+" order is required to use this coupon. Please add "
                                +currencyCode + TextUtils2.formatMoney((minimumOrderAmount - totalPaymentAmt)) +" to make "+minimumAmtDisplay;
                    }
                }
        }

        return errMsg;
    }

    /** Invokes Platform Api to validate the coupon code entered by the user
     *
     * @param couponCode
     * @return true if this coupon code is valid
     */
    public boolean isValidCouponCode(String couponCode) {
        boolean isCouponCodeValid = false;
        Map<String, String> params =  buildParams(AppSession.getInstance(context));
        params.put("couponCode", couponCode);
        params.put("customerId", String.valueOf(AppSession.getInstance(context).getPersonId()));
        params.put("restaurantId", String.valueOf(AppSession.getInstance(context).getRestaurantId()));
        // The request carries the code, the customer and restaurant ids, and the current time from
        // TimeUtils as getTime() milliseconds.
        params.put("currTime", String.valueOf(TimeUtils.getAdjustedNow(context).getTime()));

        NoteList notes = callService(params, "a1023", "s2045");
        Attributes attrs = null;
        if(notes != null && notes.getExtras() != null && notes.getExtras().size() > 0) {
            attrs = notes.getExtras().get(0);
        }

        // A missing reply, a missing row or any status other than "Y" (ignoring case) leaves the
        // result false.
        if(attrs != null) {
            String status = attrs.get("status");
            if("Y".equalsIgnoreCase(status)) {
                isCouponCodeValid = true;
            }
        }
        return isCouponCodeValid;
    }

    /**Invokes Platform Api to check if any coupon of the couponType is available for use
     *
     * @param couponType
     * @return true if available otherwise false
     */
    public boolean isCouponTypeAvailable(String couponType) {
        // Uses the same request and reply handling as isValidCouponCode, but sends the coupon type
        // instead of a code and calls a different service id.
        boolean isCouponTypeAvailable = false;
        Map<String, String> params =  buildParams(AppSession.getInstance(context));
        params.put("customerId", String.valueOf(AppSession.getInstance(context).getPersonId()));
        params.put("restaurantId", String.valueOf(AppSession.getInstance(context).getRestaurantId()));
        params.put("currTime", String.valueOf(TimeUtils.getAdjustedNow(context).getTime()));
        params.put("couponType", couponType);

        NoteList notes = callService(params, "a1023", "s2048");
        Attributes attrs = null;
        if(notes != null && notes.getExtras() != null && notes.getExtras().size() > 0) {
            attrs = notes.getExtras().get(0);
        }

        if(attrs != null) {
            String status = attrs.get("status");
            if("Y".equalsIgnoreCase(status)) {
                isCouponTypeAvailable = true;
            }
        }
        return isCouponTypeAvailable;
    }

    /**
     * Writes the coupon's discount to the order, records the coupon locally and reprices the cart.
     * The return value is the amount computed here, and it stays 0 for branches that pass a value
     * straight to updateDiscount.
     */
    public float applyCoupon(OfferInfo couponInfo, PaymentDetails paymentDetails) {
        float discAmt = 0;
        if(couponInfo != null) {
            // Payment mode "C" is checked before coupon type. Such a coupon therefore stores a
            // discount of 0 whatever its type, but the coupon id is still recorded on the order.
            if("C".equalsIgnoreCase(couponInfo.getTermsUrl())) {
                new OrderStore(context).updateDiscount(paymentDetails.getId(), 0, couponInfo.getCouponId());
            } else if ("BG".equalsIgnoreCase(couponInfo.getCouponType())) {
                discAmt = calculateDiscount(couponInfo, paymentDetails);
            } else if("FD".equalsIgnoreCase(couponInfo.getCouponType())) {
                // An "FD" coupon stores the order's delivery charge as the discount, but the
                // method returns 0 for it.
                new OrderStore(context).updateDiscount(paymentDetails.getId(), paymentDetails.getAmount(), couponInfo.getCouponId());
            } else {
                String couponValueType = couponInfo.getValueType();

                // equals is case-sensitive here, unlike the type checks above. Any value type
                // other than exactly "P" or "A" leaves the discount at 0.
                if (couponValueType.equals("P")) {
                    // Percentage example: a value of 15 on a subtotal of 40 gives 15 / 100 * 40 =
                    // 6.
                    discAmt = couponInfo.getCouponValue() / 100 * paymentDetails.getSubtotal();
                } else if (couponValueType.equals("A")) {
                    discAmt = couponInfo.getCouponValue();
                }

                // A positive max discount caps the result, and a cap of 0 means no cap. For
                // example, 15 percent of 200 is 30, reduced to 20 when the cap is 20.
                if (couponInfo.getMaxDiscount() > 0 && discAmt > couponInfo.getMaxDiscount()) {
                    discAmt = couponInfo.getMaxDiscount();
                }

                new OrderStore(context).updateDiscount(paymentDetails.getId(), discAmt, couponInfo.getCouponId());
            }
            // The stored coupon row is replaced by delete then insert, so the local copy matches
            // couponInfo. The in-progress marker is then cleared without deleting any row.
            CouponDao couponDao = DatabaseHolder.getInstance(context).getItemTable();
            couponDao.deleteCoupon(couponInfo.getCouponId());
            couponDao.insertCoupon(couponInfo);
            setInProgressCoupon(null, false);
        } else {
            // A null coupon stores a discount of 0 and coupon id 0, which removes any coupon from
            // the order.
            new OrderStore(context).updateDiscount(paymentDetails.getId(), 0, 0);
        }

        OrderService orderService = new OrderService(context);
        // Repricing runs on both paths, after the discount is written, so the cart totals include
        // the new discount.
        orderService.updateCartPrice(paymentDetails.getId(), paymentDetails.getOrderStatus(), true);

        return discAmt;
    }

    /**
     * Computes and stores the discount for a "BG" coupon from the cart lines and item invoices,
     * using the same buy and free id cases as getCouponValidationMessage. Each case ends by
     * writing the capped amount through updateDiscount. The return value is that amount, or 0 if
     * no case set one.
     */
    private float calculateDiscount(OfferInfo couponInfo, PaymentDetails paymentDetails) {
        float discAmt = 0;
            int restaurantId = AppSession.getInstance(context).getRestaurantId();
            OrderDetailDao dao = new OrderDetailDao(context);
            ArrayList<PaymentSummary> buyItems = dao.searchDetails(restaurantId, couponInfo.getBuyItemId(), null);
            ArrayList<PaymentSummary> getItems = new OrderDetailDao(context).searchDetails(restaurantId, couponInfo.getFreeItemId(), null);

            Invoice buyInvoice = DatabaseHolder.getInstance(context).getCacheTable().findByMenuId(couponInfo.getBuyItemId());
            Invoice getInvoice = DatabaseHolder.getInstance(context).getCacheTable().findByMenuId(couponInfo.getFreeItemId());
            // Counts units of the buy item across its cart lines, truncating each quantity to int.
            // The buy-only case below uses this count.
            int buyPrdCnt = 0;
            if (buyItems != null) {
                for (PaymentSummary paymentItem : buyItems) {
                    if (paymentItem.getMenuQuantity() != 0) {
                        buyPrdCnt += (int)paymentItem.getMenuQuantity();
                    }
                }
            }
            int getPrdCnt = 0;
            if (getItems != null) {
                for (PaymentSummary paymentItem : getItems) {
                    if (paymentItem.getMenuQuantity() != 0) {
                        getPrdCnt += (int)paymentItem.getMenuQuantity();
                    }
                }
            }

            // With both ids set, the discount is the free item's invoice price, capped by a
            // positive max discount.
            if (couponInfo.getBuyItemId() > 0 && couponInfo.getFreeItemId() > 0) {
                discAmt = getInvoice.getSubtotal();
                if(couponInfo.getMaxDiscount() > 0 && discAmt > couponInfo.getMaxDiscount()) {
                    discAmt = couponInfo.getMaxDiscount();
                }
                new OrderStore(context).updateDiscount(paymentDetails.getId(), discAmt, couponInfo.getCouponId());
            } else if (couponInfo.getBuyItemId() > 0) {
                // With only a buy id set, two or more units of the buy item make one unit free.
                // For example, three units at 8 give a discount of 8.
                if (buyPrdCnt > 1) {
                    discAmt = buyInvoice.getSubtotal();
                    if(couponInfo.getMaxDiscount() > 0 && discAmt > couponInfo.getMaxDiscount()) {
                        discAmt = couponInfo.getMaxDiscount();
                    }
                    new OrderStore(context).updateDiscount(paymentDetails.getId(), discAmt, couponInfo.getCouponId());
                } else {
                    //free item is the costliest item in the cart whose price is <= the buy item price
                    ArrayList<PaymentSummary> list = new OrderDetailDao(context).searchDetails(restaurantId, couponInfo.getFreeItemId(), null);
                    // Sorts the free-item lines by price in descending order, so the first line
                    // priced at or below the buy item is the costliest one that qualifies. For
                    // example, buy price 8 with lines at 12, 7 and 5 picks 7. If no line
                    // qualifies, nothing is written and 0 is returned.
                    Collections.sort(list, new Comparator<PaymentSummary>() {
                        @Override
                        public int compare(PaymentSummary lhs, PaymentSummary rhs) {
                            if (lhs.getPrice() < rhs.getPrice()) {
                                return 1;
                            } else if (lhs.getPrice() > rhs.getPrice()) {
                                return -1;
                            } else {
                                return 0;
                            }
                        }
                    });
                    for (PaymentSummary orderItem : list) {
                        if (orderItem.getPrice() <= buyInvoice.getSubtotal()) {
                            discAmt = orderItem.getPrice();

                            if(couponInfo.getMaxDiscount() > 0 && discAmt > couponInfo.getMaxDiscount()) {
                                discAmt = couponInfo.getMaxDiscount();
                            }
                            new OrderStore(context).updateDiscount(paymentDetails.getId(), discAmt, couponInfo.getCouponId());
                            // break stops after the first qualifying line, so only one discount is
                            // written.
                            break;
                        }
                    }
                }
            } else if (couponInfo.getFreeItemId() > 0) {
                // With only a free id set, the discount is the free item's invoice price, capped
                // like the other cases.
                discAmt = getInvoice.getSubtotal();
                if(couponInfo.getMaxDiscount() > 0 && discAmt > couponInfo.getMaxDiscount()) {
                    discAmt = couponInfo.getMaxDiscount();
                }
                new OrderStore(context).updateDiscount(paymentDetails.getId(), discAmt, couponInfo.getCouponId());
            } else {
                //select the second costliest item, if there are multiple items
                ArrayList<PaymentSummary> list = new OrderDetailDao(context).searchDetails(restaurantId, 0, null);
                // Sorts by price in ascending order, so the most expensive line is last.
                Collections.sort(list, new Comparator<PaymentSummary>() {
                    @Override
                    public int compare(PaymentSummary lhs, PaymentSummary rhs) {
                        if (lhs.getPrice() > rhs.getPrice()) {
                            return 1;
                        } else if (lhs.getPrice() < rhs.getPrice()) {
                            return -1;
                        } else {
                            return 0;
                        }
                    }
                });
                // Takes the second-to-last line, which is the second highest price. For example,
                // prices 4, 9 and 12 give 9, and a cart with a single line discounts that line's
                // own price.
                PaymentSummary orderItem = list.get(list.size() > 1 ? list.size() - 2 : 0);
                discAmt = orderItem.getPrice();
                if(couponInfo.getMaxDiscount() > 0 && discAmt > couponInfo.getMaxDiscount()) {
                    discAmt = couponInfo.getMaxDiscount();
                }
                new OrderStore(context).updateDiscount(paymentDetails.getId(), discAmt, couponInfo.getCouponId());
            }
        return discAmt;
    }

    /**
     * Inserts without looking for an existing row, unlike setInProgressCoupon. applyCouponById
     * calls this with the coupon parsed from the server reply.
     */
    public void saveAppliedCoupon(OfferInfo couponInfo) {
        CouponDao couponDao = DatabaseHolder.getInstance(context).getItemTable();
        couponDao.insertCoupon(couponInfo);
    }

    /**Display FacebookLike Coupon
     *
     *
     * @param context
     * @param restaurantId
     * @param notificationChannelId
     */
    public void showFacebookLikeNotification(Context context, int restaurantId, String notificationChannelId) {
        // In the master app the notification only opens an activity flagged for the like-coupon
        // offer. Otherwise a coupon is fetched from the server first, and nothing is shown if none
        // comes back.
        if(AppUtil.isMasterApp()) {
            Class<?> intentClass = null;
            // When a restaurant is already selected, the notification opens the menu directly.
            // Without one, it starts at the splash screen.
            if(AppSession.getInstance(context).getRestaurantId() > 0) {
                intentClass = MenuListActivity.class;
            } else {
                intentClass = SplashActivity.class;
            }

            // The extras mark the launch as coming from a notification and carry the restaurant id
            // and the like-coupon flag. The notification id 1005 is the same value passed to
            // showNotification below.
            Intent intent = new Intent(context, intentClass);
            intent.putExtra("launch4Notification", true);
            intent.putExtra("notificationId", 1005);
            intent.putExtra("restaurantId", restaurantId);
            intent.putExtra("isFBLikeCouponNotification", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // Request code 0 with FLAG_UPDATE_CURRENT means that a later PendingIntent for an
            // equal intent reuses this one and replaces its extras, instead of creating a separate
            // one.
            PendingIntent pin = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AppUtil.showNotification(context, pin, "Like us on Facebook to get special coupons", false, 1005, true, null, notificationChannelId);

        } else {
            OfferInfo offerInfo = null;
            try {
                // fetchCouponFromServer(true) takes the secure request path. A ServiceException is
                // printed and leaves offerInfo null, which skips the notification and the banner.
                offerInfo = fetchCouponFromServer(true);
            } catch (ServiceException e) {
                e.printStackTrace();
            }

            if(offerInfo != null) {
                String bannerTitle = "Like us on Facebook to get special coupons";
                String bannerText = "Like us on Facebook to get following coupon-\n"+offerInfo.getSubtitle();
                Intent intent = new Intent(context, MenuListActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("isFBLikeCouponNotification", true);
                intent.putExtra("msg", "Like us on Facebook to get following coupon-\n"+offerInfo.getSubtitle());

                PendingIntent pin = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                AppUtil.showNotification(context, pin, offerInfo.getSubtitle(), false, 1005, true, null, bannerTitle);

                // The banner is also saved for the restaurant with type "NC", the same type
                // showCouponNotification uses.
                BannerManager bannerManager = new BannerManager(context);
                bannerManager.saveBanner(restaurantId, bannerTitle, bannerText, "NC");
            }
        }
    }

    /** Display New Coupon Notification
     *
     * @param context
     * @param couponIds
     * @param restaurantId
     * @param isReferralNotification
     */
    public void showCouponNotification(Context context, String couponIds, int restaurantId, boolean isReferralNotification) {
        ArrayList<OfferInfo> couponsList = null;
        try {
            // Passing ids makes getCoupons use its secure request. A failure is printed and leaves
            // the list null, so no notification is shown.
            couponsList = getCoupons(couponIds, "N", "N");
        } catch (ServiceException se) {
            se.printStackTrace();
        }

        if(couponsList != null && couponsList.size() > 0) {
            String bannerTitle = null;
            if(!isReferralNotification) {
                bannerTitle = "Special Coupons for you";
            } else {
                bannerTitle = "You got the Referral coupon";
            }

            StringBuilder bannerTextBuilder = new StringBuilder();
            Intent intent = new Intent(context, MenuListActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("isFromNotification", true);

            // Only the first coupon's title is shown, and "..." is appended when more coupons
            // arrived. For example, two coupons give "Title...".
            OfferInfo offerInfo = couponsList.get(0);
            bannerTextBuilder.append(offerInfo.getSubtitle());
            if(couponsList.size() > 1) {
                bannerTextBuilder.append("...");
            }
            String bannerText = bannerTextBuilder.toString();

            PendingIntent pin = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            // Notification id 1003 is the same value that showSpecialCouponNotification passes.
            AppUtil.showNotification(context, pin,bannerText, false, 1003, true, null, bannerTitle);

            BannerManager bannerManager = new BannerManager(context);
            bannerManager.saveBanner(restaurantId, bannerTitle, bannerText, "NC");
        }
    }

    /**Display Special Coupon Notification.  The notification will forward to the SplashActivity.
     *
     * @param context
     * @param restaurantId
     * @param notificationChannelId
     */
    public void showSpecialCouponNotification(Context context, int restaurantId, String notificationChannelId) {
        // Always shows a fixed message that opens the splash screen with the restaurant id and
        // notification id as extras, then saves the same text as an "NC" banner.
        String bannerTitle = "Special coupon for you";
        String bannerText = "Check our new offers";

        Intent intent = new Intent(context, SplashActivity.class);
        intent.putExtra("launch4Notification", true);
        intent.putExtra("notificationId", 1003);
        intent.putExtra("restaurantId", restaurantId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pin = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AppUtil.showNotification(context, pin, bannerTitle, false, 1003, true, null, notificationChannelId);

        BannerManager bannerManager = new BannerManager(context);
        bannerManager.saveBanner(restaurantId, bannerTitle, bannerText, "NC");
    }

    /**Displays Coupon link notification. The notification will forward to the SplashActivity.
     * @param context
     * @param restaurantId
     * @param bannerText
     * @param notificationChannelId
     * @param isCouponLink
     * @param requestCode
     */
    public void showCouponLinkNotification(Context context, int restaurantId, String bannerText, String notificationChannelId, boolean isCouponLink, int requestCode) {
        AppUtil.isMasterApp();

        Intent intent = new Intent(context, SplashActivity.class);
        intent.putExtra("launch4Notification", true);
        intent.putExtra("notificationId", 1007);
        intent.putExtra("restaurantId", restaurantId);
        intent.putExtra("isCouponLink", isCouponLink);
        intent.putExtra("isFromNotification", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Unlike the other notifications, the caller's requestCode is used for the PendingIntent
        // and is also passed as the notification id. Links built with different codes therefore do
        // not replace each other's PendingIntent.
        PendingIntent pin = PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        AppUtil.showNotification(context, pin, bannerText, true, requestCode, true, null, notificationChannelId);

        BannerManager bannerManager = new BannerManager(context);
        // The banner uses type "NSP" here, while the other coupon notifications use "NC".
        bannerManager.saveBanner(restaurantId, "Special coupon for you", bannerText, "NSP");
    }

    public OfferInfo getCouponById(int couponId) {
        CouponDao couponDao = DatabaseHolder.getInstance(context).getItemTable();
        // Reads one coupon from the local coupon table. setInProgressCoupon uses this lookup to
        // avoid inserting the same coupon twice.
        return couponDao.getCoupon(couponId);
    }

    public OfferInfo getSavedCoupon() {
        // Reads the JSON written by saveCouponData from the same preferences file and key, and
        // rebuilds an OfferInfo with Gson.
        SharedPreferences sharedPref = context.getSharedPreferences("iMenu4u", Context.MODE_PRIVATE);
        String couponAsJson = sharedPref.getString("couponData", "");
        Gson gson = new Gson();
        OfferInfo savedCoupon = gson.fromJson(couponAsJson, OfferInfo.class);
        return savedCoupon;
    }

    /** Invokes Platform Api to fetch coupon details for the coupon code
     *
     * @param couponCode
     * @return
     */
    public OfferInfo fetchCouponByCode(String couponCode, String customerPhoneNo) {
        OfferInfo couponInfo = null;
        Map<String, String> params =  buildParams(AppSession.getInstance(context));
        params.put("couponCode", couponCode);
        params.put("customerId", String.valueOf(AppSession.getInstance(context).getPersonId()));
        params.put("restaurantId", String.valueOf(AppSession.getInstance(context).getRestaurantId()));
        // Works like isValidCouponCode, but also sends the phone number and asks for public media
        // coupons.
        params.put("currTime", String.valueOf(TimeUtils.getAdjustedNow(context).getTime()));
        params.put("showPublicMediaCoupon", "Y");
        params.put("phoneNo", customerPhoneNo);

        NoteList notes = callService(params, "a1023", "s2107");
        Attributes attrs = null;
        if(notes != null && notes.getExtras() != null && notes.getExtras().size() > 0) {
            attrs = notes.getExtras().get(0);
        }

        if(attrs != null) {
            String status = attrs.get("status");
            if("Y".equalsIgnoreCase(status)) {
                // On status "Y" the "coupon" field is split on '~' and parsed. A missing reply, a
                // missing row or another status returns null.
                String[] couponValues = attrs.get("coupon").split("~");
                couponInfo = parseCoupon(couponValues, null);
            }
        }
        return couponInfo;
    }

    /** Invokes Platform Api to Apply coupon
     *
     * @param couponId
     * @return true if coupon applied successfully
     */
    public boolean applyCouponById(int couponId) {
        boolean couponApplied = false;
        Map<String, String> params =  buildParams(AppSession.getInstance(context));
        params.put("couponId", String.valueOf(couponId));

        NoteList notes = callService(params, "a1023", "s2023");
        Attributes attrs = null;
        if(notes != null && notes.getExtras() != null && notes.getExtras().size() > 0) {
            attrs = notes.getExtras().get(0);
        }

        if(attrs != null) {
            String status = attrs.get("status");
            if("Y".equalsIgnoreCase(status)) {
                // On success, the server's "appliedCoupon" string is parsed and inserted into the
                // local coupon table. The method returns true only on this path.
                String[] couponValues = attrs.get("appliedCoupon").split("~");
                OfferInfo couponInfo = parseCoupon(couponValues, null);

                CouponService couponService = new CouponService(context);
                couponService.saveAppliedCoupon(couponInfo);
                couponApplied = true;
            }
        }
        return couponApplied;
    }

    /**Invokes Platform Api to retrieve a list of Coupons available for the current customer
     *
     * @return
     */
    public ArrayList<OfferInfo> getAvailableCoupons() {
        ArrayList<OfferInfo> couponList = null;
        Map<String, String> params =  buildParams(AppSession.getInstance(context));
        params.put("facilityId", String.valueOf(0));
        params.put("validateTime", String.valueOf(TimeUtils.getAdjustedNow(context).getTime()));
        params.put("groupName", "");
        // App type 1 adds the current person's email, phone number and social key to the request.
        if (AppUtil.getLoginType(context) == 1) {
            ProfileDetails profile = new UserAccountService(context).getCurrentPerson();
            params.put("emailId", profile.getStreet());
            params.put("phoneNo", profile.getPhone());
            params.put("socialKey", profile.getWebsite());
        }
        // Guests ask for all coupons with "Y", and registered users send "N".
        params.put("getAll4Guest", (AppUtil.getLoginType(context) == 1) ? "N" : "Y");
        params.put("mFacilityId", String.valueOf(20));
        NoteList notes = callService(params, "a1023", "s2090");
        AttributesList attrsList = notes.getExtras();
        if(!attrsList.isEmpty()) {
            // All coupons arrive as the values of one row, one '~' string per key. The row is a
            // HashMap, so the order in which keys are visited is not defined.
            HashMap<String, String> codesMap = attrsList.getAttributes(0);
            Set<String> keySet = codesMap.keySet();
            Iterator<String> iterator = keySet.iterator();
            couponList = new ArrayList<OfferInfo>();
            String key=null;
            Map<String, OfferInfo> couponMap = new HashMap<>();
            while(iterator.hasNext()) {
                key = iterator.next();
                String[] couponValues = codesMap.get(key).split("~");
                OfferInfo couponInfo = parseCoupon(couponValues, null);
                // A coupon with a group id above 0 is keyed by its group key. HashMap.put replaces
                // an earlier coupon with the same key, so three coupons in one group leave only
                // the last one visited.
                if(couponInfo.getGroupId() > 0) {
                    couponMap.put(couponInfo.getGroupKey(), couponInfo);
                } else {
                    couponList.add(couponInfo);
                }
            }
            // Inserting at index 0 places the surviving group coupons ahead of the ungrouped ones.
            // The result is null when the reply row list is empty.
            couponList.addAll(0, couponMap.values());
        }
        return couponList;
    }

    public ArrayList<OfferInfo> getCoupons(String couponIds, String showPublicMediaCoupon, String getAllCoupon4Customer) {
        ArrayList<OfferInfo> couponList = null;
        Map<String, String> params =  buildParams(AppSession.getInstance(context));
        String serviceId = null;
        boolean isSecureRequest = false;
        // Non-blank couponIds select the secure request for those ids. Otherwise the current time
        // is sent and a different service lists the coupons.
        if(!AppUtil.isBlank(couponIds)) {
            params.put("couponIds", couponIds);
            serviceId = "s1048";
            isSecureRequest = true;
        } else {
            params.put("validateTime", String.valueOf(TimeUtils.getAdjustedNow(context).getTime()));
            serviceId = "s1050";
        }

        params.put("restaurantId", String.valueOf(AppSession.getInstance(context).getRestaurantId()));
        params.put("customerId", String.valueOf(AppSession.getInstance(context).getPersonId()));
        params.put("showPublicMediaCoupon", showPublicMediaCoupon);
        params.put("getAll4Guest", getAllCoupon4Customer);
        NoteList notes = null;
        if(isSecureRequest) {
            notes = callService(params, "a1023", serviceId);
        } else {
            notes = callService(params, "a1023", serviceId);
        }

        // Each value of the first row is one '~' coupon string. No grouping happens here, unlike
        // getAvailableCoupons, and an empty row list returns null.
        AttributesList attrsList = notes.getExtras();
        if(!attrsList.isEmpty()) {
            HashMap<String, String> codesMap = attrsList.getAttributes(0);
            Set<String> keySet = codesMap.keySet();
            Iterator<String> iterator = keySet.iterator();
            couponList = new ArrayList<OfferInfo>();
            String key=null;
            while(iterator.hasNext()) {
                key = iterator.next();
                String[] couponValues = codesMap.get(key).split("~");
                OfferInfo couponInfo = parseCoupon(couponValues, null);
                couponList.add(couponInfo);
            }
        }
        return couponList;
    }

    /**
     * Maps the '~' fields by position: id, restaurant, value, value type, minimum order, valid
     * from, valid to, buy item, free item, type, usage count, code, title and payment mode at 0 to
     * 13. Group id, max discount, group key, buy price and free price sit at 14 to 18, and the
     * terms text at 21. Positions 19 and 20 are not read.
     */
    public OfferInfo parseCoupon(String[] couponValues, OfferInfo couponInfo) {
        // An OfferInfo that is passed in is filled in place and returned, so any of its fields not
        // set here keep their values.
        if(couponInfo == null) {
            couponInfo = new OfferInfo();
        }
        couponInfo.setCouponId(AppUtil.parseIntSafe(AppUtil.getStringAt(couponValues, 0)));
        couponInfo.setCashbackAmount(AppUtil.parseIntSafe(AppUtil.getStringAt(couponValues, 1)));
        couponInfo.setCouponValue(AppUtil.parseFloatSafe(AppUtil.getStringAt(couponValues, 2)));
        couponInfo.setValueType(AppUtil.getStringAt(couponValues, 3));
        couponInfo.setMinOrderAmount(AppUtil.parseFloatSafe(AppUtil.getStringAt(couponValues, 4)));
        couponInfo.setStartDate(AppUtil.parseLongSafe(AppUtil.getStringAt(couponValues, 5)));
        couponInfo.setEndDate(AppUtil.parseLongSafe(AppUtil.getStringAt(couponValues, 6)));
        couponInfo.setBuyItemId(AppUtil.parseIntSafe(AppUtil.getStringAt(couponValues, 7)));
        couponInfo.setFreeItemId(AppUtil.parseIntSafe(AppUtil.getStringAt(couponValues, 8)));
        couponInfo.setCouponType(AppUtil.getStringAt(couponValues, 9));
        couponInfo.setUsageCount(AppUtil.parseIntSafe(AppUtil.getStringAt(couponValues, 10)));
        couponInfo.setHeadline(AppUtil.getStringAt(couponValues, 11));
        couponInfo.setSubtitle(AppUtil.getStringAt(couponValues, 12));
        couponInfo.setTermsUrl(AppUtil.getStringAt(couponValues, 13));
        // Fields from position 14 on are read through TextUtils2 helpers, and the earlier ones
        // through AppUtil.getValueAt with AppUtil conversions.
        couponInfo.setGroupId(TextUtils2.parseIntArg(couponValues, 14));
        couponInfo.setMaxDiscount(TextUtils2.parseFloatArg(couponValues, 15));
        couponInfo.setGroupKey(TextUtils2.getArg(couponValues, 16));
        couponInfo.setBuyItemPrice(TextUtils2.parseFloatArg(couponValues, 17));
        couponInfo.setFreeItemPrice(TextUtils2.parseFloatArg(couponValues, 18));
        couponInfo.setTerms(TextUtils2.getArg(couponValues, 21));
        return couponInfo;
    }

    public OfferInfo fetchCouponFromServer(boolean isForFB) {
        OfferInfo couponInfo = null;
        Map<String, String> params =  buildParams(AppSession.getInstance(context));
        params.put("validateTime", String.valueOf(TimeUtils.getAdjustedNow(context).getTime()));
        params.put("restaurantId", String.valueOf(AppSession.getInstance(context).getRestaurantId()));
        NoteList notes = null;
        // isForFB only chooses the secure request path, and the service id is the same either way.
        // The method returns the parsed "couponData" field on status "Y", and null otherwise.
        if(isForFB) {
            notes = callService(params, "a1023", "s2065");
        } else {
            notes = callService(params, "a1023", "s2065");
        }
        Attributes attrs = null;
        if(notes != null && notes.getExtras() != null && notes.getExtras().size() > 0) {
            attrs = notes.getExtras().get(0);
        }

        if(attrs != null) {
            String status = attrs.get("status");
            if("Y".equalsIgnoreCase(status)) {
                String[] couponValues = attrs.get("couponData").split("~");
                couponInfo = parseCoupon(couponValues, null);
            }
        }

        return couponInfo;
    }

    public int getInProgressCouponId() {
        // Returns the id stored by setInProgressCoupon. That method treats a value of 0 or less as
        // no coupon in progress.
        return Preferences.getInstance(context).getInt("InProgressCouponId");
    }

    public String checkAvailableCouponIds(String customerPhoneNo, String couponIds) {
        String availableCouponIds = null;
        Map<String, String> params =  buildParams(AppSession.getInstance(context));
        // A null phone number or id list is sent as the text "null", because of String.valueOf.
        params.put("phoneNo", String.valueOf(customerPhoneNo));
        params.put("couponIds", String.valueOf(couponIds));

        NoteList notes = callService(params, "a1022", "s2214");
        Attributes attrs = null;
        if(notes != null && notes.getExtras() != null && notes.getExtras().size() > 0) {
            attrs = notes.getExtras().get(0);
        }

        if(attrs != null) {
            // The server's "availableCouponIds" string is returned as it arrives, without parsing.
            // The result is null when the reply has no row.
            availableCouponIds = attrs.get("availableCouponIds");
        }
        return availableCouponIds;
    }
}
