/*
 * Keeps OAuth settings in an OAuthClientConfig and drives the inherited OAuth client from them.
 * configure and reset clear earlier state and store new settings. refreshAccessToken copies every
 * stored setting onto the base client, requests a token, caches it with a "Bearer " prefix, and
 * writes the refresh token, expiry and ID token back into the config. config reads and writes
 * named properties, and anything it does not recognize goes to the base class. Log output goes to
 * the owner only when the owner is a Logger, with an "[OAuth]" prefix.
 */
package TeltaRen;

public class OAuthSettings extends OAuthClientBase
{
  private Logger logger;
  private OAuthClientConfig oauthClient;
  private boolean autoRefresh = true;
  private String accessToken;
  /**
   * Passed to requestAccessToken by refreshAccessToken; reset sets it back to false.
   */
  private boolean forceRefresh = false;
  /**
   * These four certificate fields are combined into a web-server certificate only when the subject
   * is set, so the subject has to be set after the other three.
   */
  private int certStoreType = 0;
  private byte[] certStore = EMPTY_BYTES;
  private String certStorePassword = "";
  private String certSubject = "";

  public OAuthSettings(Object loginSettings, Object protoSettings, Object owner) {
    super(loginSettings, protoSettings);
    // Any other owner leaves logger null, and all logging is then dropped.
    if ((owner instanceof Logger))
      logger = ((Logger)owner);
    accessToken = "";
    oauthClient = new OAuthClientConfig(this);
    autoRefresh = true;
  }

  public void configure(String accessToken, String redirectUrl, String scope) {
    // Resetting first clears tokens from any earlier session and restores the PKCE defaults before
    // the three new values are stored.
    reset();
    oauthClient.setAccessToken(accessToken);
    oauthClient.setRedirectUrl(redirectUrl);
    oauthClient.setScope(scope);
  }

  public boolean hasAccessToken() {
    // Checks the token in the config, not the cached accessToken field, which holds the
    // Bearer-prefixed result of the last refresh.
    return !StringUtil.isNullOrEmpty(oauthClient.getAccessToken());
  }

  public boolean isAutoRefresh() {
    return autoRefresh;
  }

  public String getAccessToken() {
    return accessToken;
  }

  public OAuthClientConfig getOAuthClient() {
    return oauthClient;
  }

  @Override
  public void reset()
  {
    oauthClient.reset();
    autoRefresh = true;
    forceRefresh = false;
    accessToken = "";
    super.reset();
    // PKCE is set after super.reset(), so these values are the ones left in place after every
    // reset.
    setUsePkce(true);
    setPkceChallengeEncoding(2);
  }

  public void refreshAccessToken(boolean forceRenew) {
    if (oauthClient.isOfflineAccessRequested())
    {
      // each provider asks for a refresh token in its own way
      int accessTypeIdx = oauthClient.getProvider();
      // Provider indexes 0 to 2 each ask for offline access differently; any other index adds
      // nothing.
      switch (accessTypeIdx)
      {
      case 0:
        addParam("token_access_type", "offline");
        break;
      case 1:
        addParam("access_type", "offline");
        break;
      case 2:
        String scope = oauthClient.getScope();
        // The check keeps repeated refreshes from adding offline_access to the scope more than
        // once.
        if (!scope.contains("offline_access")) {
          scope = "offline_access " + scope;
          oauthClient.setScope(scope);
        }break;
      }
    }

    // The base client reads only its own fields, so each config value must be copied here before
    // the token request.
    setForceRenew(forceRenew);
    setIncludeEmptyRedirectUri(oauthClient.isIncludeEmptyRedirectUri());
    setScope(oauthClient.getScope());
    setAccessToken(oauthClient.getAccessToken());
    setRedirectUrl(oauthClient.getRedirectUrl());
    setAuthorizationServerUrl(oauthClient.getAuthorizationServerUrl());
    setTokenServerUrl(oauthClient.getTokenServerUrl());
    setWebServerPort(oauthClient.getWebServerPort());
    setAuthorizationCode(oauthClient.getAuthorizationCode());
    setBrowserResponseTimeout(oauthClient.getBrowserResponseTimeout());
    setClientSecret(oauthClient.getClientSecret());
    setClientId(oauthClient.getClientId());
    try
    {
      accessToken = requestAccessToken(forceRefresh);
    }
    catch (DataException ex) {
      // When renewal was not forced, an error with code 816 is rethrown as code 701 with a "not
      // set or expired" message; every other failure is rethrown unchanged.
      if ((!forceRenew) && (ex.getCode() == 816))
        throw new DataException(701, "Access token is not set or expired.");
      throw ex;
    }
    // For example, "abc" becomes "Bearer abc", while a token that already has the prefix is left
    // as it is.
    if (!accessToken.startsWith("Bearer "))
      accessToken = "Bearer " + accessToken;
    // The outcome of the request is stored back into the config, so later calls to
    // refreshAccessToken send these values again.
    oauthClient.setRefreshToken(getRefreshToken());
    oauthClient.setExpiresIn(getExpiresIn());
    oauthClient.setIdToken(getIdToken());
  }

  public boolean isOAuthProperty(ConfigRequest prop) {
    // Lists the property names that config answers itself before falling back to the base class.
    if ((prop.is("OAuthAccessTokenExpiration")) || (prop.is("OAuthAuthorizationTokenType")) || (prop.is("OAuthAutomaticRefresh")) || (prop.is("OAuthBrowserResponseTimeout")) || (prop.is("OAuthIncludeEmptyRedirectURI")) || (prop.is("OAuthJWTPayload")) || (prop.is("OAuthJWTXPath")) || (prop.is("OAuthJWTXText")) || (prop.is("OAuthJWTXChildCount")) || (prop.is("OAuthJWTXChildName")) || (prop.is("OAuthJWTXChildXText")) || (prop.is("OAuthJWTXElement")) || (prop.is("OAuthJWTXParent")) || (prop.is("OAuthJWTXSubTree")) || (prop.is("OAuthParamCount")) || (prop.is("OAuthParamName")) || (prop.is("OAuthParamValue")) || (prop.is("OAuthPasswordGrantUsername")) || (prop.is("OAuthPKCEChallengeEncoding")) || (prop.is("OAuthReUseWebServer")) || (prop.is("OAuthUsePKCE")) || (prop.is("OAuthWebServerFailedResponse")) || (prop.is("OAuthWebServerHost")) || (prop.is("OAuthWebServerPort")) || (prop.is("OAuthWebServerResponse")) || (prop.is("OAuthWebServerCertStore")) || (prop.is("OAuthWebServerCertStorePassword")) || (prop.is("OAuthWebServerCertStoreType")) || (prop.is("OAuthWebServerCertSubject")) || (prop.is("OAuthWebServerSSLEnabled")) || (prop.is("OAuthWebServerActive")) || (prop.is("OAuthSSLProvider")) || (prop.is("OAuthTransferredRequest")) || (prop.is("OAuthTimeout"))) {
      return true;
    }
    return false;
  }

  @Override
  public String config(ConfigRequest arg)
  {
    if ((arg.is("OAuthAccessTokenExpiration")) && 
      (arg.isGet())) return getAccessTokenExpiration() + "";

    if (arg.is("OAuthAuthorizationTokenType")) {
      if (arg.isGet()) return getAuthorizationTokenType();
      setAuthorizationTokenType(arg.getValue());
      return "";
    }
    if (arg.is("OAuthAutomaticRefresh")) {
      if (arg.isGet()) return this.autoRefresh ? "True" : "False";
      autoRefresh = arg.getBoolValue();
      return "";
    }
    if (arg.is("OAuthBrowserResponseTimeout")) {
      if (arg.isGet()) return getBrowserResponseTimeout() + "";
      setBrowserResponseTimeout(arg.getIntValue());
      return "";
    }
    if (arg.is("OAuthIncludeEmptyRedirectURI")) {
      if (arg.isGet()) return isIncludeEmptyRedirectUri() ? "True" : "False";
      setIncludeEmptyRedirectUri(arg.getBoolValue());
      return "";
    }
    if (arg.is("OAuthJWTPayload")) {
      if (arg.isGet()) return getJwtPayload();
      return "";
    }
    if (arg.is("OAuthJWTXPath")) {
      if (arg.isGet()) return getJwtXPath();
      setJwtXPath(arg.getValue());
      return "";
    }
    if (arg.is("OAuthJWTXText")) {
      if (arg.isGet()) return getJwtXText();
      return "";
    }
    if (arg.is("OAuthJWTXChildCount")) {
      if (arg.isGet()) return getJwtXChildCount() + "";
      return "";
    }
    if (arg.is("OAuthJWTXChildName")) {
      if (arg.isGet()) {
        int idx = arg.getIndex();
        // An index outside the child range returns "", as does a set.
        if ((idx >= 0) && (idx < getJwtXChildCount())) return getJwtXChildName(idx);
      }
      return "";
    }
    if (arg.is("OAuthJWTXChildXText")) {
      if (arg.isGet()) {
        int idx = arg.getIndex();
        if ((idx >= 0) && (idx < getJwtXChildCount())) return getJwtXChildXText(idx);
      }
      return "";
    }
    if (arg.is("OAuthJWTXElement")) {
      if (arg.isGet()) return getJwtXElement();
      return "";
    }
    if (arg.is("OAuthJWTXParent")) {
      if (arg.isGet()) return getJwtXParent();
      return "";
    }
    if (arg.is("OAuthJWTXSubTree")) {
      if (arg.isGet()) return getJwtXSubTree();
      return "";
    }
    if (arg.is("OAuthParamCount")) {
      if (arg.isGet()) return getParams().size() + "";
      int newCount = arg.getIntValue();
      // Grows the list with empty parameters or trims it from the end. For example, with 3
      // parameters a count of 1 removes two and 0 clears them all, while a negative count changes
      // nothing.
      for (; (newCount > 0) && (getParams().size() < newCount); )
        getParams().add(new OAuthParam());
      while ((newCount >= 0) && (getParams().size() > newCount))
        getParams().remove(getParams().size() - 1);
      return "";
    }
    if (arg.is("OAuthParamName")) {
      int idx = arg.getIndex();
      // An index outside the list returns "" for a get and ignores a set.
      if ((idx < 0) || (idx >= getParams().size())) return "";
      if (arg.isGet()) return ((OAuthParam)getParams().get(idx)).getName();
      ((OAuthParam)getParams().get(idx)).setName(arg.getValue());
      return "";
    }
    if (arg.is("OAuthParamValue")) {
      int idx = arg.getIndex();
      if ((idx < 0) || (idx >= getParams().size())) return "";
      if (arg.isGet()) return ((OAuthParam)getParams().get(idx)).getValue();
      ((OAuthParam)getParams().get(idx)).setValue(arg.getValue());
      return "";
    }
    if (arg.is("OAuthPasswordGrantUsername")) {
      if (arg.isGet()) return getPasswordGrantUsername();
      setPasswordGrantUsername(arg.getValue());
      return "";
    }
    if (arg.is("OAuthPKCEChallengeEncoding")) {
      if (arg.isGet()) return getPkceChallengeEncoding() + "";
      setPkceChallengeEncoding(arg.getIntValue());
      return "";
    }
    if (arg.is("OAuthReUseWebServer")) {
      if (arg.isGet()) return isReuseWebServer() ? "True" : "False";
      setReuseWebServer(arg.getBoolValue());
      return "";
    }
    if (arg.is("OAuthUsePKCE")) {
      if (arg.isGet()) return isUsePkce() ? "True" : "False";
      setUsePkce(arg.getBoolValue());
      return "";
    }
    if (arg.is("OAuthWebServerFailedResponse")) {
      if (arg.isGet()) return getWebServerFailedResponse();
      setWebServerFailedResponse(arg.getValue());
      return "";
    }
    if (arg.is("OAuthWebServerHost")) {
      if (arg.isGet()) return getWebServerHost();
      setWebServerHost(arg.getValue());
      return "";
    }
    if (arg.is("OAuthWebServerPort")) {
      if (arg.isGet()) return getWebServerPort() + "";
      setWebServerPort(arg.getIntValue());
      return "";
    }
    if (arg.is("OAuthWebServerResponse")) {
      if (arg.isGet()) return getWebServerResponse();
      setWebServerResponse(arg.getValue());
      return "";
    }
    if (arg.is("OAuthWebServerCertStore")) {
      // The byte store travels as encoded text in both directions.
      if (arg.isGet()) return StringUtil.encode(certStore);
      certStore = StringUtil.decode(arg.getValue());
      return "";
    }
    if (arg.is("OAuthWebServerCertStorePassword")) {
      if (arg.isGet()) return this.certStorePassword;
      certStorePassword = arg.getValue();
      return "";
    }
    if (arg.is("OAuthWebServerCertStoreType")) {
      if (arg.isGet()) return this.certStoreType + "";
      certStoreType = arg.getIntValue();
      return "";
    }
    if (arg.is("OAuthWebServerCertSubject")) {
      if (arg.isGet()) return this.certSubject;
      certSubject = arg.getValue();
      // The certificate is built from whatever type, store and password are current at this
      // moment.
      setWebServerCertificate(new CertStoreSpec(certStoreType, certStore, certStorePassword, certSubject));

      return "";
    }
    if (arg.is("OAuthWebServerSSLEnabled")) {
      if (arg.isGet()) return isWebServerSslEnabled() ? "True" : "False";
      setWebServerSslEnabled(arg.getBoolValue());
      return "";
    }
    if (arg.is("OAuthWebServerActive")) {
      if (arg.isGet()) return isWebServerActive() ? "True" : "False";
      boolean newVal = arg.getBoolValue();
      // Setting this property starts or stops the web server instead of storing a flag.
      if (newVal) startWebServer(); else stopWebServer();
      return "";
    }
    if (arg.is("OAuthSSLProvider")) {
      if (arg.isGet()) return getSslProvider() + "";
      setSslProvider(arg.getIntValue());
      return "";
    }
    if (arg.is("OAuthTransferredRequest")) {
      if (arg.isGet()) return getTransferredRequest() + "";
      // Only a value matching "On" enables this; any other text disables it.
      setTransferredRequest(StringUtil.matches(arg.getValue(), "On"));
      return "";
    }
    if (arg.is("OAuthTimeout")) {
      if (arg.isGet()) return getTimeout() + "";
      setTimeout(arg.getIntValue());
      return "";
    }

    return super.config(arg);
  }

  @Override
  public void logMessage(int logLevel, String text, String message)
  {
    // When there is no Logger owner, all three logging methods drop their output.
    if (logger != null)
      logger.logMessage(logLevel, "[OAuth] " + text, message);
  }

  @Override
  public void log(int logLevel, String text)
  {
    if (logger != null)
      logger.log(logLevel, "[OAuth] " + text);
  }

  @Override
  public void trace(String log) {
    if (logger != null)
      logger.trace("[OAuth] " + log);
  }
}
