/*
 * Logs each message to both a database, through LifecycleTable, and Logcat under one tag. The stored
 * text is prefixed with "DB: " for debug or "ER: " for errors and is tagged with a level.
 */
package app.util;

import android.content.Context;
import android.util.Log;

import app.database.tables.LifecycleTable;

public class AppLog {
	/**
	 * Does nothing unless debug logging is enabled for this context; the error methods always
	 * write.
	 */
	public static void logDebug(Context c, String msg) {
		if (AppUtil.isDebugLogEnabled(c)) {
			LifecycleTable logWriter = new LifecycleTable(c);
			String m = "DB: " + msg;
			logWriter.insertLifecycleEvent(m, "Debug");
			Log.d("Restaurant!!", msg);
		}
	}

	public static void logException(Context context, Exception e) {
		LifecycleTable logWriter = new LifecycleTable(context);
		String m = "ER: " + e.getMessage();
		logWriter.insertLifecycleEvent(m, "Error");
		Log.e("Restaurant!!", e.getMessage(), e);
	}

	public static void logExceptionWithMessage(Context context, Exception e,
			String msg) {
		LifecycleTable logWriter = new LifecycleTable(context);
		String m = "ER: " + msg + e.toString();
		logWriter.insertLifecycleEvent(m, "Error");
		Log.e("Restaurant!!", msg, e);
	}

	public static void logErrorMessage(Context context, String msg) {
		LifecycleTable logWriter = new LifecycleTable(context);
		String m = "ER: " + msg;
		logWriter.insertLifecycleEvent(m, "Error");
		Log.e("Restaurant!!", msg);
	}
}
