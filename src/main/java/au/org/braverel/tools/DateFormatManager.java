/*
 * Converts date strings: a plain yyyy-MM-dd string is parsed into a Date, and an API timestamp
 * read as UTC is rewritten as a weekday, day, month-name and year string for display.
 */
package au.org.braverel.tools;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateFormatManager {
	public final static DateFormat USER_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
	/**
	 * The 'Z' is quoted, so it is matched as a letter; the time is read as UTC, which it marks.
	 */
	private final static DateFormat API_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SS'Z'", Locale.ENGLISH);
	static {
		API_DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
	}
	/**
	 * No zone is set, so this formats in the device's default time zone.
	 */
	private static final SimpleDateFormat DISPLAY_DATE_FORMAT = new SimpleDateFormat("EEE dd MMM yyyy", Locale.ENGLISH);

	/**
	 * Throws ParseException when the start of the string does not match; any text after a matching
	 * date is ignored.
	 */
	public static Date dateRepresentationToUserDate(String dateString) throws ParseException {
		Date date = USER_DATE_FORMAT.parse(dateString);
		return date;
	}

	/**
	 * Parses in UTC but formats in the local zone, so the day shown can differ from the day in the
	 * string; an unparseable string gives null.
	 */
	public static String convertStringDateToDisplayFormat(String apiFormattedString) {
		Date date = null;
		try {
			date = API_DATE_FORMAT.parse(apiFormattedString);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}

		String dateString = DISPLAY_DATE_FORMAT.format(date);
		return dateString;
	}
}
