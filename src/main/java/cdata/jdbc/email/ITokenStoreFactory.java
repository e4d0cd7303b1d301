package cdata.jdbc.email;

/**
 * Factory interface to get a token store for a given provider
 */
public interface ITokenStoreFactory {
    /**
     * Returns the token store to use for the named provider.
     */
    ITokenStore getStore(String provider) throws Exception;
}
