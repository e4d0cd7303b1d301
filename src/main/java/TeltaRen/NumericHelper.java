package TeltaRen;

import java.math.BigDecimal;

/**
 * Reads and writes decimal text with BigDecimal, so no binary rounding is involved.
 */
class NumericHelper {
  /** The text as a number, or the fallback when it is not one. */
  static BigDecimal toDecimal(String text, BigDecimal fallback) {
    try {
      // Null text also ends in the catch and gives the fallback, as does "1,5".
      return new BigDecimal(text.trim());
    } catch (Exception e) {
      return fallback;
    }
  }

  /** Plain notation without trailing zeros: 5.0 gives "5". */
  static String format(BigDecimal value) {
    // Zero at any scale, such as 0.00, gives "0"; 1.50 gives "1.5" and 1E+3 gives "1000".
    return value.signum() == 0 ? "0" : value.stripTrailingZeros().toPlainString();
  }
}
