package MiteRex;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date parsing and formatting helpers.
 */

public class DateUtils {
	
	public static final String FORMAT_US_SLASH = "MM/dd/yyyy HH:mm:ss";
	
	public static final String FORMAT_RFC822_SHORT_YEAR = "EEE, d MMM yy HH:mm:ss z";
	public static final String FORMAT_RFC822 = "EEE, d MMM yyyy HH:mm:ss z";
	public static final String FORMAT_RFC822_SHORT_YEAR_NO_DAY = "d MMM yy HH:mm:ss z";
	public static final String FORMAT_RFC822_NO_DAY = "d MMM yyyy HH:mm:ss z";
	
	public static final String FORMAT_DASHED = "dd-MMM-yyyy HH:mm:ss";

	/**
	 * Patterns are tried in order and the first that parses wins. SimpleDateFormat.parse(String)
	 * does not need to consume the whole text, so order matters.
	 */
	public static final String KNOWN_FORMATS[] = new String[] {
		FORMAT_RFC822_SHORT_YEAR,
		FORMAT_RFC822,
		FORMAT_RFC822_SHORT_YEAR_NO_DAY,
		FORMAT_RFC822_NO_DAY,
		
		"EEEE, MMMM dd, yyyy h:mm:ss a",
		"yyyy'-'MM'-'dd'T'HH':'mm':'ss",
		"yyyy'-'MM'-'dd HH':'mm':'ss'Z'",
		"M/d/yyyy hh:mm:ss a", "M/d/yyyy hh:mm a",
		"EEEE, MMMM dd, yyyy h:mm:ss a",
		"EEEE, MMMM dd yyyy h:mm a",
		
		"yyMMddHHmmssX",
		"yyyyMMddHHmmssX",
		"yyMMddHHmmsszzzz",
		"yyyyMMddHHmmsszzzz",
		
		FORMAT_DASHED
	};


	/**
	 * The US locale lets day and month names parse whatever the default locale is.
	 */
	private static Locale US_LOCALE = Locale.US;
			
	private Date date = null;
	
	
	/**
	 * Parses the string with the given pattern.
	 * @return the date, or null if it cannot be parsed
	 */
	public static Date parseWithFormat(String formatString, String calendarTime) {
		try {
			// A new formatter is built per call because SimpleDateFormat must not be shared across
			// threads.
			SimpleDateFormat format = new SimpleDateFormat(formatString, US_LOCALE);
			return format.parse(calendarTime);
		} catch(Exception ex) {
		}
		// Any parse failure, including a bad pattern, gives null.
		return null;
	}
	
	/**
	 * Generates the date for now, formatted as "MM/dd/yyyy HH:mm:ss"
	 * @return the formatted date
	 */
	public static String formatNow() {
		return formatCurrentWith(FORMAT_US_SLASH);
	}
	
	/**
	 * Formats the current time with the given pattern.
	 * @param pattern
	 * @return the formatted date
	 */
	public static String formatCurrentWith(String pattern) {
		return (new DateUtils()).format2(pattern);
	}
	
	/**
	 * Parses a date string that is in any of the formats listed in KNOWN_FORMATS
	 * @param str
	 * @return the parsed date
	 * @throws ControlException thrown for error conditions.
	 */
	public static Date parseDate(String str) {
		try {
			for (int z=0; z<KNOWN_FORMATS.length; z++) {
				Date res = parseWithFormat(KNOWN_FORMATS[z], str);
				if (res != null) {
					return res;
				}
			}
		}
		catch (Exception ex){}
		// Reached when no pattern matches. ControlException must be unchecked, since nothing is
		// declared.
		throw new ControlException(202, "Date string is in an unknown format.");
	}
	
	/** Formats the date with the given pattern. */
	public static String formatDate(Date date, String pattern) {
		try {
			// Formatting uses the default locale, unlike parsing, so day and month names follow
			// that locale.
			SimpleDateFormat sdf = new SimpleDateFormat(pattern);
			return sdf.format(date);
		}
		catch (Exception ex) {
			// A null date or an invalid pattern both end up here.
			throw new ControlException(202, "Could not understand date format string.");
		}
	}
	
	/**
	 * Removes the text inside of '(' ')', parses the date and formats it
	 * as FORMAT_US_SLASH.
	 * @param dateStr
	 * @return the formatted date
	 */
	public static String parseDateIgnoringComment(String dateStr) throws ControlException {
		// Only the first '(' ... ')' span is removed; the spaces around it stay.
		int start = dateStr.indexOf('(');
		int end = dateStr.indexOf(')');
		if (start > -1 && end > start) {
			dateStr = dateStr.substring(0, start) + dateStr.substring(end + 1);
		}
		Date result = parseDate(dateStr);
		return formatDate(result, FORMAT_US_SLASH);
	}
	
	/**
	 * Returns a String of the date/time in FORMAT_RFC822.
	 * @return String
	 */
	public static String nowRfc822(){
		return formatCurrentWith(FORMAT_RFC822);
	}
	
	
	/**
	 * Formats the current time with the given pattern.
	 * 
	 * @param pattern The pattern for formatting
	 */
	public static String formatCurrent(String pattern) {
		return formatCurrentWith(pattern);
	}
	
	
	/**
	 * DateUtils constructor. The current time is by default.
	 */
	public DateUtils() {
		this(new Date());
	}

	/**
	 * DateUtils constructor for the given date.
	 */
	public DateUtils(Date theDate) {
		date = theDate;
	}
	
	/**
	 * DateUtils constructor. The string is parsed with parseDate().
	 * @param calendarTime
	 */
	public DateUtils(String calendarTime) {
		this(parseDate(calendarTime));
	}
	
	
	/**
	 * Returns the date, formatted as <b>MM/dd/yyyy HH:mm:ss</b>
	 */
	public String toString() {
		return format2(FORMAT_US_SLASH);
	}
	
	/** Formats this date with the given pattern. */
	public String format2(String pattern) {
		return formatDate(date, pattern);
	}
	
	/**
	 * Compares the other date with this one.
	 * @param otherDate The date which should be compared with this one
	 * @return  A negative integer, zero, or a positive integer as this
	 * 			date is later than, equal to, or earlier than the specified date.
	 */
	public int compareDates(DateUtils otherDate) {
		// The operands are reversed: the result is positive when this date is earlier than
		// otherDate.
		return otherDate.date.compareTo(date);
	}
	
}
