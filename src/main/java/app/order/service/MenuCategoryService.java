/*
 * Keeps a local table of menu categories in step with the server and reads it back for the UI.
 * fetchCategories calls the remote service, replaces the restaurant's stored rows with the parsed
 * reply and returns them, raising a "hasChangesForMenuCategory" preference for the length of the
 * call. The read methods query that table through DatabaseHolder, and getFilteredCategories
 * narrows the result by visibility when the session's selection mode is "Y". saveImage records a
 * new image file for a category and evicts the old copy from the image loader's caches.
 */
package app.order.service;

import android.content.Context;

import app.exception.ServiceException;
import app.base.BaseService;
import app.util.AppUtil;
import app.db.DatabaseHolder;
import app.database.tables.MenuCategoryDao;
import app.data.model.AttributesList;
import app.data.model.Product;
import app.config.AppSession;
import app.util2.TextUtils2;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class MenuCategoryService extends BaseService {
    public MenuCategoryService(Context context) {
        super(context);
    }

    public boolean hasChanges(int restaurantId) {
        return DatabaseHolder.getInstance(this.context).getAppSettingsTable().hasCategories(restaurantId);
    }

    public Product getCategoryById(int categoryId) {
        return DatabaseHolder.getInstance(this.context).getAppSettingsTable().findByCategoryId(categoryId);
    }

    public ArrayList<Product> getCategoriesByName(String surveyType, String searchTerm) {
        AppSession session = AppSession.getInstance(this.context);
        return DatabaseHolder.getInstance(this.context).getAppSettingsTable().findByCategoryIds(session.getRestaurantId(), surveyType, searchTerm);
    }

    public ArrayList<Product> getFilteredCategories(String surveyType) {
        ArrayList<Product> categories;
        AppSession session = AppSession.getInstance(this.context);
        // The mode is compared case-insensitively, so "y" also takes this branch; inside it the
        // flag passed to findForMenu is always true.
        if ("Y".equalsIgnoreCase(session.getSelectionMode())) {
            categories = DatabaseHolder.getInstance(this.context).getAppSettingsTable().findForMenu(session.getRestaurantId(), surveyType, "Y".equalsIgnoreCase(session.getSelectionMode()));
            // Visible category ids come in two steps: the calendar ids for the session's
            // restaurant and delivery address, then the category ids the profile table links to
            // those calendars.
            Set<Integer> visibile = DatabaseHolder.getInstance(this.context).getProfileTable().getCategoryIds(DatabaseHolder.getInstance(this.context).getRestaurantTable().getCalendarIds(session.getRestaurantId(), session.getDeliveryAddressId()));
            Iterator<Product> iterator = categories.iterator();
            while (iterator.hasNext()) {
                // A category's position is matched against the visible ids, so a category at
                // position 7 survives only if 7 is in the set; removal goes through the iterator
                // so the list can shrink while it is walked.
                if (!visibile.contains(iterator.next().getPosition())) {
                    iterator.remove();
                }
            }
        } else {
            categories = DatabaseHolder.getInstance(this.context).getAppSettingsTable().findForMenu(session.getRestaurantId(), surveyType, false);
        }
        return categories;
    }

    public ArrayList<Product> getAllCategories() {
        return fetchCategories(null);
    }

    public ArrayList<Product> fetchCategories(String note) {
        try {
            Map<String, String> requestParams = buildParams(AppSession.getInstance(this.context));
            int restaurantId = AppSession.getInstance(this.context).getRestaurantId();
            requestParams.put("restaurantId", String.valueOf(restaurantId));
            requestParams.put("menuNotFoundMiscTrack", note);
            // Set before the network call and cleared in the finally block, so it reads true only
            // while a fetch is in flight, whether the call returns a list, returns null or throws.
            Preferences.getInstance(this.context).putBoolean("hasChangesForMenuCategory", true);
            try {
                AttributesList response = callService(requestParams, "a1020", "s2002").getExtras();
                // An empty reply returns null before anything is deleted, so rows stored by an
                // earlier fetch remain.
                if (response.isEmpty()) {
                    return null;
                }
                MenuCategoryDao menuCategoryDao = DatabaseHolder.getInstance(this.context).getAppSettingsTable();
                // All the restaurant's categories are removed before the new ones are written, so
                // categories the server no longer sends disappear locally.
                menuCategoryDao.deleteByRestaurant(restaurantId);
                HashMap<String, String> categoriesFlatText = response.getAttributes(0);
                Set<String> categoryNumbers = categoriesFlatText.keySet();
                ArrayList<Product> retval = new ArrayList();
                for (String categoryNumber : categoryNumbers) {
                    // String.split drops trailing empty fields, so "3~1~~" gives a two-element
                    // array; later indexes are read through getStringAt or getArg, not by direct
                    // indexing.
                    Product category = parseCategory(categoriesFlatText.get(categoryNumber).split("~"));
                    menuCategoryDao.saveCategory(category);
                    retval.add(category);
                }
                return retval;
            } catch (ServiceException e) {
                throw e;
            } finally {
                Preferences.getInstance(this.context).putBoolean("hasChangesForMenuCategory", false);
            }
        } catch (Throwable thrown) {
            // Rethrows any throwable unchanged, checked ones included; the leading "throw" lets
            // the compiler treat this path as ending, since rethrowUnchecked itself always throws.
            throw rethrowUnchecked(thrown);
        }
    }

    private Product parseCategory(String[] details) {
        Product menuCategory = new Product();
        // Fields are taken by fixed index, 0 to 17 and 20; indexes 18 and 19 are not read.
        menuCategory.setPosition(AppUtil.parseIntSafe(AppUtil.getStringAt(details, 0)));
        menuCategory.setStock(AppUtil.parseIntSafe(AppUtil.getStringAt(details, 1)));
        menuCategory.setSku(AppUtil.getStringAt(details, 2));
        menuCategory.setCategory(AppUtil.getStringAt(details, 3));
        menuCategory.setSortOrder(AppUtil.parseIntSafe(AppUtil.getStringAt(details, 4)));
        menuCategory.setLabel(AppUtil.getStringAt(details, 5));
        menuCategory.setColor(AppUtil.getStringAt(details, 6));
        menuCategory.setIcon(AppUtil.getStringAt(details, 7));
        menuCategory.setSummary(AppUtil.getStringAt(details, 8));
        menuCategory.setUnit(AppUtil.getStringAt(details, 9));
        menuCategory.setGroup(AppUtil.getStringAt(details, 10));
        menuCategory.setTagline(AppUtil.getStringAt(details, 11));
        menuCategory.setBrand(AppUtil.getStringAt(details, 12));
        menuCategory.setUpdatedAt(AppUtil.parseLongSafe(AppUtil.getStringAt(details, 13)));
        menuCategory.setRank(TextUtils2.parseIntArg(details, 14));
        menuCategory.setRating(TextUtils2.parseFloatArg(details, 15));
        menuCategory.setFlag(TextUtils2.getArg(details, 16));
        menuCategory.setMode(TextUtils2.getArg(details, 17));
        menuCategory.setNotes(TextUtils2.getArg(details, 20));
        return menuCategory;
    }

    public void saveImage(int categoryId, String fileName) {
        // The database is updated first, so the new file name is kept even if eviction below
        // fails.
        DatabaseHolder.getInstance(this.context).getAppSettingsTable().updateImageFile(categoryId, fileName);
        String fileUrl = new ServerUrl(this.context).getBaseUrl() + "FileRendererServlet?objectType=MCT&objectId=" + categoryId;
        try {
            ImageLoader imageLoader = ImageLoader.getInstance();
            // Both caches are keyed by the URL string, so only entries loaded under exactly this
            // base URL, path and id are removed; any exception here is swallowed.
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
