/*
 * Holds one comparison between two expressions, evaluates it for a row with the three-valued logic
 * of SQL, and writes it back as SQL text. evaluate handles IS and IS NOT first because they treat
 * null as a comparable value. Any other operator with a null side gives a null Value, LIKE and NOT
 * LIKE go through like, and the rest use Value.compare.
 */
package TeltaRen;

import java.util.regex.Pattern;

/** left operator right: =, <>, <, <=, >, >=, [NOT] LIKE, IS [NOT]. */
public class ComparisonCondition extends Condition
{
  /** A condition that no row meets. */
  public static final ComparisonCondition ALWAYS_FALSE =
    new ComparisonCondition(new Literal(Value.of(Boolean.TRUE)), ComparisonOperator.EQUAL, new Literal(Value.of(Boolean.FALSE)));

  private final Expression left;
  private final ComparisonOperator operator;
  private final String operatorText;
  private final Expression right;

  public ComparisonCondition(Expression left, ComparisonOperator operator, Expression right)
  {
    // The operator's own text is the default label; the four-argument form keeps another spelling,
    // such as != for NOT_EQUAL.
    this(left, operator, operator.text, right);
  }

  public ComparisonCondition(Expression left, ComparisonOperator operator, String operatorText, Expression right)
  {
    this.left = left;
    this.operator = operator;
    this.operatorText = operatorText;
    this.right = right;
  }

  public Expression getLeft()
  {
    return left;
  }

  public Expression getRight()
  {
    return right;
  }

  public ComparisonOperator getOperator()
  {
    return operator;
  }

  /** The operator as written, e.g. != for NOT_EQUAL, or the label given with it. */
  public String getOperatorText()
  {
    return operatorText;
  }

  /** IS compares nulls too; the other operators give unknown (null) when a side is null. */
  @Override
  public Value evaluate(EvaluationRow row, ExecutionContext context) throws Exception
  {
    Value a = left.evaluate(row, context);
    Value b = right.evaluate(row, context);
    if (operator == ComparisonOperator.IS || operator == ComparisonOperator.IS_NOT)
    {
      // For example, NULL IS NULL gives true and 5 IS NULL gives false; when both sides are
      // non-null, IS behaves like =.
      boolean same = b.isNull() ? a.isNull() : !a.isNull() && a.compare(b, context) == 0;
      return Value.of(Boolean.valueOf(same == (operator == ComparisonOperator.IS)));
    }
    if (a.isNull() || b.isNull())
      return Value.of((Boolean)null);
    switch (operator)
    {
      case LIKE:
        return Value.of(Boolean.valueOf(like(a.getObject().toString(), b.getObject().toString())));
      case NOT_LIKE:
        return Value.of(Boolean.valueOf(!like(a.getObject().toString(), b.getObject().toString())));
      default:
        int c = a.compare(b, context);
        switch (operator)
        {
          case EQUAL: return Value.of(Boolean.valueOf(c == 0));
          case NOT_EQUAL: return Value.of(Boolean.valueOf(c != 0));
          case BIGGER: return Value.of(Boolean.valueOf(c > 0));
          case BIGGER_EQUAL: return Value.of(Boolean.valueOf(c >= 0));
          case SMALLER: return Value.of(Boolean.valueOf(c < 0));
          // Only SMALLER_EQUAL reaches this default, because LIKE, NOT_LIKE, IS and IS_NOT have
          // already returned.
          default: return Value.of(Boolean.valueOf(c <= 0));
        }
    }
  }

  /** SQL LIKE, case ignored: % any text, _ one character. */
  static boolean like(String text, String pattern)
  {
    StringBuilder regex = new StringBuilder();
    for (char c : pattern.toCharArray())
    {
      if (c == '%')
        regex.append(".*");
      else if (c == '_')
        regex.append('.');
      else
        regex.append(Pattern.quote(String.valueOf(c)));
    }
    // DOTALL lets % and _ match line breaks, and matches() needs the whole text to fit the
    // pattern, not just a part of it.
    return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(text).matches();
  }

  @Override
  public void write(SqlWriter writer) throws Exception
  {
    left.write(writer);
    // This writes operator.text, not operatorText, so a condition read as != is written out as <>.
    writer.append(" " + operator.text + " ");
    right.write(writer);
  }
}
