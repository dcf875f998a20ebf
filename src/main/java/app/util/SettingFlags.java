/*
 * Turns session setting strings into booleans. Each isSetting method reads AppSession and returns
 * true only for the exact string "Y", so "y", "YES", null and blank all give false. The literal is
 * the receiver of equals, so a null setting never throws. isSettingGActive reads the feature mode
 * under a different rule.
 */
package app.util;

import android.content.Context;

import app.config.AppSession;

public class SettingFlags {
	public static boolean isSettingZ(Context con) {
		return "Y".equals(AppSession.getInstance(con).getSettingZ());
	}

	public static boolean isSettingGActive(Context con) {
		String val = AppSession.getInstance(con).getFeatureMode();
		// True for any non-blank value except exactly "NO"; for example "no" or "N" counts as
		// active, while null or blank does not.
		if (!AppUtil.isBlank(val) && !"NO".equals(val)) {
			return true;
		}
		return false;
	}

	public static boolean isSettingA(Context con) {
		return "Y".equals(AppSession.getInstance(con).getSettingA());
	}

	public static boolean isSettingB(Context con) {
		return "Y".equals(AppSession.getInstance(con).getSettingB());
	}

	public static boolean isSettingC(Context con) {
		return "Y".equals(AppSession.getInstance(con).getSettingC());
	}

	public static boolean isSettingM(Context con) {
		return "Y".equals(AppSession.getInstance(con).getSettingM());
	}

	public static boolean isSettingD(Context con) {
		return "Y".equals(AppSession.getInstance(con).getSettingD());
	}

	public static boolean isSettingF(Context con) {
		return "Y".equals(AppSession.getInstance(con).getSettingF());
	}

	public static boolean isSettingE(Context con) {
		return "Y".equals(AppSession.getInstance(con).getSettingE());
	}

	public static boolean isSettingG(Context con) {
		return "Y".equals(AppSession.getInstance(con).getSettingG());
	}

	public static boolean isSettingH(Context con) {
		return "Y".equals(AppSession.getInstance(con).getSettingH());
	}

	public static boolean isSettingI(Context con) {
		return "Y".equals(AppSession.getInstance(con).getSettingI());
	}

	public static boolean isSettingJ(Context con) {
		return "Y".equals(AppSession.getInstance(con).getSettingJ());
	}

	public static boolean isSettingK(Context con) {
		return "Y".equals(AppSession.getInstance(con).getSettingK());
	}

	/** FEATURE_ORDER_COMMENTS of the selected restaurant: orders show their comments. */
	public static boolean isOrderTotalsEnabled(Context con) {
		return "Y".equals(AppSession.getInstance(con).getRestaurant().getState());
	}

	public static boolean isSettingL(Context con) {
		return "Y".equals(AppSession.getInstance(con).getSettingL());
	}
}
