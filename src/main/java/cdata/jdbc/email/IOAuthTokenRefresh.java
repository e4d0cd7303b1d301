package cdata.jdbc.email;

import java.util.Map;

/**
 * Interface for refreshing an OAuth token
 */
public interface IOAuthTokenRefresh {

	/**
	 * Refresh an OAuth token
	 * @param details The provider details
	 * @return Updated details
	 */
	Map<String, String> refreshToken(Map<String,String> details) throws Exception;

}
