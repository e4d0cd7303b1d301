package TeltaRen;

/**
 * Receives the events of an ImapSession while a call runs: the mailboxes of a LIST or LSUB, and for
 * every fetched message first its parts, then its flags, then the message itself.
 */
public interface ImapListener {

  /** One header of the message whose headers were fetched: the value as sent and decoded. */
  void onHeader(String name, String original, String decoded);

  /** One mailbox of a LIST or LSUB: its name, the hierarchy separator and its attributes. */
  void onFolder(String mailbox, String separator, String flags);

  /**
   * One message of a fetch or search. The addresses, Message-ID and Gmail values of this message are
   * readable from the session during the call. A search without FetchAfterSearch gives only the id.
   */
  void onMessage(String id, String subject, String date, String to, String from, long size);

  /**
   * One leaf part of a multipart message, before its onMessage: the IMAP part id ("1", "2.1"), the
   * base content type in lower case, the decoded file name, the transfer encoding, the width and
   * height (not known over IMAP, ""), the Content-ID and the disposition type ("attachment",
   * "inline"). Missing values are "".
   */
  void onPart(String id, long size, String contentType, String fileName, String encoding, String width,
      String height, String contentId, String disposition);

  /** The tagged status of a command: OK, NO or BAD, the session's error code and the server's text. */
  void onStatus(String status, int code, String text);

  /** The number of messages a search found. */
  void onCount(int items);

  // onCode, onText, onLevel and onProgress are part of the listener; this session sends none of them.
  void onCode(int code, String text);

  /**
   * Implementations must still provide this method, since the interface gives it no default body.
   */
  void onText(String section, String text);

  /**
   * The flags of the message whose onMessage follows, space-separated ("\Seen \Flagged"); states
   * tells for \Answered, \Deleted, \Draft, \Flagged, \Recent and \Seen, in this order, if set.
   */
  void onFlags(String flags, boolean[] states);

  /** A protocol line: mode 0 for a client line, 1 for a server line, 2 for a status line. */
  void onLog(int mode, String text);

  /**
   * ImapSession never calls this, so an empty body is enough for a listener that only serves a
   * session.
   */
  void onLevel(int level);

  /**
   * ImapSession never reports progress, so implementations serving only a session can leave this
   * method empty.
   */
  void onProgress(int code, long count, int total, String text);
}
