package com.ixvino.android.date;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates as the database stores them: "yyyy-MM-dd HH:mm:ss" text in UTC.
 */
public class DateUtils {

	private static final String DB_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * The given time in milliseconds since the epoch, as database text: 0 gives
	 * "1970-01-01 00:00:00".
	 */
	public static String getDateTimeForDB(long time) {
		SimpleDateFormat format = new SimpleDateFormat(DB_DATE_FORMAT, Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(time);
	}

	public static String getCurrentDateTimeForDB() {
		return getDateTimeForDB(System.currentTimeMillis());
	}

	/**
	 * Reads database text back into a calendar, as UTC when utc is true and in the local time zone
	 * otherwise. Text that is not such a date gives null.
	 */
	public static GregorianCalendar dBDate2GregorianDate(String dbDate, boolean utc) {
		SimpleDateFormat format = new SimpleDateFormat(DB_DATE_FORMAT, Locale.US);
		TimeZone zone = utc ? TimeZone.getTimeZone("UTC") : TimeZone.getDefault();
		format.setTimeZone(zone);
		try {
			GregorianCalendar calendar = new GregorianCalendar(zone, Locale.US);
			calendar.setTime(format.parse(dbDate));
			return calendar;
		} catch (ParseException e) {
			return null;
		}
	}
}
