package TeltaRen;

/** The options of a connector. */
public class ConnectorOptions {
	/**
	 * False by default, so a new ConnectorOptions leaves its connector disabled.
	 */
	public boolean enabled;
}
