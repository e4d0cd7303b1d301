package TeltaRen;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;
import jakarta.mail.internet.MailDateFormat;

/** A point in time read from a mail Date header, a date text or a unix time. */
public class DateValue {
  private static final String[] FORMATS = { "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd" };
  private final long millis;

  public DateValue(long millis) {
    this.millis = millis;
  }

  /** Seconds since 1970; utc reads them as UTC, else they are shifted by the local offset. */
  public static DateValue fromUnixTime(long seconds, boolean utc) {
    long millis = seconds * 1000L;
    // The local offset at that instant is subtracted: with the zone at UTC+2, 7200000 ms are taken
    // off.
    return new DateValue(utc ? millis : millis - TimeZone.getDefault().getOffset(millis));
  }

  /** A mail date ("Tue, 1 Dec 2026 10:00:00 +0000") or an ISO date; local time when no zone is given. */
  public static DateValue parse(String text) throws ProcessingException {
    // The mail form is tried first. Only its ParseException falls through to the patterns; a null
    // text throws before any pattern is tried.
    try {
      return new DateValue(new MailDateFormat().parse(text.trim()).getTime());
    } catch (ParseException e) {
      // Tried longest first, because parse stops at the end of its pattern: "yyyy-MM-dd" would
      // accept a full date-time and drop the time.
      for (String format : FORMATS) {
        try {
          SimpleDateFormat f = new SimpleDateFormat(format, Locale.US);
          // Strict, so a field out of range, such as month 13, fails instead of rolling into the
          // next year.
          f.setLenient(false);
          return new DateValue(f.parse(text.trim()).getTime());
        } catch (ParseException next) {
        }
      }
      throw new ProcessingException("DateValue", "Unable to read the date [" + text + "].");
    }
  }

  /** The time as text in a SimpleDateFormat pattern, English names, local time ("dd-MMM-yyyy" an IMAP date). */
  public String format(String pattern) {
    return new SimpleDateFormat(pattern, Locale.US).format(new java.util.Date(millis));
  }

  public int compareWith(DateValue other) {
    return Long.compare(millis, other.millis);
  }

  /** How much later this is than the other: in whole days for unit 1, else in milliseconds. */
  public long difference(DateValue other, int unit) {
    long d = millis - other.millis;
    // Integer division truncates toward zero: 36 hours gives 1 day, and minus 36 hours gives -1.
    return unit == 1 ? d / 86400000L : d;
  }

  public DateValue(java.sql.Timestamp timestamp) {
    this(timestamp.getTime());
  }

  public static DateValue now() {
    return new DateValue(System.currentTimeMillis());
  }

  public java.sql.Timestamp toTimestamp() {
    return new java.sql.Timestamp(millis);
  }

  public boolean isSameAs(DateValue other) {
    return other != null && millis == other.millis;
  }
}
