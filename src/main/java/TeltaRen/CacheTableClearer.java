/*
 * Clears cached metadata tables picked by the record's CacheType, dropping whole tables or
 * deleting one object's rows. execute takes the connection from the record, stores its logger and
 * the table-name prefix in fields that both helpers read, opens a connection and sends each table
 * to dropTable or deleteRows. Both helpers skip tables that tableExists cannot find. They run one
 * bracketed SQL statement, log success at level 3 and failure at level 1, and swallow errors, so a
 * failed table never stops the tables after it.
 */
package TeltaRen;

import java.sql.Types;

final class CacheTableClearer implements MailOperation {
	private ConnectionContext connection;
	private Logger log;
	/** The SchemaCachePrefix the metadata cache puts before its table names ("a" gives "a_sys_metadata_objects"). */
	private String prefix;

	@Override
	public String getName() {
		return null;
	}

	@Override
	public void execute(final MailRecord context) throws ProcessingException {
		final String cacheType = context.get("CacheType");
		connection = (ConnectionContext) context.getObject("connection");
		log = connection.getLogger();
		// With no SchemaCachePrefix the names stay bare, e.g. "sys_metadata_objects"; the
		// underscore is only added after a non-empty prefix.
		prefix = StringUtil.isNullOrEmpty(connection.getProperty("SchemaCachePrefix")) ? "" : connection.getProperty("SchemaCachePrefix") + "_";
		ConnectionContext conn;
		try {
			// Failure to open the connection is the only error execute throws; later failures are
			// only logged by the helpers.
			conn = connection.getConnection(false);
		} catch (final Exception e) {
			throw Errors.wrap(e);
		}
		// A missing, empty or "ALL" CacheType clears all the metadata cache's tables; any unrecognised value
		// matches no branch and does nothing. Tables, views and procedures share the objects table.
		if (StringUtil.matches("ALL", cacheType) || StringUtil.isNullOrEmpty(cacheType)) {
			dropTable(conn, prefix + "sys_metadata_objects");
			dropTable(conn, prefix + "sys_metadata_indexes");
			dropTable(conn, prefix + "sys_metadata_columns");
			dropTable(conn, prefix + "sys_metadata_spparams");
			dropTable(conn, prefix + "sys_metadata_status");
		} else if (StringUtil.matches("TABLES", cacheType) || StringUtil.matches("VIEWS", cacheType)) {
			// The status rows go too: a listing marked as stored would otherwise read as empty.
			dropTable(conn, prefix + "sys_metadata_objects");
			dropTable(conn, prefix + "sys_metadata_status");
		} else if (StringUtil.matches("PROCEDURES", cacheType)) {
			dropTable(conn, prefix + "sys_metadata_objects");
			dropTable(conn, prefix + "sys_metadata_status");
		} else if (StringUtil.matches("TABLECOLUMNS", cacheType)) {
			// With a Name only that table's column rows go; without one the whole columns table is
			// dropped.
			final String tableName = context.get("Name");
			if (StringUtil.isNullOrEmpty(tableName)) {
				dropTable(conn, prefix + "sys_metadata_columns");
			} else {
				deleteRows(conn, prefix + "sys_metadata_columns", "TableName", tableName);
			}
		} else if (StringUtil.matches("PROCEDUREPARAMETERS", cacheType)) {
			final String procName = context.get("Name");
			if (StringUtil.isNullOrEmpty(procName)) {
				dropTable(conn, prefix + "sys_metadata_spparams");
			} else {
				deleteRows(conn, prefix + "sys_metadata_spparams", "ProcedureName", procName);
			}
		}
	}

	// A table counts as existing when column metadata can be read for it.
	private boolean tableExists(final ConnectionContext conn, final String tableName) {
		try {
			// Catalog and schema are passed as null; any error or an empty column list reads as a
			// missing table, so the caller quietly does nothing.
			final ColumnInfo[] columns = conn.getColumns(null, null, tableName, (String) null);
			return columns != null && columns.length > 0;
		} catch (final Exception e) {
			return false;
		}
	}

	private void deleteRows(final ConnectionContext conn, final String tableName, final String column, final String colValue) {
		if (!tableExists(conn, tableName)) {
			return;
		}
		CacheResult rsw = null;
		ResultHandle rh = null;
		final StringBuilder query = new StringBuilder();
		try {
			final SqlParameterList params = new SqlParameterList();
			query.append("DELETE FROM [").append(tableName).append("]");
			// If column or value is empty the statement has no WHERE and empties the table.
			// Example: ("a_sys_metadata_columns", "TableName", "Orders") gives "DELETE FROM
			// [a_sys_metadata_columns] WHERE [TableName] = @p1" with p1 bound to "Orders" as
			// VARCHAR.
			if (!StringUtil.isNullOrEmpty(column) && !StringUtil.isNullOrEmpty(colValue)) {
				query.append(" WHERE ").append("[").append(column).append("] = @p1");
				params.add(new SqlParameter("p1", Types.VARCHAR, colValue));
			}
			rh = conn.prepare(new SqlCommand(SqlParser.parse(query.toString()), 1));
			rsw = conn.execute(rh, params, 0);
			if (log != null) {
				log.log(3, LogCategory.CACHE, "Cleared the cache table '{0}'.", tableName);
			}
		} catch (final Exception e) {
			if (log != null) {
				log.log(1, LogCategory.CACHE, "Unable to delete rows from the cache table '{0}'. Query:'{1}', Error: '{2}'", tableName, query.toString(), StringUtil.getMessage(e));
			}
		} finally {
			// The result is closed before its prepared handle, and errors from closing are ignored
			// so that the second close still runs.
			if (rsw != null) {
				try {
					rsw.close();
				} catch (Exception e2) {
				}
			}
			if (rh != null) {
				try {
					rh.close();
				} catch (Exception e2) {
				}
			}
		}
	}

	private void dropTable(final ConnectionContext conn, final String tableName) {
		if (!tableExists(conn, tableName)) {
			return;
		}
		CacheResult rsw = null;
		ResultHandle rh = null;
		final StringBuilder query = new StringBuilder();
		try {
			final SqlParameterList params = new SqlParameterList();
			// IF EXISTS keeps the statement harmless if the table vanished after the tableExists
			// check.
			query.append("DROP TABLE IF EXISTS [").append(tableName).append("]");
			rh = conn.prepare(new SqlCommand(SqlParser.parse(query.toString()), 1));
			rsw = conn.execute(rh, params, 0);
			if (log != null) {
				log.log(3, LogCategory.CACHE, "Dropped the cache table '{0}'.", tableName);
			}
		} catch (final Exception e) {
			if (log != null) {
				// The failed query text is logged with the error message.
				log.log(1, LogCategory.CACHE, "Unable to drop the cache table '{0}'. Query:'{1}', Error: '{2}'", tableName, query.toString(), StringUtil.getMessage(e));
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
					rh.close();
				} catch (Exception e2) {
				}
			}
		}
	}
}
