package TeltaRen;

/**
 * The OAuth settings of a connection that OAuthSettings hands to the sign-in client, and the tokens
 * it gets back.
 */
public class OAuthClientConfig
{
  /**
   * Every value starts as "" and reset returns it there; none is null unless a setter passes null.
   */
  private String accessToken = "";
  private String redirectUrl = "";
  private String scope = "";
  private String refreshToken = "";
  /**
   * The lifetime is kept as text, not as a number.
   */
  private String expiresIn = "";
  private String idToken = "";

  public OAuthClientConfig(OAuthClientBase client)
  {
  }

  public void reset()
  {
    // Clears the redirect URL and scope along with the tokens.
    accessToken = "";
    redirectUrl = "";
    scope = "";
    refreshToken = "";
    expiresIn = "";
    idToken = "";
  }

  public String getAccessToken() { return accessToken; }
  public void setAccessToken(String value) { accessToken = value; }
  public String getRedirectUrl() { return redirectUrl; }
  public void setRedirectUrl(String value) { redirectUrl = value; }
  public String getScope() { return scope; }
  public void setScope(String value) { scope = value; }
  public void setRefreshToken(String value) { refreshToken = value; }
  public void setExpiresIn(String value) { expiresIn = value; }
  public void setIdToken(String value) { idToken = value; }

  // Nothing sets these yet: the connection's OAuth properties (client id, secret, servers, port)
  // are not in this driver's property tables, so they keep their empty defaults.
  public boolean isOfflineAccessRequested() { return false; }
  public int getProvider() { return 0; }
  public boolean isIncludeEmptyRedirectUri() { return false; }
  public String getAuthorizationServerUrl() { return ""; }
  public String getTokenServerUrl() { return ""; }
  public int getWebServerPort() { return 0; }
  public String getAuthorizationCode() { return ""; }
  public int getBrowserResponseTimeout() { return 0; }
  public String getClientSecret() { return ""; }
  public String getClientId() { return ""; }
}
