package TeltaRen;

/** Pieces of rsb:info text that several ops describe alike. */
public class InfoTemplates {

  /**
   * The inputs an op of the protocol ("smtp", "imap", "pop") reads from the connection besides its
   * own: the server it falls back to, the login and its mechanism, the OAuth token and the session
   * record file.
   */
  public static String connectionInputs(String protocol) {
    // Upper case is used only in the descriptions. The lower-case protocol forms the server input
    // name.
    String name = protocol.toUpperCase();
    // For "smtp" the first description reads "The SMTP server, used when no smtpserver is given."
    return "<input name=server desc='The " + name + " server, used when no " + protocol + "server is given.' source=server/>"
        + "<input name=email desc='The email address to log in with, before user.' />"
        + "<input name=authmechanism desc='The authentication mechanism to use with the " + name + " server.' values='UserPassword,CRAMMD5,NTLM,SASLPlain,Kerberos,XOAUTH2' default='UserPassword'/>"
        + "<input name=OAuthAccessToken desc='The OAuth access token; when set, XOAUTH2 is used.' source=oauthaccesstoken/>"
        + "<input name=recordtofile desc='A file the " + name + " session is recorded to.' />";
  }
}
