package TeltaRen;

/** The operators of a comparison, with their SQL text. */
public enum ComparisonOperator
{
  /**
   * text is what write puts between the operands.
   */
  EQUAL("="), NOT_EQUAL("<>"), BIGGER(">"), BIGGER_EQUAL(">="), SMALLER("<"), SMALLER_EQUAL("<="),
  LIKE("LIKE"), NOT_LIKE("NOT LIKE"), IS("IS"), IS_NOT("IS NOT");

  public final String text;

  ComparisonOperator(String text)
  {
    this.text = text;
  }
}
