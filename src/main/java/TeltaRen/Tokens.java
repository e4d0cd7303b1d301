package TeltaRen;

/** Symbol tokens the statements look for. */
public class Tokens
{
  public static final SqlToken OPEN_PAREN = new SqlToken(SqlToken.Kind.SYMBOL, "(", -1);
  public static final SqlToken CLOSE_PAREN = new SqlToken(SqlToken.Kind.SYMBOL, ")", -1);
}
