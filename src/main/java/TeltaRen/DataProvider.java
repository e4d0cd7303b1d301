package TeltaRen;

import javax.sql.ConnectionPoolDataSource;
import javax.sql.DataSource;

/**
 * A source of the driver's connections, plain or pooled.
 */
public interface DataProvider extends DataSource, ConnectionPoolDataSource
{
}
