package TeltaRen;

/**
 * A connector for one product over a connection. Its options come new on each call, and a
 * connector is not enabled unless its subclass says so.
 */
public abstract class ConnectorBase {
	protected final ConnectionContext connection;

	public ConnectorBase(ConnectionContext connection) {
		this.connection = connection;
	}

	/**
	 * A new object on each call with enabled false, so only an overriding subclass can enable the
	 * connector.
	 */
	public ConnectorOptions getOptions() {
		return new ConnectorOptions();
	}

	public abstract String getProductName();
}
