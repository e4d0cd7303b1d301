/*
 * Parses the opening of a table or view creation statement: the kind of object created, an
 * optional IF NOT EXISTS, and the table name. It stores these on the inherited statement fields.
 * The tokenizer constructor does all the parsing, and clone copies the parsed state through
 * copyFrom.
 */
package TeltaRen;

public class CreateTableStatement extends SelectStatement {
   private boolean ifNotExists;
   private String tableType;

   public boolean isIfNotExists() {
      return this.ifNotExists;
   }

    @Override
   public void prepare(ExecutionContext context) throws Exception {
   }

   public CreateTableStatement(StatementContext context) {
      super(context);
      this.ifNotExists = false;
      this.tableType = "TABLE";
   }

   /**
    * The first next() skips the statement's leading token, so the tokenizer must stand on that
    * token when this is called.
    */
   public CreateTableStatement(SqlTokenizer parser, StatementContext context) throws Exception {
      super(context);
      this.ifNotExists = false;
      this.tableType = "TABLE";
      parser.next();
      SqlToken token = parser.peek();
      // TABLE, LOCAL VIEW and DERIVED VIEW are recognized by their first word. Any other token
      // must be VIEW, or expect fails.
      if (token.is("TABLE")) {
         parser.next();
         this.tableType = "TABLE";
      } else if (token.is("LOCAL")) {
         parser.next();
         parser.expect("VIEW");
         this.tableType = "LOCAL VIEW";
      } else if (token.is("DERIVED")) {
         parser.next();
         parser.expect("VIEW");
         this.tableType = "DERIVED VIEW";
      } else {
         parser.expect("VIEW");
         this.tableType = "VIEW";
      }

      this.parseTableName(parser);
   }

   @Override
   public Object clone() {
      // Builds an empty copy with a null context, then takes every field from this one, including
      // the parent's fields through super.copyFrom.
      CreateTableStatement copy = new CreateTableStatement(null);
      copy.copyFrom(this);
      return copy;
   }

   public String getTableType() {
      return this.tableType;
   }

   @Override
   protected void copyFrom(SelectStatement other) {
      super.copyFrom(other);
      CreateTableStatement source = (CreateTableStatement)other;
      this.ifNotExists = source.ifNotExists;
      this.tableType = source.tableType;
   }

   private void parseTableName(SqlTokenizer parser) throws Exception {
      SqlToken token = parser.peek();
      // IF must be followed by NOT EXISTS, or expect fails. The peeked token is then refreshed so
      // the end check below looks at the token after EXISTS.
      if (token.is("IF")) {
         parser.next();
         parser.expect("NOT");
         parser.expect("EXISTS");
         this.ifNotExists = true;
         token = parser.peek();
      }

      if (token.isEnd()) {
         throw parser.error(Messages.format("Expected table name but statement ended prematurely."));
      } else {
         TableName name = SqlParser.parseTableName(parser, this.getContext());
         // tableName keeps only the bare name, while fullTableName rebuilds it with the parsed
         // catalog and schema.
         this.tableName = name.getName();
         this.fullTableName = TableName.of(name.getCatalog(), name.getSchema(), this.tableName).getFullName();
      }
   }
}
