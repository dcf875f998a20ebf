/*
 * Gives dates and calendars in the app's time zone and corrects the device clock by a stored
 * offset in minutes. saveDeltaFromTimestamp records the device-minus-timestamp difference in
 * shared preferences, and getAdjustedNow and getDaysUntil subtract it, so it must be saved before
 * they give corrected times. The zone comes from the session, falling back to America/Los_Angeles.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import app.config.AppSession;
import app.util2.TextUtils2;

public class TimeUtils {

	public static void saveDeltaFromTimestamp(Context con, String timestamp) {
		long timestampL = TextUtils2.parseLong(timestamp);
		if (timestampL == 0) {
			return;
		}
		long deltaMillis = new Date().getTime() - timestampL;
		int deltaMins = (int) TimeUnit.MILLISECONDS.toMinutes(deltaMillis);
		// toMinutes truncates, so a deltaMillis of 90000 gives 1 and is zeroed here; 120000 stays
		// 2, and negative offsets are kept.
		if (deltaMins > 0 && deltaMins <= 1) {
			deltaMins = 0;
		}
		saveDeltaMinutes(con, deltaMins);
	}

	/**
	 * Compares only the calendar day in the app zone by zeroing the time fields: returns 0 for the
	 * same day, -1 if date1 falls on an earlier day, 1 otherwise.
	 */
	public static int compareDays(Context con, Date date1, Date date2) {
		Calendar c1 = Calendar.getInstance();
		c1.setTimeZone(getTimeZone(con));
		c1.setTime(date1);
		c1.set(Calendar.HOUR_OF_DAY, 0);
		c1.set(Calendar.MINUTE, 0);
		c1.set(Calendar.SECOND, 0);
		c1.set(Calendar.MILLISECOND, 0);
		Calendar c2 = Calendar.getInstance();
		c2.setTimeZone(getTimeZone(con));
		c2.setTime(date2);
		c2.set(Calendar.HOUR_OF_DAY, 0);
		c2.set(Calendar.MINUTE, 0);
		c2.set(Calendar.SECOND, 0);
		c2.set(Calendar.MILLISECOND, 0);
		if (c1.getTimeInMillis() == c2.getTimeInMillis()) {
			return 0;
		} else if (c1.getTimeInMillis() < c2.getTimeInMillis()) {
			return -1;
		} else {
			return 1;
		}
	}

	public static Calendar getCalendarFromMillis(Context con, long millis) {
		Calendar c = Calendar.getInstance();
		c.setTimeZone(getTimeZone(con));
		c.setTimeInMillis(millis);
		return c;
	}

	public static Calendar getCalendar(Context con, Date date) {
		Calendar c = Calendar.getInstance();
		c.setTimeZone(getTimeZone(con));
		c.setTime(date);
		return c;
	}

	public static int getDeltaMinutes(Context con) {
		SharedPreferences pref = con.getSharedPreferences("iRaiseFunds4u",
				Context.MODE_PRIVATE);
		return pref.getInt("deltaTimeInMin", 0);
	}

	public static Date getAdjustedNow(Context con) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());
		// Subtracts the stored offset; setting the zone afterwards does not change the instant
		// returned.
		cal.add(Calendar.MINUTE, -1 * getDeltaMinutes(con));
		cal.setTimeZone(getTimeZone(con));
		return cal.getTime();
	}

	public static SimpleDateFormat getDateFormat(Context con, String format) {
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		sdf.setTimeZone(getTimeZone(con));
		return sdf;
	}

	public static long getDaysUntil(Context con, Date date) {
		Date today = getAdjustedNow(con);
		long duration = date.getTime() - today.getTime();
		// toDays truncates toward zero, so 36 hours ahead gives 1, and anything under 24 hours
		// either way gives 0.
		long days = TimeUnit.MILLISECONDS.toDays(duration);
		return days;
	}

	public static long secondsBetween(long start, long end) {
		// The result is positive when start is later than end.
		long secs = TimeUnit.MILLISECONDS.toSeconds(start - end);
		return secs;
	}

	public static TimeZone getTimeZone(Context con) {
		return TimeZone
				.getTimeZone(!AppUtil.isBlank(AppSession.getInstance(con).getTimeZoneId()) ? AppSession
						.getInstance(con).getTimeZoneId() : "America/Los_Angeles");
	}

	public static void saveDeltaMinutes(Context con, int delta) {
		SharedPreferences pref = con.getSharedPreferences("iRaiseFunds4u",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("deltaTimeInMin", delta);
		editor.commit();
	}
}
