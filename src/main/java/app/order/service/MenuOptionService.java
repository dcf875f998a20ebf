/*
 * Caches the selectable options of a menu item. fetchOptions asks the server for one item's
 * options, replaces that item's stored rows with the parsed records and returns them, with a
 * "hasChangesForMenuOption" preference raised for the duration of the call. The other methods read
 * from the same local table through DatabaseHolder's getAddressTable. Each record is a
 * "~"-separated string mapped to a TextLayout by position.
 */
package app.order.service;

import android.content.Context;

import app.exception.ServiceException;
import app.base.BaseService;
import app.util.AppUtil;
import app.db.DatabaseHolder;
import app.database.tables.MenuItemOptionDao;
import app.data.model.AttributesList;
import app.data.model.TextLayout;
import app.config.AppSession;
import app.util2.TextUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class MenuOptionService extends BaseService {
    public MenuOptionService(Context context) {
        super(context);
    }

    public boolean hasChanges(int itemId) {
        // Delegates to hasOptions for the given item id; no network call is made.
        return DatabaseHolder.getInstance(this.context).getAddressTable().hasOptions(itemId);
    }

    public ArrayList<TextLayout> getOptions(int itemId) {
        // listSelectable and listOptions are separate table queries; the second also narrows by
        // option name.
        return DatabaseHolder.getInstance(this.context).getAddressTable().listSelectable(itemId);
    }

    public ArrayList<TextLayout> getOptionsByName(int itemId, String optionName) {
        return DatabaseHolder.getInstance(this.context).getAddressTable().listOptions(itemId, optionName);
    }

    public ArrayList<TextLayout> fetchOptions(int itemId) {
        try {
            Map<String, String> requestParams = buildParams(AppSession.getInstance(this.context));
            requestParams.put("restaurantId", String.valueOf(AppSession.getInstance(this.context).getRestaurantId()));
            requestParams.put("menuId", String.valueOf(itemId));
            // Unlike the category and item fetches, this request also sends "isRequest4NewApp" as
            // "Y".
            requestParams.put("isRequest4NewApp", "Y");
            // Set before the call and reset in finally, so it is true only while a fetch runs,
            // including when the call throws or returns null.
            Preferences.getInstance(this.context).putBoolean("hasChangesForMenuOption", true);
            try {
                // The same first service code as the item fetch, with a different second code.
                AttributesList response = callService(requestParams, "a1021", "s2016").getExtras();
                if (response.isEmpty()) {
                    // On an empty reply, null is returned and no stored option is deleted.
                    return null;
                }
                // The local variable shares the interface's name; Java reads a simple name as the
                // variable when both are in scope, so the calls below are instance calls on this
                // DAO.
                MenuItemOptionDao MenuItemOptionDao = DatabaseHolder.getInstance(this.context).getAddressTable();
                // Deletion is scoped by item id first, then restaurant id, the reverse of the
                // argument order in the item fetch's deleteItems.
                MenuItemOptionDao.deleteForMenu(itemId, AppSession.getInstance(this.context).getRestaurantId());
                HashMap<String, String> optionsFlatText = response.getAttributes(0);
                Set<String> optionNumbers = optionsFlatText.keySet();
                ArrayList<TextLayout> retval = new ArrayList();
                for (String optionNumber : optionNumbers) {
                    // String.split drops trailing empty fields, so a record ending in "~~" yields
                    // an array two elements shorter, and high indexes such as 59 may lie past its
                    // end; reads go through getStringAt.
                    TextLayout layout = parseOption(optionsFlatText.get(optionNumber).split("~"));
                    MenuItemOptionDao.saveOption(layout);
                    retval.add(layout);
                }
                return retval;
            } catch (ServiceException e) {
                throw e;
            } finally {
                Preferences.getInstance(this.context).putBoolean("hasChangesForMenuOption", false);
            }
        } catch (Throwable thrown) {
            // Rethrows any throwable unchanged, checked ones included, without wrapping.
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Maps one "~"-separated option record to fields by fixed position, from 0 to 59. Index 58 is
     * never read. Numbers go through the parse*Safe helpers, so a field that won't
     * parse does not abort the whole fetch.
     */
    private TextLayout parseOption(String[] details) {
        TextLayout menuItemOptionInfo = new TextLayout();
        // Indexes 0 to 2 are parsed as ints; the later fields are strings, longs or floats by
        // position, as the setters show.
        menuItemOptionInfo.setPageIndex(AppUtil.parseIntSafe(AppUtil.getStringAt(details, 0)));
        menuItemOptionInfo.setRowIndex(AppUtil.parseIntSafe(AppUtil.getStringAt(details, 1)));
        menuItemOptionInfo.setPageCount(AppUtil.parseIntSafe(AppUtil.getStringAt(details, 2)));
        menuItemOptionInfo.setStyle(AppUtil.getStringAt(details, 3));
        menuItemOptionInfo.setTitle(AppUtil.getStringAt(details, 4));
        menuItemOptionInfo.setAuthor(AppUtil.getStringAt(details, 5));
        menuItemOptionInfo.setLogo(AppUtil.getStringAt(details, 6));
        menuItemOptionInfo.setHeader(AppUtil.getStringAt(details, 7));
        menuItemOptionInfo.setIcon(AppUtil.getStringAt(details, 8));
        menuItemOptionInfo.setTimestamp(AppUtil.parseLongSafe(AppUtil.getStringAt(details, 9)));
        menuItemOptionInfo.setLeft(AppUtil.parseFloatSafe(AppUtil.getStringAt(details, 10)));
        menuItemOptionInfo.setTop(AppUtil.parseFloatSafe(AppUtil.getStringAt(details, 11)));
        menuItemOptionInfo.setRight(AppUtil.parseFloatSafe(AppUtil.getStringAt(details, 12)));
        menuItemOptionInfo.setBottom(AppUtil.parseFloatSafe(AppUtil.getStringAt(details, 13)));
        menuItemOptionInfo.setWidth(AppUtil.parseFloatSafe(AppUtil.getStringAt(details, 14)));
        menuItemOptionInfo.setTooltip(AppUtil.getStringAt(details, 15));
        // Index 16 is the only one parsed with TextUtils2.parseInt instead of
        // AppUtil.parseIntSafe, so bad text there is handled as that helper does.
        menuItemOptionInfo.setZIndex(TextUtils2.parseInt(AppUtil.getStringAt(details, 16)));
        menuItemOptionInfo.setLine1(AppUtil.getStringAt(details, 17));
        menuItemOptionInfo.setLine2(AppUtil.getStringAt(details, 18));
        menuItemOptionInfo.setLine3(AppUtil.getStringAt(details, 19));
        menuItemOptionInfo.setLine4(AppUtil.getStringAt(details, 20));
        menuItemOptionInfo.setNote(AppUtil.getStringAt(details, 21));
        menuItemOptionInfo.setHeight(AppUtil.parseFloatSafe(AppUtil.getStringAt(details, 22)));
        menuItemOptionInfo.setPaddingLeft(AppUtil.parseFloatSafe(AppUtil.getStringAt(details, 23)));
        menuItemOptionInfo.setPaddingTop(AppUtil.parseFloatSafe(AppUtil.getStringAt(details, 24)));
        menuItemOptionInfo.setPaddingRight(AppUtil.parseFloatSafe(AppUtil.getStringAt(details, 25)));
        menuItemOptionInfo.setMarginLeft(AppUtil.parseFloatSafe(AppUtil.getStringAt(details, 26)));
        menuItemOptionInfo.setAltText(AppUtil.getStringAt(details, 27));
        menuItemOptionInfo.setLink(AppUtil.getStringAt(details, 28));
        menuItemOptionInfo.setTag(AppUtil.getStringAt(details, 29));
        menuItemOptionInfo.setCode(AppUtil.getStringAt(details, 30));
        menuItemOptionInfo.setLabel(AppUtil.getStringAt(details, 31));
        menuItemOptionInfo.setSummary(AppUtil.getStringAt(details, 32));
        menuItemOptionInfo.setHint(AppUtil.getStringAt(details, 33));
        menuItemOptionInfo.setSource(AppUtil.getStringAt(details, 34));
        menuItemOptionInfo.setTarget(AppUtil.getStringAt(details, 35));
        menuItemOptionInfo.setOwner(AppUtil.getStringAt(details, 36));
        menuItemOptionInfo.setExtra(AppUtil.getStringAt(details, 37));
        menuItemOptionInfo.setComment(AppUtil.getStringAt(details, 38));
        menuItemOptionInfo.setRemark(AppUtil.getStringAt(details, 39));
        menuItemOptionInfo.setCaption(AppUtil.getStringAt(details, 40));
        menuItemOptionInfo.setSubtitle(AppUtil.getStringAt(details, 41));
        menuItemOptionInfo.setFooter(AppUtil.getStringAt(details, 42));
        menuItemOptionInfo.setMarginTop(AppUtil.parseFloatSafe(AppUtil.getStringAt(details, 43)));
        menuItemOptionInfo.setMarginRight(AppUtil.parseFloatSafe(AppUtil.getStringAt(details, 44)));
        menuItemOptionInfo.setMarginBottom(AppUtil.parseFloatSafe(AppUtil.getStringAt(details, 45)));
        menuItemOptionInfo.setSpacing(AppUtil.parseFloatSafe(AppUtil.getStringAt(details, 46)));
        menuItemOptionInfo.setLineSpacing(AppUtil.parseFloatSafe(AppUtil.getStringAt(details, 47)));
        menuItemOptionInfo.setScaleX(AppUtil.parseFloatSafe(AppUtil.getStringAt(details, 48)));
        menuItemOptionInfo.setScaleY(AppUtil.parseFloatSafe(AppUtil.getStringAt(details, 49)));
        menuItemOptionInfo.setRotation(AppUtil.parseFloatSafe(AppUtil.getStringAt(details, 50)));
        menuItemOptionInfo.setOpacity(AppUtil.parseFloatSafe(AppUtil.getStringAt(details, 51)));
        menuItemOptionInfo.setWeight(AppUtil.parseFloatSafe(AppUtil.getStringAt(details, 52)));
        menuItemOptionInfo.setFontSize(AppUtil.parseFloatSafe(AppUtil.getStringAt(details, 53)));
        menuItemOptionInfo.setLineHeight(AppUtil.parseFloatSafe(AppUtil.getStringAt(details, 54)));
        menuItemOptionInfo.setLetterSpacing(AppUtil.parseFloatSafe(AppUtil.getStringAt(details, 55)));
        menuItemOptionInfo.setVerticalOffset(AppUtil.parseFloatSafe(AppUtil.getStringAt(details, 56)));
        menuItemOptionInfo.setIndent(AppUtil.parseFloatSafe(AppUtil.getStringAt(details, 57)));
        // Index 59 is the last field read; a record needs at least 59 "~" separators for it to be
        // present.
        menuItemOptionInfo.setDepth(AppUtil.parseIntSafe(AppUtil.getStringAt(details, 59)));
        return menuItemOptionInfo;
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
