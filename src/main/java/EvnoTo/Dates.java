package EvnoTo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date text of the certificate classes: dates shown as "dd-MMM-yyyy HH:mm:ss" (English month
 * names, local time), and the UTCTime / GeneralizedTime text of certificates (GMT).
 */
public class Dates {

  public static final String DISPLAY = "dd-MMM-yyyy HH:mm:ss";

  /** As an object: a point in time, in milliseconds. */
  public long millis;

  public Dates() {
    millis = System.currentTimeMillis();
  }

  public static Dates now() {
    return new Dates();
  }

  public Dates addMillis(long ms) {
    millis += ms;
    return this;
  }

  /** Negative, zero or positive as this time is before, at or after the other. */
  public int compare(Dates other) {
    return Long.compare(millis, other.millis);
  }

  public static String format(Date date, String pattern) {
    return new SimpleDateFormat(pattern, Locale.US).format(date);
  }

  /** A mail date (RFC 822, e.g. "Thu, 17 Dec 2026 04:00:00 +0000") in local time; other text as given. */
  public static String normalize(String date) {
    String pattern = "EEE, dd MMM yyyy HH:mm:ss Z";
    try {
      return format(new SimpleDateFormat(pattern, Locale.US).parse(date.trim()), pattern);
    } catch (ParseException e) {
      return date;
    }
  }

  public static String formatNow(String pattern) {
    return format(new Date(), pattern);
  }

  /** A date shown in the display form. */
  public static Date parseDate(String text) throws TelteTixException {
    try {
      return new SimpleDateFormat(DISPLAY, Locale.US).parse(text);
    } catch (ParseException e) {
      throw new TelteTixException(e, 280, "Invalid date: " + text);
    }
  }

  /** "yyMMddHHmmssZ" (UTCTime, years 1950 to 2049) or "yyyyMMddHHmmssZ" (GeneralizedTime). */
  public static Date parseTime(String text) throws TelteTixException {
    String t = text == null ? "" : text.trim();
    if (t.endsWith("Z")) t = t.substring(0, t.length() - 1);
    try {
      SimpleDateFormat f;
      if (t.length() == 12) {
        int yy = Integer.parseInt(t.substring(0, 2));
        t = (yy < 50 ? "20" : "19") + t;
      }
      f = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
      f.setTimeZone(TimeZone.getTimeZone("GMT"));
      return f.parse(t);
    } catch (Exception e) {
      throw new TelteTixException(e, 280, "Invalid certificate time: " + text);
    }
  }
}
