/*
 * Serves the menu-item screens: it keeps list UI state in preferences, refreshes a category's
 * items from the server into a local table, and reads items back grouped by category, for one
 * category, or as a deal list for an order. fetchItems follows the category fetch: a
 * "hasChangesForMenuItem" preference is raised during the call, the category's rows are replaced
 * and the parsed items returned. Table reads receive the adjusted current time from TimeUtils.
 * getItemsForOrder joins deal categories chosen by the order subtotal with the order's existing
 * lines, and startAddOrderActivity opens the add-to-order screen.
 */
package app.order.service;

import android.content.Context;
import android.content.Intent;

import app.exception.ServiceException;
import app.base.BaseService;
import app.util.AppUtil;
import app.util.TimeUtils;
import app.db.DatabaseHolder;
import app.database.tables.MenuItemDao;
import app.data.model.AttributesList;
import app.data.model.Invoice;
import app.data.model.OfferInfo;
import app.data.model.PaymentDetails;
import app.data.model.PaymentSummary;
import app.data.model.Product;
import app.config.AppSession;
import app.util2.TextUtils2;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import com.elvania.and.resto.and.ui.Add2OrderActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class MenuItemService extends BaseService {
    public MenuItemService(Context context) {
        super(context);
    }

    public int getScrollPosition() {
        // Returns -1 when no position has been saved.
        return Preferences.getInstance(this.context).getPrefs().getInt("menuListScrollPos", -1);
    }

    public void saveScrollPosition(int index) {
        Preferences.getInstance(this.context).putInt("menuListScrollPos", index);
    }

    public Set<String> getExpandedGroups() {
        // Reads the "groupExpPos" key that saveExpandedGroups writes, loaded as a HashSet object
        // and cast unchecked to Set<String>.
        return (Set) Preferences.getInstance(this.context).getObject("groupExpPos", HashSet.class);
    }

    public void saveExpandedGroups(Set<String> expanded) {
        Preferences.getInstance(this.context).putStringSet("groupExpPos", expanded);
    }

    public boolean hasChanges(int restaurantId) {
        return DatabaseHolder.getInstance(this.context).getCacheTable().hasItemsForRestaurant(restaurantId);
    }

    /**
     * Returns item lists keyed by category id.
     */
    public HashMap<Integer, ArrayList<Invoice>> getItemsMap(int categoryId, int queryVal, String searchTerm, String searchQuery) {
        AppSession session = AppSession.getInstance(this.context);
        HashMap<Integer, ArrayList<Invoice>> finalMap;
        if ("Y".equalsIgnoreCase(session.getSelectionMode())) {
            // The time passed is the adjusted current time in milliseconds.
            finalMap = DatabaseHolder.getInstance(this.context).getCacheTable().groupByCategory(categoryId, queryVal, searchTerm, searchQuery, TimeUtils.getAdjustedNow(this.context).getTime(), true);
            // queryVal is used here where getFilteredCategories uses the session restaurant id,
            // together with the session's delivery address.
            Set<Integer> visibile = DatabaseHolder.getInstance(this.context).getProfileTable().getCategoryIds(DatabaseHolder.getInstance(this.context).getRestaurantTable().getCalendarIds(queryVal, session.getDeliveryAddressId()));
            Iterator<Integer> iterator = finalMap.keySet().iterator();
            while (iterator.hasNext()) {
                // Removing through the key-set iterator drops the whole map entry, so a category
                // outside the visible set loses all its items.
                if (!visibile.contains(iterator.next())) {
                    iterator.remove();
                }
            }
        } else {
            finalMap = DatabaseHolder.getInstance(this.context).getCacheTable().groupByCategory(categoryId, queryVal, searchTerm, searchQuery, TimeUtils.getAdjustedNow(this.context).getTime(), false);
        }
        return finalMap;
    }

    public Invoice getItem(int categoryId, String itemSize) {
        return DatabaseHolder.getInstance(this.context).getCacheTable().findMenuItem(categoryId, itemSize, TimeUtils.getAdjustedNow(this.context).getTime());
    }

    public ArrayList<Invoice> getItemsForCategory(Product category) {
        // A null category gives null rather than an empty list.
        if (null == category) {
            return null;
        }
        if (null != category) {
            // The category's position is passed as its id, together with its rank.
            return DatabaseHolder.getInstance(this.context).getCacheTable().listByCategory(category.getPosition(), category.getRank(), TimeUtils.getAdjustedNow(this.context).getTime(), true);
        }
        return null;
    }

    public ArrayList<Invoice> getItemsForOrder(PaymentDetails order) {
        Product closeCategory;
        AppSession session = AppSession.getInstance(this.context);
        // Two deals are looked up for the same subtotal, one with flag false (open) and one with
        // true (close); either or both may be null.
        Product openCategory = DatabaseHolder.getInstance(this.context).getAppSettingsTable().findClosingDeal(session.getRestaurantId(), false, order.getSubtotal());
        closeCategory = DatabaseHolder.getInstance(this.context).getAppSettingsTable().findClosingDeal(session.getRestaurantId(), true, order.getSubtotal());
        if (openCategory == null && closeCategory == null) {
            return null;
        }
        ArrayList<Invoice> openItems = null;
        if (openCategory != null) {
            openItems = DatabaseHolder.getInstance(this.context).getCacheTable().listByCategory(openCategory.getPosition(), openCategory.getRank(), TimeUtils.getAdjustedNow(this.context).getTime(), false);
        }
        ArrayList<Invoice> closeItems = null;
        if (closeCategory != null) {
            closeItems = DatabaseHolder.getInstance(this.context).getCacheTable().listByCategory(closeCategory.getPosition(), closeCategory.getRank(), TimeUtils.getAdjustedNow(this.context).getTime(), true);
        }
        // Each section is prefixed with a header row: an Invoice whose remark is the category
        // name, marked voided. With open items A, B and close item C the result is [open header,
        // A, B, close header, C]; with one section, its header then its items. A non-null but
        // empty list still gets its header.
        if (closeItems != null || openItems != null) {
            ArrayList<Invoice> retval;
            if (closeItems != null) {
                Invoice descrip;
                if (openItems != null) {
                    descrip = new Invoice();
                    descrip.setRemark(openCategory.getCategory());
                    descrip.setVoided(true);
                    openItems.add(0, descrip);
                    descrip = new Invoice();
                    descrip.setRemark(closeCategory.getCategory());
                    descrip.setVoided(true);
                    openItems.add(descrip);
                    openItems.addAll(closeItems);
                    // Stage 2 is set on the passed order only when both sections are present.
                    order.setStage(2);
                    retval = openItems;
                } else {
                    descrip = new Invoice();
                    descrip.setRemark(closeCategory.getCategory());
                    descrip.setVoided(true);
                    closeItems.add(0, descrip);
                    retval = closeItems;
                }
            } else if (openItems != null) {
                Invoice descrip = new Invoice();
                descrip.setRemark(openCategory.getCategory());
                descrip.setVoided(true);
                openItems.add(0, descrip);
                retval = openItems;
            } else {
                return null;
            }
            // Existing order lines are indexed by menu id; if two lines share a menu id, the later
            // one wins.
            ArrayList<PaymentSummary> allItems = new OrderItemService(this.context).getOrderItemList(order.getId());
            Map<Integer, PaymentSummary> itemDetails = new HashMap();
            Iterator it = allItems.iterator();
            while (it.hasNext()) {
                PaymentSummary info = (PaymentSummary) it.next();
                itemDetails.put(info.getMenuId(), info);
            }
            Iterator<Invoice> it2 = retval.iterator();
            while (it2.hasNext()) {
                Invoice menuItemInfo = it2.next();
                // Rows are matched by orderNumber, which parseItem fills from field 0, against the
                // line's menu id. A matched row gets the line id as pages and its quantity as
                // rounds; the cast truncates a fractional quantity such as 2.5 to 2.
                if (itemDetails.containsKey(menuItemInfo.getOrderNumber())) {
                    PaymentSummary df = itemDetails.get(menuItemInfo.getOrderNumber());
                    menuItemInfo.setPages(df.getId());
                    menuItemInfo.setRounds((int) df.getMenuQuantity());
                }
            }
            return retval;
        }
        // Reached when deal categories were found but both item lookups returned null.
        return null;
    }

    public Product getCategoryByPrice(float price) {
        // Chooses a deal category for the session restaurant from the given price through
        // findLowestSingleDeal.
        return DatabaseHolder.getInstance(this.context).getAppSettingsTable().findLowestSingleDeal(AppSession.getInstance(this.context).getRestaurantId(), price);
    }

    public ArrayList<OfferInfo> getDealHints() {
        AppSession session = AppSession.getInstance(this.context);
        ArrayList<Product> deals = DatabaseHolder.getInstance(this.context).getAppSettingsTable().findAllByRestaurant(session.getRestaurantId());
        // An empty deal list gives null, not an empty list.
        if (deals.size() <= 0) {
            return null;
        }
        ArrayList<OfferInfo> list = new ArrayList();
        Iterator it = deals.iterator();
        while (it.hasNext()) {
            Product cat = (Product) it.next();
            OfferInfo info = new OfferInfo();
            info.setActive(true);
            // The category's rating is shown as the minimum total: for a category "Combo" the text
            // starts "Deal:Combo on minimum of ", followed by the rating formatted with the
            // session currency symbol.
            info.setTerms("Deal:" + cat.getCategory() + " on minimum of " + TextUtils2.formatCurrency(cat.getRating(), session.getCurrencySymbol()) + " total.");
            list.add(info);
        }
        return list;
    }

    public ArrayList<Invoice> fetchItems(int categoryId) {
        try {
            Map<String, String> requestParams = buildParams(AppSession.getInstance(this.context));
            requestParams.put("restaurantId", String.valueOf(AppSession.getInstance(this.context).getRestaurantId()));
            requestParams.put("categoryId", String.valueOf(categoryId));
            Preferences.getInstance(this.context).putBoolean("hasChangesForMenuItem", true);
            try {
                AttributesList response = callService(requestParams, "a1021", "s2003").getExtras();
                // An empty reply returns null before any delete, keeping the items stored earlier.
                if (response.isEmpty()) {
                    return null;
                }
                MenuItemDao menuItemDao = DatabaseHolder.getInstance(this.context).getCacheTable();
                // Only this restaurant's rows for the given category are deleted before the new
                // items are inserted.
                menuItemDao.deleteItems(AppSession.getInstance(this.context).getRestaurantId(), categoryId);
                HashMap<String, String> itemsFlatText = response.getAttributes(0);
                Set<String> itemNumbers = itemsFlatText.keySet();
                ArrayList<Invoice> retval = new ArrayList();
                for (String itemNumber : itemNumbers) {
                    // String.split drops trailing empty fields, so the array may end before index
                    // 22; every read goes through getStringAt or a TextUtils2 helper.
                    Invoice item = parseItem(itemsFlatText.get(itemNumber).split("~"));
                    menuItemDao.insertMenuItem(item);
                    retval.add(item);
                }
                return retval;
            } catch (ServiceException e) {
                throw e;
            } finally {
                Preferences.getInstance(this.context).putBoolean("hasChangesForMenuItem", false);
            }
        } catch (Throwable thrown) {
            // Rethrows any throwable unchanged, checked ones included, without wrapping.
            throw rethrowUnchecked(thrown);
        }
    }

    private Invoice parseItem(String[] details) {
        Invoice menuItemInfo = new Invoice();
        // Fields 0 to 11, 15, 17, 18, 19 and 22 are read; 12 to 14, 16, 20 and 21 are skipped.
        menuItemInfo.setOrderNumber(AppUtil.parseIntSafe(AppUtil.getStringAt(details, 0)));
        menuItemInfo.setGuestCount(AppUtil.parseIntSafe(AppUtil.getStringAt(details, 1)));
        menuItemInfo.setSeats(AppUtil.parseIntSafe(AppUtil.getStringAt(details, 2)));
        menuItemInfo.setCustomerName(AppUtil.getStringAt(details, 3));
        menuItemInfo.setPaymentMethod(AppUtil.getStringAt(details, 4));
        menuItemInfo.setItemCount(AppUtil.parseIntSafe(AppUtil.getStringAt(details, 5)));
        menuItemInfo.setSubtotal(AppUtil.parseFloatSafe(AppUtil.getStringAt(details, 6)));
        menuItemInfo.setTaxAmount(AppUtil.parseFloatSafe(AppUtil.getStringAt(details, 7)));
        menuItemInfo.setTipAmount(AppUtil.parseFloatSafe(AppUtil.getStringAt(details, 8)));
        menuItemInfo.setCardType(AppUtil.getStringAt(details, 9));
        menuItemInfo.setIssuedAt(AppUtil.parseLongSafe(AppUtil.getStringAt(details, 10)));
        menuItemInfo.setReceiptCode(AppUtil.getStringAt(details, 11));
        menuItemInfo.setDiscountCount(TextUtils2.parseIntArg(details, 15));
        menuItemInfo.setPrintCount(TextUtils2.parseIntArg(details, 17));
        menuItemInfo.setCopies(TextUtils2.parseIntArg(details, 18));
        menuItemInfo.setDueAt(TextUtils2.parseLongArg(details, 19));
        menuItemInfo.setServiceCharge(TextUtils2.parseIntArg(details, 22));
        return menuItemInfo;
    }

    public void startAddOrderActivity(int categoryId, int orderDetailNumber, String orderSubType, int waiterId, boolean isNewOrder, PaymentSummary orderDetailInfo) {
        Intent newOrderIntent = new Intent(this.context, Add2OrderActivity.class);
        // A new order only brings an existing Add2OrderActivity to the front, or starts one, with
        // no extras; editing clears the activities above an existing instance and passes the line
        // details.
        if (isNewOrder) {
            newOrderIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        } else {
            newOrderIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Keys and arguments cross here: categoryId goes under "menuId", orderDetailNumber
            // under "categoryId" and waiterId under "appOrderDetailId".
            newOrderIntent.putExtra("menuId", categoryId);
            newOrderIntent.putExtra("categoryId", orderDetailNumber);
            newOrderIntent.putExtra("appOrderDetailId", waiterId);
            newOrderIntent.putExtra("categoryType", orderSubType);
            newOrderIntent.putExtra("orderDetailData", orderDetailInfo);
        }
        this.context.startActivity(newOrderIntent);
    }

    public void saveImage(int itemId, String fileName) {
        // As in the category service: the database is updated first, then the "MIT" URL is evicted
        // from both caches, and any exception in the eviction is ignored.
        DatabaseHolder.getInstance(this.context).getCacheTable().updateImageFile(itemId, fileName);
        String fileUrl = new ServerUrl(this.context).getBaseUrl() + "FileRendererServlet?objectType=MIT&objectId=" + itemId;
        try {
            ImageLoader imageLoader = ImageLoader.getInstance();
            MemoryCacheUtils.removeFromCache(fileUrl, imageLoader.getMemoryCache());
            DiskCacheUtils.removeFromCache(fileUrl, imageLoader.getDiskCache());
        } catch (Exception e) {
        }
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
