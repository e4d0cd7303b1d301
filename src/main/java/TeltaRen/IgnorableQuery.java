/*
 * Runs a statement that is not sent to the data source. If the connection accepts options, the
 * statement's options are applied. An ignorable ProcessingException from that step is logged and
 * swallowed, and any other one is rethrown. Otherwise the statement is only logged as ignored. On
 * success it returns a result with an update count of zero.
 */
package TeltaRen;

class IgnorableQuery extends StatementExecutor {
   @Override
   public CacheResult execute() throws Exception {
      ConnectionContext connection = this.getConnection();
      // Only connections that accept options get them applied; for any other connection the
      // statement is just logged.
      if (connection instanceof OptionsConnection) {
         try {
            QueryOptions options = this.statement.getOptions();
            if (options != null) {
               ((OptionsConnection)connection).applyOptions(options.getValues());
            }
         } catch (ProcessingException e) {
            if (!Errors.isIgnorable(e)) {
               throw e;
            }

            this.logger.log(0, LogCategory.QUERY, "Query Ignored: \"{0}\". {1}", this.statement.getText(), StringUtil.getMessage(e));
         }
      } else {
         this.logger.log(0, LogCategory.QUERY, "Query Ignored: \"{0}\". ", this.statement.getText());
      }

      return (new ResultBuilder(this.context, null)).setUpdateCount(0).build();
   }
}
