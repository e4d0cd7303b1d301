package TeltaRen;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits an SQL text into tokens and walks them. Names may be [bracketed] (brackets inside nest, as in
 * [[Gmail]/Sent Mail]), "double quoted" or `back quoted`; strings are 'single quoted' with '' for a quote;
 * parameters are ? or @name. Comments (from -- to the end of the line, and slash-star blocks) and a
 * final ; are dropped.
 */
public class SqlTokenizer
{
  /** Error code of SQL syntax errors. */
  public static final int SYNTAX_ERROR = 393217;

  private final String sql;
  private final List<SqlToken> tokens = new ArrayList<SqlToken>();
  private int index;

  public SqlTokenizer(String sql) throws ProcessingException
  {
    this.sql = sql == null ? "" : sql;
    tokenize();
  }

  public String getSql()
  {
    return sql;
  }

  /** True when the text holds no token at all. */
  public boolean isEmpty()
  {
    // END is always present, so a size of one means the text held only whitespace, comments or
    // final semicolons.
    return tokens.size() == 1;
  }

  /** The next token, which stays the next one. */
  public SqlToken peek()
  {
    return tokens.get(index);
  }

  /** The next token; the walk moves past it, but never past the end. */
  public SqlToken next()
  {
    SqlToken token = tokens.get(index);
    // Once at END, every call returns END again, so loops that look for a comma or a word stop
    // there.
    if (!token.isEnd())
      index++;
    return token;
  }

  /** Moves past the next token, which must be s. */
  public SqlToken expect(String s) throws ProcessingException
  {
    SqlToken token = peek();
    if (!token.is(s))
      throw error(Messages.format("Expected '{0}' but found '{1}' at position {2}.", s, token.toString(), Integer.valueOf(token.position)));
    return next();
  }

  /** The index of the next token, for setPosition. */
  public int getPosition()
  {
    return index;
  }

  /**
   * Takes a value from getPosition; the walk then resumes at that token.
   */
  public void setPosition(int position)
  {
    index = position;
  }

  public ProcessingException error(String message)
  {
    return ErrorMessages.newError(SYNTAX_ERROR, ErrorCategory.SQL, message);
  }

  private void tokenize() throws ProcessingException
  {
    int n = sql.length();
    int i = 0;
    while (i < n)
    {
      char c = sql.charAt(i);
      int start = i;
      if (Character.isWhitespace(c))
      {
        i++;
      }
      else if (c == '-' && i + 1 < n && sql.charAt(i + 1) == '-')
      {
        // The newline itself is left for the whitespace branch. A comment on the last line runs to
        // the end.
        while (i < n && sql.charAt(i) != '\n')
          i++;
      }
      else if (c == '/' && i + 1 < n && sql.charAt(i + 1) == '*')
      {
        int end = sql.indexOf("*/", i + 2);
        // A block comment with no closing star-slash takes the rest of the text, with no error.
        i = end < 0 ? n : end + 2;
      }
      else if (c == '[')
      {
        // The outer brackets are dropped and inner ones kept: [[Gmail]/Sent Mail] gives the name
        // [Gmail]/Sent Mail.
        int depth = 0;
        StringBuilder sb = new StringBuilder();
        for (; i < n; i++)
        {
          char d = sql.charAt(i);
          if (d == '[' && depth++ == 0)
            continue;
          if (d == ']' && --depth == 0)
            break;
          sb.append(d);
        }
        // Reaching the end means the closing bracket never came.
        if (i >= n)
          throw error(Messages.format("Unclosed name starting at position {0}.", Integer.valueOf(start)));
        i++;
        tokens.add(new SqlToken(SqlToken.Kind.QUOTED, sb.toString(), start));
      }
      else if (c == '\'' || c == '"' || c == '`')
      {
        StringBuilder sb = new StringBuilder();
        i++;
        while (true)
        {
          if (i >= n)
            throw error(Messages.format("Unclosed quote starting at position {0}.", Integer.valueOf(start)));
          char d = sql.charAt(i++);
          if (d == c)
          {
            // A doubled quote stands for one: 'it''s' gives it's. The same holds for "" and ``.
            if (i < n && sql.charAt(i) == c)
              i++;
            else
              break;
          }
          sb.append(d);
        }
        // Only single quotes make strings; double and back quotes make names.
        tokens.add(new SqlToken(c == '\'' ? SqlToken.Kind.STRING : SqlToken.Kind.QUOTED, sb.toString(), start));
      }
      else if (Character.isDigit(c) || (c == '.' && i + 1 < n && Character.isDigit(sql.charAt(i + 1))))
      {
        while (i < n && (Character.isDigit(sql.charAt(i)) || sql.charAt(i) == '.'))
          i++;
        // The exponent is taken only when digits follow, as in 2e5 or 2E-5. In "2e" the e starts a
        // word.
        if (i < n && (sql.charAt(i) == 'e' || sql.charAt(i) == 'E'))
        {
          int j = i + 1;
          if (j < n && (sql.charAt(j) == '+' || sql.charAt(j) == '-'))
            j++;
          if (j < n && Character.isDigit(sql.charAt(j)))
          {
            i = j;
            while (i < n && Character.isDigit(sql.charAt(i)))
              i++;
          }
        }
        tokens.add(new SqlToken(SqlToken.Kind.NUMBER, sql.substring(start, i), start));
      }
      else if (c == '?')
      {
        i++;
        tokens.add(new SqlToken(SqlToken.Kind.PARAMETER, "?", start));
      }
      else if (c == '@' || isWordStart(c))
      {
        // @name keeps the @ in its text. After the first character a word may also hold digits, _,
        // #, $ and @.
        i++;
        while (i < n && isWordPart(sql.charAt(i)))
          i++;
        tokens.add(new SqlToken(c == '@' ? SqlToken.Kind.PARAMETER : SqlToken.Kind.WORD, sql.substring(start, i), start));
      }
      else
      {
        // Two-character symbols are tried first, so "<=" is not split into < and =.
        String two = i + 1 < n ? sql.substring(i, i + 2) : "";
        if (two.equals("<=") || two.equals(">=") || two.equals("<>") || two.equals("!=") || two.equals("||"))
          i += 2;
        else if ("(),.*=<>+-/%;".indexOf(c) >= 0)
          i++;
        else
          throw error(Messages.format("Unexpected character '{0}' at position {1}.", String.valueOf(c), Integer.valueOf(start)));
        tokens.add(new SqlToken(SqlToken.Kind.SYMBOL, sql.substring(start, i), start));
      }
    }
    // All final semicolons are dropped; a semicolon elsewhere stays a symbol, which the parser
    // refuses.
    while (!tokens.isEmpty() && tokens.get(tokens.size() - 1).is(";"))
      tokens.remove(tokens.size() - 1);
    tokens.add(new SqlToken(SqlToken.Kind.END, "", n));
  }

  private static boolean isWordStart(char c)
  {
    return Character.isLetter(c) || c == '_' || c == '#';
  }

  private static boolean isWordPart(char c)
  {
    return Character.isLetterOrDigit(c) || c == '_' || c == '#' || c == '$' || c == '@';
  }
}
