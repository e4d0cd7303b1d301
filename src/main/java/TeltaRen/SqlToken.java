package TeltaRen;

/** One token of an SQL text: a word, a quoted name, a string, a number, a parameter, a symbol or the end. */
public class SqlToken
{
  /**
   * END is always the last token; the tokenizer adds exactly one, positioned at the text's length.
   */
  public enum Kind { WORD, QUOTED, STRING, NUMBER, PARAMETER, SYMBOL, END }

  public final Kind kind;
  public final String text;
  /** Offset of the token in the SQL text. */
  public final int position;

  public SqlToken(Kind kind, String text, int position)
  {
    this.kind = kind;
    this.text = text;
    this.position = position;
  }

  /** True for a word or symbol spelled as s, case ignored; quoted names and strings never match. */
  public boolean is(String s)
  {
    return (kind == Kind.WORD || kind == Kind.SYMBOL) && text.equalsIgnoreCase(s);
  }

  public boolean isEnd()
  {
    return kind == Kind.END;
  }

  /** A name: a word or a quoted name. */
  @Override
  public String toString()
  {
    return isEnd() ? "end of statement" : text;
  }
}
