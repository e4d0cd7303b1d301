package TeltaRen;

class IgnorableQuery extends QueryExecutor {
   @Override
   public QueryResult execute() throws Exception {
      DatabaseConnection connection = this.getConnection();
      // Connections without options support just log the query; either way the result always
      // reports 0 affected rows.
      if (connection instanceof OptionsConnection) {
         try {
            QueryOptions options = this.query.getOptions();
            if (options != null) {
               ((OptionsConnection)connection).applyOptions(options.getValues());
            }
         } catch (ProcessingException e) {
            // Only errors classed as ignorable are swallowed and logged; anything else propagates.
            if (!Errors.isIgnorable((Exception)e)) {
               throw e;
            }

            this.logger.log(0, LogCategory.QUERY, "Query Ignored: \"{0}\". {1}", this.query.getText(), ExceptionUtil.getMessage(e));
         }
      } else {
         this.logger.log(0, LogCategory.QUERY, "Query Ignored: \"{0}\". ", this.query.getText());
      }

      return (new QueryResultBuilder(this.context, null)).setAffectedCount(0).build();
   }
}
