/*
 * A connector that reports a fixed product name and forces its options to enabled. It also offers
 * a static check for whether a URL contains its identifying text.
 */
package TeltaRen;

public class SageIntacctConnection extends ConnectorBase {
    
	public SageIntacctConnection(ConnectionContext connection) {
        super(connection);
    }
	
    /**
     * Null or empty URLs return false before any substring test.
     */
    public static boolean isSageIntacctUrl(String url) {
        // Case is ignored; the second check already contains the
        // first substring.
        return !StringUtil.isNullOrEmpty(url) && (StringUtil.contains(url, "sageintacct", true) || StringUtil.contains(url, "cdata.jdbc.sageintacct.SageIntacctDriver", true));
    }

    @Override
    public ConnectorOptions getOptions()
    {
        ConnectorOptions settings = super.getOptions();
        settings.enabled = true;
        return settings;
    }

	@Override
	public String getProductName() {
		return "SageIntacct";
	}
}
