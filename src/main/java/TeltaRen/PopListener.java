package TeltaRen;

/** What a PopClient tells its owner: the UIDs it lists, part data, status, and its session log. */
public interface PopListener {
  /** One message of listMessageUids: its index in the mailbox, its UID and its size in bytes. */
  void onMessageUid(int index, String uid, int size);

  /**
   * Called with each piece of part data in buff. hasMore tells whether another piece follows.
   */
  void onPartData(int bytesTotal, long lastModified, int percentDone, byte[] buff, boolean hasMore);

  void onStatus(String desc, String status);

  /** A log line: mode 0 a line the client sent, 1 a line the server sent, 2 a note of the client. */
  void logMessage(int mode, String message);
}
