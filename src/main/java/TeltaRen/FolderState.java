/*
 * Holds a set of text settings, such as owner, host, port, mailbox and selected folder, each in
 * its own TextValue holder, alongside counters, a timeout and connection, security and
 * authentication flags. The constructor creates every holder once and then calls reset. Reset
 * returns each number to zero and each flag to false, and clears every holder without replacing
 * it. Only a few values have read accessors here, and this class declares no setters.
 */
package TeltaRen;

public class FolderState implements Cloneable
{
  private TextValue ownerName;
  private TextValue localName;
  private TextValue domainName;
  private TextValue userName;
  private TextValue passwordText;
  private TextValue hostName;
  private TextValue portText;
  private TextValue protocolName;
  private TextValue pathName;
  private TextValue mailboxName;
  private TextValue tagText;
  private TextValue prefixText;
  private TextValue suffixText;
  private TextValue commentText;
  private TextValue folderText;
  private TextValue labelText;
  private int retryCount;
  private boolean connected;
  private TextValue serverGreeting;
  private TextValue capabilities;
  private boolean secure;
  private long timeoutMillis;
  private int state;
  private TextValue flags;
  private boolean authenticated;
  private TextValue selectedFolder;
  private int count;
  private TextValue searchResults;

  public FolderState()
  {
    this.ownerName = new TextValue();
    this.localName = new TextValue();
    this.domainName = new TextValue();
    this.userName = new TextValue();
    this.passwordText = new TextValue();
    this.hostName = new TextValue();
    this.portText = new TextValue();
    this.protocolName = new TextValue();
    this.pathName = new TextValue();
    this.mailboxName = new TextValue();
    this.tagText = new TextValue();
    this.prefixText = new TextValue();
    this.suffixText = new TextValue();
    this.commentText = new TextValue();
    this.folderText = new TextValue();
    this.labelText = new TextValue();
    this.serverGreeting = new TextValue();
    this.capabilities = new TextValue();
    this.flags = new TextValue();
    this.selectedFolder = new TextValue();
    this.searchResults = new TextValue();
    // reset clears the holders, so it runs only after all of them exist; called earlier, it would
    // meet null fields.
    reset();
  }

  public void reset()
  {
    // Resetting works in place: the same TextValue objects stay attached, and only their contents
    // are cleared.
    this.retryCount = 0;
    this.connected = false;
    this.secure = false;
    this.timeoutMillis = 0L;
    this.state = 0;
    this.authenticated = false;
    this.count = 0;
    this.ownerName.clear();
    this.localName.clear();
    this.domainName.clear();
    this.userName.clear();
    this.passwordText.clear();
    this.hostName.clear();
    this.portText.clear();
    this.protocolName.clear();
    this.pathName.clear();
    this.mailboxName.clear();
    this.tagText.clear();
    this.prefixText.clear();
    this.suffixText.clear();
    this.commentText.clear();
    this.folderText.clear();
    this.labelText.clear();
    this.serverGreeting.clear();
    this.capabilities.clear();
    this.flags.clear();
    this.selectedFolder.clear();
    this.searchResults.clear();
  }

  public String getOwnerName()
  {
    return this.ownerName.get();
  }

  public String getLocalName() {
    return this.localName.get();
  }

  public String getPortText() {
    return this.portText.get();
  }

  public String getFolderText() {
    return this.folderText.get();
  }

  public boolean isConnected() {
    return this.connected;
  }

  public String getServerGreeting() {
    return this.serverGreeting.get();
  }

  public String getCapabilities() {
    return this.capabilities.get();
  }

  public Object clone()
    throws CloneNotSupportedException
  {
    // Object.clone copies fields one to one, so the copy shares the original's TextValue objects.
    // Clearing text through one of them, for example via reset, also empties it in the other. The
    // primitive fields are copied by value.
    return super.clone();
  }
}
