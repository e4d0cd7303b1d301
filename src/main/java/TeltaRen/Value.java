package TeltaRen;

import java.math.BigDecimal;
import java.sql.Types;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/** A value met in evaluating an expression: an object with its java.sql.Types code. */
public class Value
{
  /** The missing CASE input: the WHEN values are then tests. */
  public static final Value EMPTY = new Value(null, Types.NULL);
  /**
   * The fields are final, so of(Boolean) hands out these shared instances instead of allocating.
   */
  private static final Value TRUE = new Value(Boolean.TRUE, Types.BOOLEAN);
  private static final Value FALSE = new Value(Boolean.FALSE, Types.BOOLEAN);
  /**
   * A separate instance from EMPTY, so the two can be told apart by reference although both hold
   * null with type NULL.
   */
  private static final Value NULL = new Value(null, Types.NULL);

  private final Object value;
  private final int type;

  public Value(Object value, int type)
  {
    this.value = value;
    this.type = type;
  }

  public static Value trueValue()
  {
    return TRUE;
  }

  /** TRUE, FALSE, or the null value when b is null (the unknown of SQL). */
  public static Value of(Boolean b)
  {
    return b == null ? NULL : b.booleanValue() ? TRUE : FALSE;
  }

  /** The value with the type its class tells. */
  public static Value of(Object o)
  {
    if (o == null)
      return NULL;
    if (o instanceof Boolean)
      return of((Boolean)o);
    // Byte and Short widen to INTEGER. Numbers other than Long and BigDecimal, such as Float or
    // BigInteger, become DOUBLE.
    if (o instanceof Integer || o instanceof Short || o instanceof Byte)
      return new Value(o, Types.INTEGER);
    if (o instanceof Long)
      return new Value(o, Types.BIGINT);
    if (o instanceof BigDecimal)
      return new Value(o, Types.DECIMAL);
    if (o instanceof Number)
      return new Value(o, Types.DOUBLE);
    // Any Date, java.sql subclasses included, is TIMESTAMP. Everything else is text.
    if (o instanceof Date)
      return new Value(o, Types.TIMESTAMP);
    return new Value(o, Types.VARCHAR);
  }

  public Object getObject()
  {
    return value;
  }

  public int getType()
  {
    return type;
  }

  public boolean isNull()
  {
    return value == null;
  }

  /** The value as a truth: a Boolean, a number other than 0, or the text "true"; dflt when null. */
  public boolean toBoolean(boolean dflt)
  {
    if (value == null)
      return dflt;
    if (value instanceof Boolean)
      return ((Boolean)value).booleanValue();
    if (value instanceof Number)
      return ((Number)value).doubleValue() != 0;
    // Text is true only as "true" in any case or exactly "1", after trimming. "yes" and "2" are
    // false.
    return "true".equalsIgnoreCase(value.toString().trim()) || "1".equals(value.toString().trim());
  }

  /**
   * Compares two values: as numbers when either is a number, as dates when either is a date, as
   * truths when either is a Boolean, else as text with case ignored. A null comes before any value.
   */
  public int compare(Value other, ExecutionContext context)
  {
    // The context is not used. A null other compares as a null value.
    return compare(value, other == null ? null : other.value);
  }

  static int compare(Object a, Object b)
  {
    // Null sorts first: compare(null, 5) is -1, compare(5, null) is 1, compare(null, null) is 0.
    if (a == null || b == null)
      return a == null ? (b == null ? 0 : -1) : 1;
    if (a instanceof Number || b instanceof Number)
    {
      // A side that does not convert gives the NaN default, and the comparison falls through to
      // the later kinds.
      double x = NumberConverter.toDouble(a, Double.NaN), y = NumberConverter.toDouble(b, Double.NaN);
      if (!Double.isNaN(x) && !Double.isNaN(y))
        return Double.compare(x, y);
    }
    if (a instanceof Date || b instanceof Date)
    {
      Date x = toDate(a), y = toDate(b);
      // Text toDate cannot read falls through to the truth or text comparison.
      if (x != null && y != null)
        return x.compareTo(y);
    }
    if (a instanceof Boolean || b instanceof Boolean)
      return Boolean.compare(Value.of(a).toBoolean(false), Value.of(b).toBoolean(false));
    // Text comparison ignores case, so "abc" against "ABC" gives 0.
    return a.toString().compareToIgnoreCase(b.toString());
  }

  /** A date as it is, or text read as yyyy-MM-dd['T'| ]HH:mm[:ss] or as a mail date; null when it is neither. */
  static Date toDate(Object o)
  {
    if (o instanceof Date)
      return (Date)o;
    // Turning T into a space lets the ISO form with T be read by the same patterns.
    String s = o.toString().trim().replace('T', ' ');
    for (String pattern : new String[] { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" })
    {
      // A new format each time because SimpleDateFormat is not thread-safe. Non-lenient parsing
      // rejects fields out of range, such as month 13.
      SimpleDateFormat format = new SimpleDateFormat(pattern);
      format.setLenient(false);
      try
      {
        // Skips a pattern the text is too short for, allowing two characters fewer for one-digit
        // fields: the date-only pattern needs 8 (10 - 2). parse ignores trailing text, so longer
        // patterns go first to keep the time.
        if (s.length() >= pattern.length() - 2)
          return format.parse(s);
      }
      catch (ParseException e)
      {
        // try the next pattern
      }
    }
    // A mail date, as a Date header gives it: Fri, 1 Mar 2024 10:00:00 +0000
    try
    {
      // Uses the text before the T replacement, since mail dates hold names such as Tue and Thu.
      return new jakarta.mail.internet.MailDateFormat().parse(o.toString().trim());
    }
    catch (ParseException e)
    {
      // Unreadable text gives null, not an exception.
      return null;
    }
  }

  /** Converts o to the type: text (cut to size when size is above 0), numbers, truths or dates. */
  public static Object convert(Object o, int type, int size)
  {
    switch (type)
    {
      case Types.CHAR:
      case Types.VARCHAR:
      case Types.LONGVARCHAR:
      case Types.NVARCHAR:
        // Dates become text as yyyy-MM-dd HH:mm:ss in the default time zone. o must not be null
        // for the text and decimal cases.
        String s = o instanceof Date ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date)o) : o.toString();
        // A size of 0 or less means no limit. "abcdef" with size 3 gives "abc".
        return size > 0 && s.length() > size ? s.substring(0, size) : s;
      case Types.INTEGER:
      case Types.SMALLINT:
      case Types.TINYINT:
        // The cast truncates toward zero and clamps at the int range: 2.9 gives 2, -2.9 gives -2.
        // Text that does not convert gives 0.
        return Integer.valueOf((int)NumberConverter.toDouble(o, 0));
      case Types.BIGINT:
        return Long.valueOf((long)NumberConverter.toDouble(o, 0));
      case Types.DOUBLE:
      case Types.FLOAT:
      case Types.REAL:
        return Double.valueOf(NumberConverter.toDouble(o, 0));
      case Types.DECIMAL:
      case Types.NUMERIC:
        // Works from the trimmed text, so "1.50" keeps its scale. Text that is not a number throws
        // NumberFormatException.
        return new BigDecimal(o.toString().trim());
      case Types.BOOLEAN:
      case Types.BIT:
        return Boolean.valueOf(Value.of(o).toBoolean(false));
      case Types.DATE:
      case Types.TIMESTAMP:
        // Text that cannot be read as a date gives null.
        return toDate(o);
      default:
        // Other types pass through unchanged.
        return o;
    }
  }
}
