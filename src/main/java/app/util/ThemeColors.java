/*
 * Maps customisation keys to default color resource ids and turns a key into a color int. A value
 * in cache wins when one is held; otherwise the default resource is read. clearCache drops any
 * cached values, so the next lookups fall back to resources.
 */
package app.util;

import android.content.Context;

import com.imenu4u.restaurant.lovinghut.R;

import java.util.HashMap;

public class ThemeColors {
	/**
	 * Keys are the names callers pass as param; values are color resource ids, not color ints.
	 */
	static HashMap<String, Integer> colorMap = new HashMap<String, Integer>();
	static {
		colorMap.put("APP_CUST_DRAWERCOLOR", R.color.defDashDrawerListBG);
		colorMap.put("APP_CUST_DRAWERCOLOR_PRESSED",
				R.color.defDashDrawerListItemPressedColor);
		colorMap.put("APP_CUST_DRAWERCOLOR_NORMAL",
				R.color.defDashDrawerListItemNormalColor);
		colorMap.put("APP_CUST_THEME_COLOR", R.color.defAppThemeColor);
		colorMap.put("APP_CUST_THEME_COLOR_ALT", R.color.defAppThemeAlterColor);
		colorMap.put("APP_CUST_THEME_COLOR_CONTRAST",
				R.color.defAppThemeContrastColor);
		colorMap.put("APP_CUST_FORM_COLOR", R.color.defAppFormBGColor);
		colorMap.put("APP_CUST_BACKGROUND_COLOR", R.color.defAppBGColor);
		colorMap.put("APP_CUST_HEADER_TEXT_COLOR", R.color.defAppHeaderTextColor);
		colorMap.put("APP_CUST_BODY_TEXT_COLOR", R.color.defAppBodyTextColor);
		colorMap.put("APP_CUST_HEADER_TEXT_COLOR_ALT",
				R.color.defAppHeaderAlterTextColor);
	}

	private static HashMap<String, Integer> cache;

	/**
	 * param must be a key of colorMap whenever a resource is read, since its resource id is looked
	 * up there.
	 */
	public static int getColor2(Context c, String param) {
		if (AppUtil.useDefaultColors()) {
			return c.getResources().getColor(colorMap.get(param));
		} else {
			if (cache != null) {
				if (cache.get(param) != null) {
					return cache.get(param);
				} else {
					return c.getResources().getColor(colorMap.get(param));
				}
			} else {
				return c.getResources().getColor(colorMap.get(param));
			}
		}
	}

	public static void clearCache() {
		cache = null;
	}
}
