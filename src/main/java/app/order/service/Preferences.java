package app.order.service;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * The app's one preference store, over the SharedPreferences file "iMenu4u" that other classes
 * also read directly. Flags and values written here under a key are read back under that key.
 */
public class Preferences {

	private static final String FILE = "iMenu4u";

	private final SharedPreferences prefs;

	private Preferences(Context context) {
		prefs = context.getApplicationContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
	}

	public static Preferences getInstance(Context context) {
		return new Preferences(context);
	}

	public static Preferences getPrefs(Context context) {
		return getInstance(context);
	}

	public SharedPreferences getPrefs() {
		return prefs;
	}

	public void putBoolean(String key, boolean value) {
		prefs.edit().putBoolean(key, value).commit();
	}

	public boolean getBoolean(String key) {
		return prefs.getBoolean(key, false);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return prefs.getBoolean(key, defValue);
	}

	public void putInt(String key, int value) {
		prefs.edit().putInt(key, value).commit();
	}

	public int getInt(String key) {
		return prefs.getInt(key, 0);
	}

	public void putLong(String key, long value) {
		prefs.edit().putLong(key, value).commit();
	}

	public long getLong(String key) {
		return prefs.getLong(key, 0);
	}

	public void putFloat(String key, float value) {
		prefs.edit().putFloat(key, value).commit();
	}

	public float getFloat(String key, float defValue) {
		return prefs.getFloat(key, defValue);
	}

	public void putString(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}

	public String getString(String key) {
		return prefs.getString(key, "");
	}

	public String getString(String key, String defValue) {
		return prefs.getString(key, defValue);
	}

	public void putStringSet(String key, Set<String> values) {
		prefs.edit().putStringSet(key, values).commit();
	}

	/** The string set stored under key, as a new set of the type asked for; null when none. */
	public <T> T getObject(String key, Class<T> type) {
		Set<String> values = prefs.getStringSet(key, null);
		return values == null ? null : type.cast(new HashSet<String>(values));
	}

	public void clear() {
		prefs.edit().clear().commit();
	}
}
