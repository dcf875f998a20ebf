/*
 * Manages cart lines (PaymentSummary rows) and their option rows (CartItem rows) in the local
 * database. saveOrder adds lines to the current order and creates that order when none is active.
 * A new line is merged into an existing one when menu id, variant, note and options all match;
 * otherwise it is inserted with its options attached. Updates and removals feed
 * OrderService.updateCartPrice, and the quantity and total are recalculated afterwards. Other
 * methods load a server order into local rows, drop lines whose menu item is no longer found, and
 * re-check delivery and coupon values on a PaymentDetails.
 */
package app.order.service;

import android.content.Context;

import app.base.BaseService;
import app.config.AppSession;
import app.data.model.Attributes;
import app.data.model.CartItem;
import app.data.model.Dish;
import app.data.model.Invoice;
import app.data.model.NoteList;
import app.data.model.OfferInfo;
import app.data.model.PaymentDetails;
import app.data.model.PaymentSummary;
import app.db.DatabaseHolder;
import app.database.tables.MenuItemDao;
import app.database.tables.OrderDetailDao;
import app.database.tables.OrderDetailOptionDao;
import app.util.AppUtil;
import app.util.TimeUtils;
import app.util2.TextUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class OrderItemService extends BaseService {
    public OrderItemService(Context context) {
        super(context);
    }

    /**
     * Attaches options to an order detail record in the database.
     *
     * @param itemOptions    Option groups with their options
     * @param orderDetailId  ID of the order detail
     * @param isItemUpdated  Whether the existing options are deleted first
     */
    private void attachItemsToOrder(HashMap<Integer, ArrayList<CartItem>> itemOptions, int orderDetailId, boolean isItemUpdated) {
        // Each option is linked to its detail by writing orderDetailId through setPriceCents,
        // which changes the caller's CartItem objects. A null map inserts nothing.
        OrderDetailOptionDao optionDao = DatabaseHolder.getInstance(context).getFavoriteTable();
        if (isItemUpdated) {
            optionDao.deleteOption(orderDetailId, 0);
        }

        if (itemOptions != null) {
            Iterator<Integer> iterator = itemOptions.keySet().iterator();
            while (iterator.hasNext()) {
                Integer key = iterator.next();
                ArrayList<CartItem> cartItems = itemOptions.get(key);
                for (CartItem cartItem : cartItems) {
                    cartItem.setPriceCents(orderDetailId);
                    optionDao.insertOption(cartItem);
                }
            }
        }
    }

    /**
     * Replaces all existing options for a specific order detail.
     */
    private void replaceItemsForOrder(HashMap<Integer, ArrayList<CartItem>> itemOptions, int orderDetailId) {
        // Same insertion loop as attachItemsToOrder, but the delete always runs first, so a null
        // map leaves the detail with no options at all.
        ArrayList<CartItem> cartItems = new ArrayList<>();
        OrderDetailOptionDao optionDao = DatabaseHolder.getInstance(context).getFavoriteTable();
        optionDao.deleteOption(orderDetailId, 0);

        if (itemOptions != null) {
            Iterator<Integer> iterator = itemOptions.keySet().iterator();
            while (iterator.hasNext()) {
                Integer key = iterator.next();
                cartItems = itemOptions.get(key);
                for (CartItem cartItem : cartItems) {
                    cartItem.setPriceCents(orderDetailId);
                    optionDao.insertOption(cartItem);
                }
            }
        }
    }

    /**
     * Synchronizes order items by removing items that are no longer available.
     *
     * @return true if any items were removed, false otherwise
     */
    public boolean syncOrderDetails(int paymentId) {
        // paymentId serves as the order id for both the lookup and the removal below.
        ArrayList<PaymentSummary> orderItems = getOrderItemList(paymentId);
        long currentTime = TimeUtils.getAdjustedNow(context).getTime();
        MenuItemDao menuItemDao = DatabaseHolder.getInstance(context).getCacheTable();
        boolean isUpdated = false;

        for (PaymentSummary paymentInfo : orderItems) {
            // A line is dropped when findMenuItem returns null for its menu id at the adjusted
            // current time.
            if (menuItemDao.findMenuItem(paymentInfo.getMenuId(), null, currentTime) == null) {
                // Passing false here only sets the third argument of OrderService.updateCartPrice;
                // the price update itself still runs.
                removeOrderItem(paymentInfo.getId(), paymentId, false);
                isUpdated = true;
            }
        }
        return isUpdated;
    }

    /**
     * Returns the DAO's hasClosedFreeItems result for this order id unchanged.
     */
    public boolean hasOrderItem(int paymentId) {
        OrderDetailDao orderItemDao = DatabaseHolder.getInstance(context).getDishTable();
        return orderItemDao.hasClosedFreeItems(paymentId);
    }

    /**
     * Saves order items to the database. Consolidates duplicate items.
     *
     * @return the order detail ID of the last inserted record, or 0
     */
    public int saveOrder(Invoice selectedMenuItem, ArrayList<Integer> itemQuantities, ArrayList<Float> itemPrices,
                         ArrayList<String> itemVariants, String variantSelection,
                         ArrayList<HashMap<Integer, ArrayList<CartItem>>> modifierOptions,
                         ArrayList<String> itemNotes, String expiryDate, boolean isVoid) {
        // The item lists are parallel and read by index i. itemPrices.size() sets the loop count,
        // so itemQuantities, itemNotes, itemVariants and modifierOptions must each be at least
        // that long.
        OrderDetailDao orderItemDao = DatabaseHolder.getInstance(context).getDishTable();
        int orderId = AppSession.getInstance(context).getCurrentOrderId();

        // Create new order if no active order exists
        if (orderId <= 0) {
            // The new order starts with status "OIP", a server id of 0 and zeroed money fields.
            // Delivery type, guest count and person id come from AppSession; ASAP flag, due time
            // and order time come from OrderService.
            PaymentDetails cartInfo = new PaymentDetails();
            cartInfo.setServerOrderId(0);
            cartInfo.setDescription(new OrderService(context).getAsapFlag());
            cartInfo.setOrderStatus("OIP");
            cartInfo.setRestaurantId(AppSession.getInstance(context).getRestaurantId());
            cartInfo.setSubtotal(0);
            cartInfo.setTipAmount(0);
            cartInfo.setDiscount(0);
            cartInfo.setNote(variantSelection);
            cartInfo.setLabel("");
            cartInfo.setHint("");
            cartInfo.setSubtitle("");
            cartInfo.setUnit(AppSession.getInstance(context).getDeliveryType());
            cartInfo.setSortOrder(AppSession.getInstance(context).getGuestCount());
            cartInfo.setAmount(0);
            cartInfo.setDueDate(new OrderService(context).getExpDelTime());
            cartInfo.setTimestamp(new OrderService(context).getOrderTime());
            cartInfo.setReference("");
            cartInfo.setKind(AppSession.getInstance(context).getPersonId());
            cartInfo.setStartTime(TimeUtils.getAdjustedNow(context).getTime());
            new OrderService(context).setSCChanged(false);
            // The local id returned by insertOrder replaces the one from the session, and it is
            // saved through LocationPrefs.saveLocationId.
            orderId = DatabaseHolder.getInstance(context).getCartTable().insertOrder(cartInfo);
            new LocationPrefs(context).saveLocationId(orderId);
        }

        // Process each item
        int itemCount = itemPrices.size();
        // Only inserts update this value. If every line merges into an existing one, the method
        // returns 0, or the id of an earlier insert in the same call.
        int orderDetailId = 0;
        for (int i = 0; i < itemCount; i++) {
            int quantity = itemQuantities.get(i);
            String remarks = itemNotes.get(i);
            // Lines with quantity 0 are skipped entirely and create no rows.
            if (quantity == 0) continue;

            // Candidates are existing lines of the same order with the same menu id and the same
            // variant string.
            ArrayList<PaymentSummary> existingItems = orderItemDao.searchDetails(orderId, selectedMenuItem.getOrderNumber(), itemVariants.get(i));
            boolean itemExists = false;

            HashMap<Integer, ArrayList<CartItem>> optionGroups = modifierOptions.get(i);
            // The option count is summed across all groups; for example {1:[A,B], 2:[C]} gives 3.
            // It is compared with the stored row count below.
            int totalOptions = 0;
            ArrayList<CartItem> matchingOptions = null;
            ArrayList<CartItem> cartItems;
            if (optionGroups != null) {
                for (Integer key : optionGroups.keySet()) {
                    totalOptions += optionGroups.get(key).size();
                }
            }

            // Check if item already exists in cart
            if (existingItems != null && existingItems.size() > 0) {
                // Case: No options to select for item
                if (optionGroups == null || optionGroups.size() <= 0 || totalOptions <= 0) {
                    OrderDetailOptionDao optionDao = DatabaseHolder.getInstance(context).getFavoriteTable();
                    for (PaymentSummary orderInfo : existingItems) {
                        // Without options, the first existing line that has no option rows and the
                        // same note, ignoring case, takes the added quantity.
                        if (!optionDao.hasOptions(orderInfo.getId())) {
                            // Found an existing item without options
                            if (remarks.equalsIgnoreCase(orderInfo.getNote())) {
                                // Increase the quantity of the existing item
                                orderInfo.setMenuQuantity(orderInfo.getMenuQuantity() + quantity);
                                orderInfo.setNote(remarks);
                                orderItemDao.updateDetail(orderInfo, 0);
                                itemExists = true;
                                break;
                            }
                        }
                    }
                } else {
                    // Case: Item with options, check if all selected options match an existing item
                    for (PaymentSummary orderInfo : existingItems) {
                        // Retrieve options for existing order item
                        cartItems = new OrderSummaryBuilder(context).getOrderItems(orderInfo.getId(), false);
                        // Stored option rows are checked only when their count equals the selected
                        // count, so a subset or superset of options never matches.
                        if (cartItems != null && totalOptions == cartItems.size()) {
                            int lastCapacityId = 0;
                            int matchCount = 0;
                            for (CartItem modifierOption : cartItems) {
                                // Check if selected options match, order may be different
                                if (lastCapacityId != modifierOption.getMaxQuantity()) {
                                    // The selected group is fetched again only when the group id
                                    // (getMaxQuantity) changes from the row before. This relies on
                                    // getOptions returning rows grouped by that id.
                                    matchingOptions = optionGroups.get(modifierOption.getMaxQuantity());
                                }
                                if (matchingOptions != null) {
                                    for (CartItem cartItem : matchingOptions) {
                                        // Names are compared ignoring case within the group. For
                                        // example, selected {5:[Cheese, Onion]} against stored
                                        // rows (5,Cheese) and (5,Onion) gives matchCount 2, which
                                        // equals the 2 rows, so the quantities merge.
                                        if (cartItem.getName().equalsIgnoreCase(modifierOption.getName())) {
                                            matchCount++;
                                        }
                                    }
                                }
                                lastCapacityId = modifierOption.getMaxQuantity();
                            }

                            if (matchCount == cartItems.size() && remarks.equalsIgnoreCase(orderInfo.getNote())) {
                                // Increase the quantity of the existing item
                                orderInfo.setMenuQuantity(orderInfo.getMenuQuantity() + quantity);
                                orderInfo.setNote(remarks);
                                orderItemDao.updateDetail(orderInfo, 0);
                                itemExists = true;
                                break;
                            }
                        }
                    }
                }
            }

            // Insert new item if it wasn't found in the cart
            if (!itemExists) {
                float itemPrice = itemPrices.get(i);
                PaymentSummary orderInfo = new PaymentSummary();
                orderInfo.setMenuId(selectedMenuItem.getOrderNumber());
                orderInfo.setMenuQuantity(quantity);
                orderInfo.setOrderId(orderId);
                orderInfo.setPrice(itemPrice);
                orderInfo.setPriceLabel(itemVariants.get(i));
                orderInfo.setLoyaltyAmountApplied(0);
                orderInfo.setNote(remarks);
                // The expiryDate argument is stored through setClosedDealMenu. addItemToOrder
                // passes "Y" here, and updateOrderTotal later looks for that value.
                orderInfo.setClosedDealMenu(expiryDate);

                // Options are attached only after the insert, because they need the new detail id.
                orderDetailId = orderItemDao.insertDetail(orderInfo);
                // Add options if they exist
                if (optionGroups != null) {
                    attachItemsToOrder(optionGroups, orderDetailId, false);
                }
            }
        }
        // Calculate cart price
        new OrderService(context).updateMenuQuantity(orderId, 0, 0);
        // The totals are recalculated once, after all lines are processed, not once per line.
        new OrderService(context).setOrderTotal(orderId, 0);
        new OrderService(context).updateCartPrice(orderId, variantSelection, isVoid);
        return orderDetailId;
    }

    /**
     * Removes an order item from the cart and updates the cart price.
     */
    public float removeOrderItem(int orderDetailId, int orderId, boolean updateCartPrice) {
        // Delete options and the item
        DatabaseHolder.getInstance(context).getFavoriteTable().deleteOption(orderDetailId, 0);
        // The options are deleted before their detail, using the same id.
        DatabaseHolder.getInstance(context).getDishTable().deleteById(orderDetailId);
        // Calculate cart price
        return new OrderService(context).updateCartPrice(orderId, null, updateCartPrice);
    }

    /**
     * Returns the DAO's countByOrder value for the order.
     */
    public int getItemQuantity(int orderId) {
        OrderDetailDao orderItemDao = DatabaseHolder.getInstance(context).getDishTable();
        int total = 0;
        total = orderItemDao.countByOrder(orderId);
        return total;
    }

    /**
     * Gets the count of order details for a specific order.
     */
    public int getItemPrice(int orderId) {
        // updateOrderItem relies on this count: a value of 1 means the line being removed is the
        // last one, and the whole order is removed instead.
        OrderDetailDao orderInfoDao = DatabaseHolder.getInstance(context).getDishTable();
        return orderInfoDao.getDetailCount(orderId);
    }

    /**
     * Retrieves a specific order detail by its ID.
     */
    public PaymentSummary getOrderItem(int paymentId) {
        OrderDetailDao orderItemDao = DatabaseHolder.getInstance(context).getDishTable();
        return orderItemDao.getDetail(paymentId);
    }

    /**
     * Gets all order details for a specific order.
     */
    public ArrayList<PaymentSummary> getOrderItemList(int orderId) {
        OrderDetailDao orderItemDao = DatabaseHolder.getInstance(context).getDishTable();
        return orderItemDao.getDetailsWithNames(orderId);
    }

    /**
     * Loads menu items from server for a specific order.
     */
    public boolean loadMenuItems(int orderId, int paymentId, int restaurantId) {
        // The server order id is sent, but the rows are inserted under paymentId, the local order
        // id.
        boolean isSavePerformed = false;
        Map<String, String> params = buildParams(AppSession.getInstance(context));
        params.put("facilityId", String.valueOf(restaurantId));
        params.put("orderId", String.valueOf(orderId));
        // Only the first attribute set of the reply is used.
        NoteList call = callService(params, "a1022", "s2022");

        Attributes menuData = null;
        if (call != null && call.getExtras() != null && call.getExtras().size() > 0) {
            menuData = call.getExtras().get(0);
        }

        if (menuData != null) {
            String[] menuIds = null;
            String menuIdString = menuData.get("menuIds");
            if (!AppUtil.isBlank(menuIdString)) {
                menuIds = menuIdString.split("~");
            }
            // The other "~" lists are indexed in step with menuIds and must be at least as long.
            // When "menuIds" is blank, the count is 0 and nothing is saved.
            String[] orderQtys = menuData.get("menuQtys").split("~");
            String[] prices = menuData.get("prices").split("~");
            String[] priceDescriptions = menuData.get("priceLabels").split("~");
            String[] menuOptions = menuData.get("menuOptions").split("~");
            String[] menuNotes = null;
            String menuNoteString = menuData.get("orderNotes");
            if (!AppUtil.isBlank(menuNoteString)) {
                menuNotes = menuData.get("orderNotes").split("~");
            }

            float itemQty = 0;
            float itemPrice = 0;
            String priceDescription = "";
            String notes = "";
            OrderDetailDao orderItemDao = DatabaseHolder.getInstance(context).getDishTable();
            OrderDetailOptionDao orderOptionDao = DatabaseHolder.getInstance(context).getFavoriteTable();
            int count = menuIds != null ? menuIds.length : 0;
            for (int i = 0; i < count; i++) {
                int menuItemId = TextUtils2.parseInt(menuIds[i]);
                itemQty = TextUtils2.parseFloat(orderQtys[i]);
                itemPrice = TextUtils2.parseFloat(prices[i]);
                if (priceDescriptions != null) {
                    priceDescription = priceDescriptions[i];
                }
                if (menuNotes != null) {
                    notes = AppUtil.getStringAt(menuNotes, i);
                }
                // A line is stored only when menu id, quantity and price are all above zero; other
                // entries are silently skipped.
                if (menuItemId > 0 && itemQty > 0 && itemPrice > 0) {
                    PaymentSummary paymentInfo = new PaymentSummary();
                    paymentInfo.setOrderId(paymentId);
                    paymentInfo.setMenuId(menuItemId);
                    paymentInfo.setMenuQuantity(itemQty);
                    paymentInfo.setPrice(itemPrice);
                    paymentInfo.setPriceLabel(priceDescription);
                    paymentInfo.setNote(notes);
                    int orderDetailId = orderItemDao.insertDetail(paymentInfo);
                    if (orderDetailId > 0) {
                        // An entry equal to the literal "null" means the line has no options.
                        // Otherwise options are separated by "#" and their fields by "_".
                        if (menuOptions != null && menuOptions.length > 0 && !menuOptions[i].equalsIgnoreCase("null")) {
                            String[] optionEntries = menuOptions[i].split("#");
                            for (String option : optionEntries) {
                                // Fields are group id, name and price. For example "3_Large_1.5"
                                // becomes group 3, name "Large", value 1.5. That value is stored
                                // through setDiscount, and buildOrderSummary later prints it as
                                // the option's price.
                                String[] fields = option.split("_");
                                CartItem orderOption = new CartItem();
                                orderOption.setMaxQuantity(TextUtils2.parseInt(AppUtil.getStringAt(fields, 0)));
                                orderOption.setName(AppUtil.getStringAt(fields, 1));
                                orderOption.setDiscount(AppUtil.parseFloatSafe(AppUtil.getStringAt(fields, 2)));
                                orderOption.setPriceCents(orderDetailId);
                                orderOptionDao.insertOption(orderOption);
                            }
                        }
                    }
                    // This becomes true once a valid line is attempted, even when insertDetail
                    // returned no positive id.
                    isSavePerformed = true;
                }
            }
        }
        return isSavePerformed;
    }


    /**
     * Returns the DAO's hasPromoItems result; the starting value true is always replaced.
     */
    public boolean isItemSynced(int paymentId) {
        boolean isSynced = true;
        OrderDetailDao orderDetailDao = DatabaseHolder.getInstance(context).getDishTable();
        isSynced = orderDetailDao.hasPromoItems(paymentId);
        return isSynced;
    }

    /**
     * Returns the DAO's hasMenuItems result for the order.
     */
    public boolean isItemVoided(int paymentId) {
        boolean hasVoidItem = false;
        OrderDetailDao orderDetailDao = DatabaseHolder.getInstance(context).getDishTable();
        hasVoidItem = orderDetailDao.hasMenuItems(paymentId);
        return hasVoidItem;
    }


    /**
     * Removes voided items from the order and refreshes its subtotal.
     */
    public void updateOrderTotal(PaymentDetails paymentDetails) {
        ArrayList<PaymentSummary> orderItems = new OrderItemService(context).getOrderItemList(paymentDetails.getId());
        // An order with a single line is left untouched, even if that line is flagged.
        if (orderItems.size() > 1) {
            for (PaymentSummary orderInfo : orderItems) {
                // Lines whose closed-deal value is "Y" are removed. Each removal returns the
                // recalculated cart price, and the last one becomes the subtotal.
                if ("Y".equalsIgnoreCase(orderInfo.getClosedDealMenu())) {
                    if (orderInfo != null) {
                        paymentDetails.setSubtotal(new OrderItemService(context).removeOrderItem(orderInfo.getId(), paymentDetails.getId(), true));
                    }
                }
            }
        }
    }

    /**
     * Adds a menu item to an existing order or updates quantity if item already exists.
     */
    public int addItemToOrder(Invoice menuItem, String cartNotes, int quantity) {
        // Wraps a single item in the one-element parallel lists that saveOrder and updateOrderItem
        // expect, with no options, an empty note and an empty variant.
        ArrayList<Integer> itemQuantities = new ArrayList<Integer>();
        ArrayList<Float> itemPrices = new ArrayList<Float>();
        ArrayList<String> itemVariants = new ArrayList<String>();
        ArrayList<String> itemNotes = new ArrayList<String>();
        ArrayList<HashMap<Integer, ArrayList<CartItem>>> itemOptions = new ArrayList<>();

        itemQuantities.add(quantity);
        itemPrices.add(menuItem.getSubtotal());
        itemNotes.add("");
        itemOptions.add(null);
        itemVariants.add("");
        // getPages holds the id of an existing cart line; when it is above 0 and that line exists,
        // the line is updated instead of a new one being added.
        int orderDetailId = menuItem.getPages();
        PaymentSummary orderInfo = null;
        if (menuItem.getPages() > 0) {
            orderInfo = getOrderItem(menuItem.getPages());
        }
        if (orderInfo != null) {
            // Item already exists, update new quantity
            updateOrderItem(orderInfo, itemQuantities, itemPrices, null, "", true);
        } else {
            // Add the item
            orderDetailId = saveOrder(menuItem, itemQuantities, itemPrices, itemVariants, cartNotes, itemOptions, itemNotes, "Y", true);
        }
        // On the update path the existing detail id is returned; otherwise the result of saveOrder
        // is returned.
        return orderDetailId;
    }

    /**
     * Updates quantity and price for an existing order item.
     */
    public void updateOrderItem(PaymentSummary orderInfo, ArrayList<Integer> itemQuantities, ArrayList<Float> itemPrices,
                                HashMap<Integer, ArrayList<CartItem>> itemOptions, String expiryDate, boolean isVoid) {
        // Only index 0 of each list is read.
        int quantity = itemQuantities.get(0);
        float itemPrice = itemPrices.get(0);

        if (quantity > 0) {
            // The quantity is replaced, not added to. The expiryDate argument is written as the
            // line's note.
            orderInfo.setMenuQuantity(quantity);
            orderInfo.setPrice(itemPrice);
            orderInfo.setNote(expiryDate);
            DatabaseHolder.getInstance(context).getDishTable().updateDetail(orderInfo, itemPrice);
            int orderDetailId = orderInfo.getId();
            // If option rows already exist, they are all replaced, and a null itemOptions removes
            // them. Otherwise the new options are only appended.
            boolean isItemUpdated = DatabaseHolder.getInstance(context).getFavoriteTable().hasOptions(orderDetailId);
            if (isItemUpdated) {
                replaceItemsForOrder(itemOptions, orderDetailId);
            } else {
                attachItemsToOrder(itemOptions, orderDetailId, isItemUpdated);
            }
            new OrderService(context).updateCartPrice(orderInfo.getOrderId(), null, isVoid);
        } else {
            // Remove the item
            if (getItemPrice(orderInfo.getOrderId()) == 1) {
                // Clear the order
                new OrderService(context).removeOrder(0, orderInfo.getOrderId());
            } else {
                // Remove the item, and update cart
                removeOrderItem(orderInfo.getId(), orderInfo.getOrderId(), isVoid);
            }
        }
        // Both calls run on either branch, including after the whole order was removed.
        new OrderService(context).updateMenuQuantity(orderInfo.getOrderId(), 0, 0);
        new OrderService(context).setOrderTotal(orderInfo.getOrderId(), 0);
    }

    /**
     * Re-validates the delivery address and the coupon of the order.
     */
    public void applyItemPricing(PaymentDetails payment) {
        // Re-check delivery charges for home delivery orders
        if ("H".equalsIgnoreCase(payment.getUnit())) {
            // payment.getFlags() is used as the address id.
            Dish address = new DeliveryAddressService(context).getAddress(payment.getFlags());
            if (address != null) {
                // A blank message means the address is eligible. The message is kept on the
                // payment through setEmail whatever the outcome.
                String deliveryMsg = new DeliveryAddressService(context).checkDeliveryEligibility(address, true);
                payment.setEmail(deliveryMsg);
                if (AppUtil.isBlank(deliveryMsg)) {
                    new OrderService(context).updateOrderTotals(payment.getId(), payment.getFlags(), address.getRating(),
                            address.getMargin(), payment.getRate());
                    payment.setAmount(address.getRating());
                    payment.setSurcharge(address.getMargin());
                } else {
                    // For an ineligible address, both the stored totals and the payment's amount,
                    // address id and surcharge are reset to 0.
                    new OrderService(context).updateOrderTotals(payment.getId(), 0, 0, 0, 0);
                    payment.setAmount(0);
                    payment.setFlags(0);
                    payment.setSurcharge(0);
                }
            }
        }

        // Checks if coupon is applicable and applies the discount value
        CouponService couponService = new CouponService(context);
        OfferInfo couponInfo = couponService.getCouponById(payment.getAppliedCouponId());
        if (couponInfo != null) {
            // A non-null message means the coupon does not apply. It is stored through setPhone;
            // null clears that field.
            String couponMsg = couponService.getCouponErrorMessage(couponInfo, payment);
            payment.setPhone(couponMsg);
            if (couponMsg != null) {
                // applyCoupon is called with a null coupon, and the payment's coupon id and
                // discount are then cleared.
                couponService.applyCoupon(null, payment);
                payment.setAppliedCouponId(0);
                payment.setDiscount(0);
            } else {
                float discount = couponService.applyCoupon(couponInfo, payment);
                payment.setAppliedCouponId(couponInfo.getCouponId());
                payment.setDiscount(discount);
            }
        }
    }

}
