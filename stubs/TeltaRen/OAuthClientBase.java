/*
 * Keeps OAuth settings in plain fields with no sign-in behind them: the constructor ignores both
 * settings arguments, and reset sets every field back to empty, zero or false and empties the
 * parameter list. A forceRenew left true makes each requestAccessToken call fail until
 * setForceRenew(false) or reset clears it.
 */
package TeltaRen;

import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN for the OAuth sign-in client (browser sign-in, local redirect web server, token server
 * exchange), which cannot be had here. It keeps the settings it is given, but signs in nowhere:
 * requestAccessToken returns the access token it was given and, when there is none or a new one
 * is demanded, fails with code 816 as a client that could not get a token does. Its web server
 * never starts and it has no ID token to read.
 */
public class OAuthClientBase
{
  protected static final byte[] EMPTY_BYTES = new byte[0];

  private final List params = new ArrayList();
  private boolean forceRenew;
  private boolean includeEmptyRedirectUri;
  private boolean usePkce;
  private int pkceChallengeEncoding;
  private String accessToken = "";
  private String authorizationTokenType = "";
  private String jwtXPath = "";
  private String passwordGrantUsername = "";
  private String webServerHost = "";
  private String webServerResponse = "";
  private String webServerFailedResponse = "";
  private int webServerPort;
  private int browserResponseTimeout;
  private int sslProvider;
  private int timeout;
  private boolean reuseWebServer;
  private boolean webServerSslEnabled;
  private boolean transferredRequest;

  public OAuthClientBase(Object loginSettings, Object protoSettings)
  {
  }

  public void reset()
  {
    params.clear();
    forceRenew = false;
    includeEmptyRedirectUri = false;
    usePkce = false;
    pkceChallengeEncoding = 0;
    accessToken = authorizationTokenType = jwtXPath = "";
    passwordGrantUsername = webServerHost = webServerResponse = webServerFailedResponse = "";
    webServerPort = browserResponseTimeout = sslProvider = timeout = 0;
    reuseWebServer = webServerSslEnabled = transferredRequest = false;
  }

  /** Answers a setting the subclass does not know: none here. */
  public String config(ConfigRequest arg)
  {
    return "";
  }

  public String requestAccessToken(boolean forceRefresh)
  {
    if (forceRenew || forceRefresh || accessToken.length() == 0)
      throw new DataException(816, "No OAuth sign-in is available to get an access token.");
    return accessToken;
  }

  public void logMessage(int logLevel, String text, String message) {}
  public void log(int logLevel, String text) {}
  public void trace(String log) {}

  public List getParams() { return params; }
  public void addParam(String name, String value)
  {
    OAuthParam param = new OAuthParam();
    param.setName(name);
    param.setValue(value);
    params.add(param);
  }

  public void setForceRenew(boolean value) { forceRenew = value; }
  public boolean isIncludeEmptyRedirectUri() { return includeEmptyRedirectUri; }
  public void setIncludeEmptyRedirectUri(boolean value) { includeEmptyRedirectUri = value; }
  public boolean isUsePkce() { return usePkce; }
  public void setUsePkce(boolean value) { usePkce = value; }
  public int getPkceChallengeEncoding() { return pkceChallengeEncoding; }
  public void setPkceChallengeEncoding(int value) { pkceChallengeEncoding = value; }
  public void setAccessToken(String value) { accessToken = value; }
  public int getWebServerPort() { return webServerPort; }
  public void setWebServerPort(int value) { webServerPort = value; }
  public int getBrowserResponseTimeout() { return browserResponseTimeout; }
  public void setBrowserResponseTimeout(int value) { browserResponseTimeout = value; }
  public String getAuthorizationTokenType() { return authorizationTokenType; }
  public void setAuthorizationTokenType(String value) { authorizationTokenType = value; }
  public String getJwtXPath() { return jwtXPath; }
  public void setJwtXPath(String value) { jwtXPath = value; }
  public String getPasswordGrantUsername() { return passwordGrantUsername; }
  public void setPasswordGrantUsername(String value) { passwordGrantUsername = value; }
  public boolean isReuseWebServer() { return reuseWebServer; }
  public void setReuseWebServer(boolean value) { reuseWebServer = value; }
  public String getWebServerHost() { return webServerHost; }
  public void setWebServerHost(String value) { webServerHost = value; }
  public String getWebServerResponse() { return webServerResponse; }
  public void setWebServerResponse(String value) { webServerResponse = value; }
  public String getWebServerFailedResponse() { return webServerFailedResponse; }
  public void setWebServerFailedResponse(String value) { webServerFailedResponse = value; }
  public boolean isWebServerSslEnabled() { return webServerSslEnabled; }
  public void setWebServerSslEnabled(boolean value) { webServerSslEnabled = value; }
  public int getSslProvider() { return sslProvider; }
  public void setSslProvider(int value) { sslProvider = value; }
  public boolean getTransferredRequest() { return transferredRequest; }
  public void setTransferredRequest(boolean value) { transferredRequest = value; }
  public int getTimeout() { return timeout; }
  public void setTimeout(int value) { timeout = value; }

  // Settings only a real sign-in would use are dropped.
  public void setScope(String value) {}
  public void setRedirectUrl(String value) {}
  public void setAuthorizationServerUrl(String value) {}
  public void setTokenServerUrl(String value) {}
  public void setAuthorizationCode(String value) {}
  public void setClientId(String value) {}
  public void setClientSecret(String value) {}
  public void setWebServerCertificate(CertStoreSpec value) {}

  // No sign-in happens, so there is no web server, no token lifetime and no ID token to read.
  public boolean isWebServerActive() { return false; }
  public void startWebServer() { throw new DataException(816, "No OAuth sign-in web server is available."); }
  public void stopWebServer() {}
  public long getAccessTokenExpiration() { return 0; }
  public String getRefreshToken() { return ""; }
  public String getExpiresIn() { return ""; }
  public String getIdToken() { return ""; }
  public String getJwtPayload() { return ""; }
  public String getJwtXText() { return ""; }
  public int getJwtXChildCount() { return 0; }
  public String getJwtXChildName(int index) { return ""; }
  public String getJwtXChildXText(int index) { return ""; }
  public String getJwtXElement() { return ""; }
  public String getJwtXParent() { return ""; }
  public String getJwtXSubTree() { return ""; }
}
