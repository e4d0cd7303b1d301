package TeltaRen;

/**
 * Clears metadata cache tables on the context's connection, either dropping whole tables or
 * deleting the rows for one named table or procedure.
 */
final class CacheTableClearer implements ContextCommand {
	private ConnectionContext connection;
	private Logger log;

	@Override
	public String getName() {
		return null;
	}

	@Override
	public void execute(final CommandContext context) throws ProcessingException {
		final String cacheType = context.getString("CacheType");
		connection = (ConnectionContext) context.getObject("connection");
		log = connection.getLogger();
		ManagedConnection conn;
		try {
			conn = connection.getConnection(false);
		} catch (final Exception e) {
			throw Errors.wrap(e, ErrorCategory.METADATA);
		}
		// A missing, empty or "ALL" CacheType clears all four cache tables; any unrecognised value
		// matches no branch and does nothing.
		if (StringUtil.equalsIgnoreCase("ALL", cacheType) || StringUtil.isNullOrEmpty(cacheType)) {
			dropTable(conn, "sys_tables");
			dropTable(conn, "sys_sps");
			dropTable(conn, "sys_tablecolumns");
			dropTable(conn, "sys_spparams");
		} else if (StringUtil.equalsIgnoreCase("TABLES", cacheType)) {
			dropTable(conn, "sys_tables");
		} else if (StringUtil.equalsIgnoreCase("PROCEDURES", cacheType)) {
			dropTable(conn, "sys_sps");
		} else if (StringUtil.equalsIgnoreCase("TABLECOLUMNS", cacheType)) {
			final String tableName = context.getString("Name");
			// With no Name given, the whole column cache table is dropped instead of filtered.
			if (StringUtil.isNullOrEmpty(tableName)) {
				dropTable(conn, "sys_tablecolumns");
			} else {
				deleteRows(conn, "sys_tablecolumns", "TableName", tableName);
			}
		} else if (StringUtil.equalsIgnoreCase("PROCEDUREPARAMETERS", cacheType)) {
			final String procName = context.getString("Name");
			if (StringUtil.isNullOrEmpty(procName)) {
				dropTable(conn, "sys_spparams");
			} else {
				deleteRows(conn, "sys_spparams", "ProcedureName", procName);
			}
		}
	}

	// A table counts as existing when column metadata can be read for it.
	private boolean tableExists(final DatabaseConnection conn, final String tableName) {
		try {
			final ColumnInfo[] columns = conn.getColumns((String) null, (String) null, tableName, (String) null);
			return columns != null && columns.length > 0;
		} catch (final Exception e) {
			return false;
		}
	}

	private void deleteRows(final DatabaseConnection conn, final String tableName, final String column, final String colValue) {
		// A missing table is skipped silently, so clearing an absent cache is a no-op rather than
		// a logged failure.
		if (!tableExists(conn, tableName)) {
			return;
		}
		ResultSetWrapper rsw = null;
		ResultHandle rh = null;
		final StringBuilder query = new StringBuilder();
		try {
			final ParameterList params = new ParameterList();
			query.append("DELETE FROM [").append(tableName).append("]");
			// Without both a column and a value the statement has no WHERE clause and empties the
			// whole table.
			if (!StringUtil.isNullOrEmpty(column) && !StringUtil.isNullOrEmpty(colValue)) {
				query.append(" WHERE ").append("[").append(column).append("] = @p1");
				// The value is bound as a parameter rather than spliced into the SQL; only the
				// table and column names are concatenated, inside brackets.
				params.add(new Parameter("p1", 12, colValue));
			}
			rh = conn.prepare(new SqlCommand(SqlParser.parse(query.toString()), 1));
			rsw = conn.execute(rh, params, 0);
			if (log != null) {
				log.log(3, LogSource.CACHE.of(connection.getLogPrefix()), "Cleared the cache table '{0}'.", tableName);
			}
		} catch (final Exception e) {
			if (log != null) {
				log.log(1, LogSource.CACHE.of(connection.getLogPrefix()), "Unable to delete rows from the cache table '{0}'. Query:'{1}', Error: '{2}'", tableName, query.toString(), StringUtil.getMessage(e));
			}
		} finally {
			// The result set is closed before the handle is released, and errors from either are
			// ignored so both always get a close attempt.
			if (rsw != null) {
				try {
					rsw.close();
				} catch (Exception e2) {
				}
			}
			if (rh != null) {
				try {
					rh.release();
				} catch (Exception e2) {
				}
			}
		}
	}

	private void dropTable(final DatabaseConnection conn, final String tableName) {
		if (!tableExists(conn, tableName)) {
			return;
		}
		ResultSetWrapper rsw = null;
		ResultHandle rh = null;
		final StringBuilder query = new StringBuilder();
		try {
			final ParameterList params = new ParameterList();
			query.append("DROP TABLE IF EXISTS [").append(tableName).append("]");
			rh = conn.prepare(new SqlCommand(SqlParser.parse(query.toString()), 1));
			rsw = conn.execute(rh, params, 0);
			if (log != null) {
				log.log(3, LogSource.CACHE.of(connection.getLogPrefix()), "Dropped the cache table '{0}'.", tableName);
			}
		} catch (final Exception e) {
			if (log != null) {
				log.log(1, LogSource.CACHE.of(connection.getLogPrefix()), "Unable to drop the cache table '{0}'. Query:'{1}', Error: '{2}'", tableName, query.toString(), StringUtil.getMessage(e));
			}
		} finally {
			if (rsw != null) {
				try {
					rsw.close();
				} catch (Exception e2) {
				}
			}
			if (rh != null) {
				try {
					rh.release();
				} catch (Exception e2) {
				}
			}
		}
	}
}
