/*
 * Turns SQL text into statement objects by recursive descent over the tokens of SqlTokenizer.
 * parse drives one statement, and parseStatement dispatches on its first word. A SELECT goes
 * through its columns, FROM, WHERE and the trailing clauses. Expressions descend through OR, AND,
 * NOT, predicate and primary, so OR binds loosest. Readers peek at the next token and consume it
 * once it matches; a few look further ahead by saving and restoring the tokenizer position. Errors
 * name the next token and its position, and any other exception raised while parsing becomes a
 * syntax error.
 */
package TeltaRen;

import java.math.BigDecimal;
import java.sql.Types;

/**
 * Parses SQL into statements: SELECT, INSERT, UPDATE, DELETE, MERGE, EXEC/EXECUTE/CALL, COMMIT and
 * CREATE TABLE/VIEW/LOCAL VIEW/SCHEMA. The statement classes parse their own parts through the static
 * methods here.
 */
public class SqlParser
{
  private final SelectStatement statement;
  private final String text;
  /**
   * Set by parse only when a CREATE or ALTER statement is followed by AS; otherwise it stays null.
   */
  private String definition;

  private SqlParser(SelectStatement statement, String text)
  {
    this.statement = statement;
    this.text = text;
  }

  /** Parses one statement; the whole text must be used. */
  public static SqlParser parse(String sql) throws ProcessingException
  {
    try
    {
      SqlTokenizer tokens = new SqlTokenizer(sql);
      StatementContext context = new StatementContext();
      SelectStatement statement = parseStatement(tokens, context);
      // CREATE TABLE and CREATE VIEW keep only their name; what follows it is not read.
      if (!(statement instanceof CreateTableStatement) && !tokens.peek().isEnd())
        throw syntaxError(tokens);
      SqlParser parser = new SqlParser(statement, tokens.getSql());
      // A view keeps the text of its query, what follows AS.
      if (statement instanceof CreateTableStatement && tokens.peek().is("AS"))
      {
        tokens.next();
        // The definition is cut from the raw SQL at the position of the first token after AS, so
        // the view keeps its query as written, spacing and case included, trimmed at both ends.
        parser.definition = tokens.getSql().substring(tokens.peek().position).trim();
      }
      return parser;
    }
    catch (ProcessingException e)
    {
      // Already a parse error carrying its position; it is rethrown as is so it is not wrapped a
      // second time.
      throw e;
    }
    catch (Exception e)
    {
      // Any other failure is rewrapped as a syntax error with its message. For example, a LIMIT
      // beyond int range fails in Integer.parseInt and surfaces here.
      throw ErrorMessages.newError(SqlTokenizer.SYNTAX_ERROR, ErrorCategory.SQL, e.getMessage());
    }
  }

  public SelectStatement getStatement()
  {
    return statement;
  }

  /** The SQL text parsed. */
  public String getText()
  {
    return text;
  }

  /** The query of CREATE or ALTER … VIEW name AS query, or null. */
  public String getDefinition()
  {
    return definition;
  }

  public static SelectStatement parseStatement(SqlTokenizer tokens, StatementContext context) throws Exception
  {
    // A tokenizer with nothing in it is rejected before the first word is checked.
    if (tokens.isEmpty())
      throw tokens.error(Messages.format("Empty statement."));
    SqlToken first = tokens.peek();
    SelectStatement statement;
    // SELECT, INSERT and UPDATE return without a type being set here; the other branches assign
    // type after their constructor has run.
    if (first.is("SELECT"))
      return parseSelect(tokens, context);
    else if (first.is("INSERT"))
      return new InsertOperation(tokens, context);
    else if (first.is("UPDATE"))
      return new DataOperation(tokens, context);
    else if (first.is("DELETE"))
    {
      statement = new DeleteStatement(tokens, context);
      statement.type = StatementType.DELETE;
    }
    else if (first.is("MERGE"))
    {
      statement = new MergeStatement(tokens, context);
      statement.type = StatementType.MERGE;
    }
    else if (first.is("EXEC") || first.is("EXECUTE") || first.is("CALL"))
    {
      statement = new ProcedureStatement(tokens, context);
      statement.type = StatementType.EXECUTE;
      // Reads any name = value arguments left after the ProcedureStatement constructor has
      // consumed its part.
      parseNamedArguments(tokens, statement);
    }
    else if (first.is("CHECKCACHE"))
    {
      statement = new CheckCacheQuery(tokens, context);
      statement.type = StatementType.CHECKCACHE;
    }
    else if (first.is("COMMIT"))
    {
      statement = new CommitStatement(tokens, context);
      statement.type = StatementType.COMMIT;
    }
    else if (first.is("ALTER"))
    {
      // ALTER [LOCAL] VIEW name AS query reads as the CREATE of the same view.
      statement = new CreateTableStatement(tokens, context);
      // Both ALTER and CREATE get type CREATE; SqlCommand tells them apart by the first word of
      // the text.
      statement.type = StatementType.CREATE;
    }
    else if (first.is("DROP"))
    {
      statement = new DropStatement(tokens, context);
      statement.type = StatementType.DROP;
    }
    else if (first.is("CREATE"))
    {
      // One-token lookahead: the word after CREATE is inspected and the position restored, so the
      // chosen constructor still sees CREATE itself.
      int mark = tokens.getPosition();
      tokens.next();
      boolean schema = tokens.peek().is("SCHEMA");
      tokens.setPosition(mark);
      statement = schema ? new CreateSchemaStatement(tokens, context) : new CreateTableStatement(tokens, context);
      statement.type = StatementType.CREATE;
    }
    else
      throw syntaxError(tokens);
    return statement;
  }

  /** EXEC name @a = value, b = value: each argument is kept as a parameter carrying its value. */
  private static void parseNamedArguments(SqlTokenizer tokens, SelectStatement statement) throws Exception
  {
    // Loops while the next token is a parameter, or a name directly followed by '=' (isAssignment
    // checks this without consuming). For example, EXEC p @a = 1, b = 2 reads @a and then b, while
    // a bare name with no '=' after it ends the loop.
    while (tokens.peek().kind == SqlToken.Kind.PARAMETER || (isName(tokens.peek()) && isAssignment(tokens)))
    {
      String name = tokens.next().text;
      Expression value = null;
      if (tokens.peek().is("="))
      {
        tokens.next();
        value = parseExpression(tokens, statement);
        // An '=' followed by nothing that starts an expression is an error, not an argument
        // without a value.
        if (value == null)
          throw syntaxError(tokens);
      }
      // A bare ? is a parameter of the statement, numbered with the others.
      statement.parameters.add(value == null && statement.getContext() != null ? statement.getContext().addParameter(new ParameterExpression(name)) : new ParameterExpression(name, value));
      // A comma continues the list; any other token is left for the caller.
      if (!tokens.peek().is(","))
        break;
      tokens.next();
    }
  }

  private static boolean isAssignment(SqlTokenizer tokens)
  {
    // Peeks two tokens ahead: the token after the current one must be '='. The position is
    // restored in every case.
    int mark = tokens.getPosition();
    tokens.next();
    boolean assignment = tokens.peek().is("=");
    tokens.setPosition(mark);
    return assignment;
  }

  public static SelectCommand parseSelect(SqlTokenizer tokens, StatementContext context) throws Exception
  {
    SelectCommand select = new SelectCommand(context);
    tokens.expect("SELECT");
    // At least one column is required, and each may carry an alias. The loop test consumes the
    // comma through tokens.next(); the comparison with null only lets that call sit in the
    // condition. The other list readers use the same idiom.
    do
    {
      Expression column = parseExpression(tokens, select);
      if (column == null)
        throw syntaxError(tokens);
      column.setAlias(parseAlias(tokens));
      select.columns.add(column);
    } while (tokens.peek().is(",") && tokens.next() != null);
    // FROM is optional, so SELECT 1 parses with no table.
    if (tokens.peek().is("FROM"))
    {
      tokens.next();
      parseFrom(context, select, tokens);
    }
    // WHERE, ORDER BY, LIMIT and OFFSET are read only in this order.
    select.where = parseWhere(tokens, select);
    parseTrailingClauses(select, tokens);
    return select;
  }

  /** Reads the FROM part: a table, or (SELECT …) alias whose columns the statement takes, then its joins. */
  public static void parseFrom(StatementContext context, SelectStatement statement, SqlTokenizer tokens) throws Exception
  {
    // A derived table: the columns of its SELECT are copied into the outer statement, and the
    // table is named only by its alias, which is therefore required.
    if (tokens.peek().is("("))
    {
      tokens.next();
      SelectStatement query = parseSelect(tokens, context);
      tokens.expect(")");
      String alias = parseAlias(tokens);
      if (alias == null)
        throw syntaxError(tokens);
      statement.columns.addAll(query.getColumns());
      statement.table = TableName.of(null, null, alias).build();
    }
    else
    {
      statement.table = parseTableName(tokens, context);
      // When no name token follows, parseTableName gives a TableName with a null name, and that is
      // caught here.
      if (StringUtil.isNullOrEmpty(statement.table.getName()))
        throw tokens.error(Messages.format("Expected table name but statement ended prematurely."));
    }
    // These are taken before parseFromClause rebuilds table with an alias or join type.
    statement.tableName = statement.table.getName();
    statement.fullTableName = statement.table.getFullName();
    statement.from = parseFromClause(tokens, statement);
  }

  /** Reads the alias of the statement's table and then [INNER|LEFT|RIGHT|FULL [OUTER]] JOIN table ON condition. */
  public static TableSource parseFromClause(SqlTokenizer tokens, SelectStatement statement) throws Exception
  {
    TableSource source = new TableSource();
    String alias = parseAlias(tokens);
    if (alias != null)
      statement.table = new TableName.Builder(statement.table).alias(alias).build();
    source.getTables().add(statement.table);
    // Each pass reads one join; the loop returns as soon as the next token starts no join.
    while (true)
    {
      SqlToken token = tokens.peek();
      JoinType type;
      // JOIN alone and INNER both mean INNER. LEFT, RIGHT and FULL map to the JoinType constant of
      // the same upper-case name.
      if (token.is("JOIN") || token.is("INNER"))
        type = JoinType.INNER;
      else if (token.is("LEFT") || token.is("RIGHT") || token.is("FULL"))
        type = JoinType.valueOf(token.text.toUpperCase());
      else
        return source;
      // When a keyword comes before JOIN, that keyword and an optional OUTER are skipped, and then
      // JOIN itself is required.
      if (!token.is("JOIN"))
      {
        tokens.next();
        if (tokens.peek().is("OUTER"))
          tokens.next();
      }
      tokens.expect("JOIN");
      TableName right = parseTableName(tokens, statement.getContext());
      if (StringUtil.isNullOrEmpty(right.getName()))
        throw tokens.error(Messages.format("Expected table name but statement ended prematurely."));
      // parseAlias gives null when no alias follows the right table.
      right = new TableName.Builder(right).alias(parseAlias(tokens)).joinType(type).build();
      tokens.expect("ON");
      Condition on = parseCondition(tokens, statement);
      // The left side is the table added most recently, so joins chain left to right. In A JOIN B
      // ON … JOIN C ON …, the second join pairs B with C.
      int last = source.getTables().size() - 1;
      TableName left = source.getTables().get(last);
      // A left table gets a join type only from its first join. When it is the first table,
      // statement.table is replaced by the rebuilt copy so the two stay the same.
      if (left.getJoinType() == null)
      {
        left = new TableName.Builder(left).joinType(type).build();
        source.getTables().set(last, left);
        if (last == 0)
          statement.table = left;
      }
      source.getTables().add(right);
      source.getJoins().add(new JoinCriteria(type, type, on, left, right));
    }
  }

  /** Reads [catalog.][schema.]name; a name with no text when the next token is no name. */
  public static TableName parseTableName(SqlTokenizer tokens, StatementContext context) throws Exception
  {
    // Reads at most three dotted parts; a fourth name raises a syntax error.
    String[] parts = new String[3];
    int count = 0;
    while (isName(tokens.peek()))
    {
      if (count == 3)
        throw syntaxError(tokens);
      parts[count++] = tokens.next().text;
      if (!tokens.peek().is("."))
        break;
      tokens.next();
    }
    if (count == 0)
      return TableName.of(null, null, null).build();
    // Parts are aligned from the right: one part gives the name, two give schema.name, three give
    // catalog.schema.name. For example, db.dbo.t yields catalog db, schema dbo and name t.
    return TableName.of(count == 3 ? parts[0] : null, count >= 2 ? parts[count - 2] : null, parts[count - 1]).build();
  }

  /** Reads WHERE condition; null when there is no WHERE. */
  public static Condition parseWhere(SqlTokenizer tokens, SelectStatement statement) throws Exception
  {
    if (!tokens.peek().is("WHERE"))
      return null;
    tokens.next();
    return parseCondition(tokens, statement);
  }

  /** Reads ORDER BY expression [ASC|DESC], …, LIMIT n and OFFSET n. */
  public static void parseTrailingClauses(SelectStatement statement, SqlTokenizer tokens) throws Exception
  {
    // Each ORDER BY item defaults to Asc; ASC or DESC is consumed when present.
    if (tokens.peek().is("ORDER"))
    {
      tokens.next();
      tokens.expect("BY");
      do
      {
        Expression e = parseExpression(tokens, statement);
        if (e == null)
          throw syntaxError(tokens);
        boolean descending = tokens.peek().is("DESC");
        if (descending || tokens.peek().is("ASC"))
          tokens.next();
        statement.orderBy.add(new OrderItem(e, descending ? SortOrder.Desc : SortOrder.Asc));
      } while (tokens.peek().is(",") && tokens.next() != null);
    }
    // OFFSET is only checked after LIMIT. OFFSET 5 LIMIT 10 therefore leaves LIMIT unread, and the
    // end check in parse reports it.
    if (tokens.peek().is("LIMIT"))
    {
      tokens.next();
      statement.limit = parseCount(tokens);
    }
    if (tokens.peek().is("OFFSET"))
    {
      tokens.next();
      statement.offset = parseCount(tokens);
    }
  }

  private static int parseCount(SqlTokenizer tokens) throws Exception
  {
    SqlToken token = tokens.peek();
    // Only a whole-number token is accepted. 2.5 or a leading minus sign is a syntax error, and a
    // value beyond int range throws NumberFormatException, which parse turns into a syntax error.
    if (token.kind != SqlToken.Kind.NUMBER || token.text.indexOf('.') >= 0)
      throw syntaxError(tokens);
    return Integer.parseInt(tokens.next().text);
  }

  /** Reads (SELECT …) after EXISTS. */
  public static Subquery parseExistsQuery(SqlTokenizer tokens, StatementContext context) throws Exception
  {
    tokens.expect("(");
    SelectStatement query = parseSelect(tokens, context);
    tokens.expect(")");
    return new Subquery(query);
  }

  /** Reads name, name, …: the columns of an INSERT. */
  public static ExpressionList parseColumnList(SqlTokenizer tokens, SelectStatement statement) throws Exception
  {
    // Each item must parse to a ColumnExpression. A literal, a function, or nothing at all (null)
    // is rejected, and the message names the next token.
    ExpressionList<Expression> columns = new ExpressionList<Expression>();
    do
    {
      Expression e = parseExpression(tokens, statement);
      if (!(e instanceof ColumnExpression))
        throw tokens.error(Messages.format("Expected a column name or ','. Found '{0}' instead.", tokens.peek().toString()));
      columns.add(e);
    } while (tokens.peek().is(",") && tokens.next() != null);
    return columns;
  }

  /** Reads expression, expression, …. */
  public static ExpressionList<Expression> parseList(SqlTokenizer tokens, SelectStatement statement) throws Exception
  {
    ExpressionList<Expression> list = new ExpressionList<Expression>();
    do
    {
      Expression e = parseExpression(tokens, statement);
      if (e == null)
        throw syntaxError(tokens);
      list.add(e);
    } while (tokens.peek().is(",") && tokens.next() != null);
    return list;
  }

  /** No node this parser makes only separates arguments. */
  public static boolean isSeparator(Expression expression)
  {
    return false;
  }

  private static Condition parseCondition(SqlTokenizer tokens, SelectStatement statement) throws Exception
  {
    // The token is captured first, so the error points at where the condition began, not at where
    // parsing stopped.
    SqlToken at = tokens.peek();
    Expression e = parseExpression(tokens, statement);
    if (!(e instanceof Condition))
      throw tokens.error(Messages.format("Expected a condition at position {0}.", Integer.valueOf(at.position)));
    return (Condition)e;
  }

  /** Reads an expression or condition; null when the next token starts none. */
  public static Expression parseExpression(SqlTokenizer tokens, SelectStatement statement) throws Exception
  {
    // Returning null instead of throwing lets each caller raise its own error.
    if (!startsExpression(tokens.peek()))
      return null;
    return parseOr(tokens, statement);
  }

  private static Expression parseOr(SqlTokenizer tokens, SelectStatement statement) throws Exception
  {
    // OR binds loosest: a AND b OR c groups as (a AND b) OR c. Both sides must be conditions, so x
    // OR 1 fails in asCondition.
    Expression left = parseAnd(tokens, statement);
    while (tokens.peek().is("OR"))
    {
      tokens.next();
      // Left-associative: a OR b OR c builds ((a OR b) OR c).
      left = new CompoundCondition(asCondition(tokens, left), LogicalOperator.Or, asCondition(tokens, parseAnd(tokens, statement)));
    }
    return left;
  }

  private static Expression parseAnd(SqlTokenizer tokens, SelectStatement statement) throws Exception
  {
    Expression left = parseNot(tokens, statement);
    while (tokens.peek().is("AND"))
    {
      tokens.next();
      left = new CompoundCondition(asCondition(tokens, left), LogicalOperator.And, asCondition(tokens, parseNot(tokens, statement)));
    }
    return left;
  }

  private static Expression parseNot(SqlTokenizer tokens, SelectStatement statement) throws Exception
  {
    // NOT recurses into itself, so NOT NOT x nests two Not nodes, each with no left operand.
    if (tokens.peek().is("NOT"))
    {
      tokens.next();
      return new CompoundCondition(null, LogicalOperator.Not, asCondition(tokens, parseNot(tokens, statement)));
    }
    return parsePredicate(tokens, statement);
  }

  private static Condition asCondition(SqlTokenizer tokens, Expression e) throws Exception
  {
    if (!(e instanceof Condition))
      throw tokens.error(Messages.format("Expected a condition but found '{0}' before position {1}.", String.valueOf(e), Integer.valueOf(tokens.peek().position)));
    return (Condition)e;
  }

  /**
   * At most one comparison follows a primary, and both of its operands are primaries. No
   * arithmetic operators are read here.
   */
  private static Expression parsePredicate(SqlTokenizer tokens, SelectStatement statement) throws Exception
  {
    Expression left = parsePrimary(tokens, statement);
    SqlToken token = tokens.peek();
    // The next token is matched against each operator's text in turn.
    for (ComparisonOperator op : new ComparisonOperator[] { ComparisonOperator.EQUAL, ComparisonOperator.BIGGER,
      ComparisonOperator.BIGGER_EQUAL, ComparisonOperator.SMALLER, ComparisonOperator.SMALLER_EQUAL, ComparisonOperator.LIKE })
      if (token.is(op.text))
      {
        tokens.next();
        return new ComparisonCondition(left, op, parsePrimary(tokens, statement));
      }
    if (token.is("<>") || token.is("!="))
    {
      tokens.next();
      // The original spelling, <> or !=, is passed on together with NOT_EQUAL.
      return new ComparisonCondition(left, ComparisonOperator.NOT_EQUAL, token.text, parsePrimary(tokens, statement));
    }
    if (token.is("IS"))
    {
      tokens.next();
      boolean not = tokens.peek().is("NOT");
      if (not)
        tokens.next();
      // IS and IS NOT take any primary on the right, not only NULL.
      return new ComparisonCondition(left, not ? ComparisonOperator.IS_NOT : ComparisonOperator.IS, parsePrimary(tokens, statement));
    }
    // A NOT after an operand must introduce LIKE or IN; x NOT y is a syntax error.
    boolean not = token.is("NOT");
    if (not)
    {
      tokens.next();
      token = tokens.peek();
      if (token.is("LIKE"))
      {
        tokens.next();
        return new ComparisonCondition(left, ComparisonOperator.NOT_LIKE, parsePrimary(tokens, statement));
      }
      if (!token.is("IN"))
        throw syntaxError(tokens);
    }
    // For NOT IN, token was moved on to IN above, so both paths meet here, with not recording the
    // negation.
    if (token.is("IN"))
    {
      tokens.next();
      tokens.expect("(");
      ExpressionList<Expression> values = parseList(tokens, statement);
      tokens.expect(")");
      return new InCondition(left, values, not);
    }
    return left;
  }

  private static Expression parsePrimary(SqlTokenizer tokens, SelectStatement statement) throws Exception
  {
    // The token is consumed before the switch. On failure the position steps back one so the error
    // names this token; for the end token no step back is made.
    SqlToken token = tokens.next();
    switch (token.kind)
    {
      case NUMBER:
        return new Literal(number(token.text));
      case STRING:
        return new Literal(new Value(token.text, Types.VARCHAR));
      case PARAMETER:
        // The parameter is registered with the statement's context, when it has one, in the order
        // parameters are met.
        ParameterExpression parameter = new ParameterExpression(token.text);
        if (statement.getContext() != null)
          statement.getContext().addParameter(parameter);
        return parameter;
      case SYMBOL:
        if (token.is("("))
        {
          // Parentheses restart at OR, so (a OR b) AND c groups as written.
          Expression e = parseOr(tokens, statement);
          tokens.expect(")");
          return e;
        }
        if (token.is("*"))
          return new AllColumns();
        // A minus makes a negative literal only when a number token follows; -x is a syntax error.
        if (token.is("-") && tokens.peek().kind == SqlToken.Kind.NUMBER)
          return new Literal(number("-" + tokens.next().text));
        break;
      case WORD:
        if (token.is("NULL"))
          return new Literal(new Value(null, Types.NULL));
        if (token.is("TRUE") || token.is("FALSE"))
          return new Literal(Value.of(Boolean.valueOf(token.is("TRUE"))));
        if (token.is("CASE"))
          return parseCase(tokens, statement);
        if (token.is("EXISTS"))
          return parseExistsQuery(tokens, statement.getContext());
        // A word followed by '(' is a function call. This is checked before the reserved-word
        // test, so COUNT(*) and the other aggregates parse as functions.
        if (tokens.peek().is("("))
          return parseFunction(token.text, tokens, statement);
        // An unquoted reserved word used as a name falls through to the error; a quoted one
        // arrives as QUOTED instead.
        if (SqlKeywords.isReserved(token.text))
          break;
        return parseName(token, tokens);
      case QUOTED:
        return parseName(token, tokens);
      default:
        break;
    }
    tokens.setPosition(tokens.getPosition() - (token.isEnd() ? 0 : 1));
    throw syntaxError(tokens);
  }

  /** name, qualifier.name or qualifier.*. */
  private static Expression parseName(SqlToken first, SqlTokenizer tokens) throws Exception
  {
    // An unqualified name records whether it was quoted; a qualified name records whether its
    // second part was quoted.
    if (!tokens.peek().is("."))
      return new ColumnExpression(null, first.text, null, first.kind == SqlToken.Kind.QUOTED);
    tokens.next();
    SqlToken second = tokens.next();
    // t.* stands for all columns of t, kept as a table name with no catalog or schema.
    if (second.is("*"))
      return new AllColumns(TableName.of(null, null, first.text).build());
    if (!isName(second))
    {
      // Steps back so the error names the token after the dot.
      tokens.setPosition(tokens.getPosition() - 1);
      throw syntaxError(tokens);
    }
    return new ColumnExpression(first.text, second.text, null, second.kind == SqlToken.Kind.QUOTED);
  }

  private static Expression parseFunction(String name, SqlTokenizer tokens, SelectStatement statement) throws Exception
  {
    tokens.expect("(");
    ExpressionList<Expression> arguments = new ExpressionList<Expression>();
    // Empty parentheses give an empty argument list, as in f().
    if (!tokens.peek().is(")"))
      arguments = parseList(tokens, statement);
    tokens.expect(")");
    return new FunctionExpression(name, arguments);
  }

  /** CASE [input] WHEN value THEN result … [ELSE result] END; a missing input is kept as the empty value. */
  private static Expression parseCase(SqlTokenizer tokens, SelectStatement statement) throws Exception
  {
    ExpressionList<Expression> operands = new ExpressionList<Expression>();
    // The first operand is the input of a simple CASE, or Value.EMPTY for the searched form.
    // WHEN/THEN pairs follow, with ELSE last when present. CASE x WHEN 1 THEN 'a' ELSE 'b' END
    // gives [x, 1, 'a', 'b'], so an even operand count means an ELSE is present.
    operands.add(tokens.peek().is("WHEN") ? new Literal(Value.EMPTY) : parseOr(tokens, statement));
    do
    {
      tokens.expect("WHEN");
      operands.add(parseOr(tokens, statement));
      tokens.expect("THEN");
      operands.add(parseOr(tokens, statement));
    } while (tokens.peek().is("WHEN"));
    if (tokens.peek().is("ELSE"))
    {
      tokens.next();
      operands.add(parseOr(tokens, statement));
    }
    tokens.expect("END");
    return new CaseExpression(operands);
  }

  private static String parseAlias(SqlTokenizer tokens) throws Exception
  {
    SqlToken token = tokens.peek();
    // After AS an alias is required and may be a name or a string. Without AS, any non-reserved
    // word or string counts, so SELECT a b reads b as the alias of a.
    if (token.is("AS"))
    {
      tokens.next();
      token = tokens.peek();
      if (!isName(token) && token.kind != SqlToken.Kind.STRING)
        throw syntaxError(tokens);
      return tokens.next().text;
    }
    if (isName(token) || token.kind == SqlToken.Kind.STRING)
      return tokens.next().text;
    return null;
  }

  private static boolean isName(SqlToken token)
  {
    // Quoted identifiers are names even when they spell a reserved word.
    return token.kind == SqlToken.Kind.QUOTED || (token.kind == SqlToken.Kind.WORD && !SqlKeywords.isReserved(token.text));
  }

  private static boolean startsExpression(SqlToken token)
  {
    // The reserved words that can still begin an expression are listed explicitly; any other
    // reserved word, such as FROM, starts none.
    if (token.kind == SqlToken.Kind.WORD)
      return !SqlKeywords.isReserved(token.text) || token.is("NULL") || token.is("TRUE") || token.is("FALSE")
        || token.is("CASE") || token.is("NOT") || token.is("EXISTS");
    if (token.kind == SqlToken.Kind.SYMBOL)
      return token.is("(") || token.is("*") || token.is("-");
    // A token of any other kind starts an expression unless it is the end.
    return !token.isEnd();
  }

  private static Value number(String text)
  {
    // The numeral's form picks its type. An exponent gives DOUBLE and a dot gives DECIMAL;
    // otherwise the value is INTEGER when it fits in an int and BIGINT when it does not. For
    // example, 1.5 becomes DECIMAL and 3000000000 becomes BIGINT.
    if (text.indexOf('e') >= 0 || text.indexOf('E') >= 0)
      return new Value(Double.valueOf(text), Types.DOUBLE);
    if (text.indexOf('.') >= 0)
      return new Value(new BigDecimal(text), Types.DECIMAL);
    long n = Long.parseLong(text);
    // n == (int)n tests whether narrowing to int would lose bits.
    return n == (int)n ? new Value(Integer.valueOf((int)n), Types.INTEGER) : new Value(Long.valueOf(n), Types.BIGINT);
  }

  /** The error for the next token: it names the token and its position. */
  private static ProcessingException syntaxError(SqlTokenizer tokens)
  {
    // Peeks without consuming, so callers step back first when they want the error placed at a
    // token already consumed.
    SqlToken token = tokens.peek();
    return tokens.error(Messages.format("Syntax error near [{0}] at position {1}.", token.toString(), Integer.valueOf(token.position)));
  }
}
