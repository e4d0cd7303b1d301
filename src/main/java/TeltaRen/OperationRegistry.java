package TeltaRen;

import java.util.Hashtable;

/**
 * Finds the op a script names. Each name maps to a class, created when first called; a name
 * followed by ":" and a protocol maps to the class used for that Protocol.
 */
public class OperationRegistry {
  /**
   * Keys are stored lower-cased, so lookups ignore case.
   */
  private static final Hashtable<String, String> classes = new Hashtable<String, String>();

  static {
    register("emailadoMailMessages", "TeltaRen.MailConnector");
    register("emailadoExecuteOperation", "TeltaRen.MailCommandHandler");
    register("emailadoExecuteOperation:IMAP", "TeltaRen.ImapCommandHandler");
    register("emailadoSysTables", "TeltaRen.MailboxTables");
    register("emailadoMailboxes", "TeltaRen.MailboxListHandler");
    register("emailadoSysTableColumns", "TeltaRen.MessageColumns");
    register("coreClearMetadataCache", "TeltaRen.CacheTableClearer");
    register("coreListIndexes", "TeltaRen.IndexListOperation");
    register("coreInstallLicense", "TeltaRen.LicenseInstaller");
  }

  /**
   * A later call with the same name replaces the class it maps to.
   */
  public static void register(String name, String className) {
    classes.put(name.toLowerCase(), className);
  }

  /** sendMailMessage always goes over SMTP, so it takes the class of no protocol. */
  public static MailOperation find(String name, String protocol, MailRecord input) throws ProcessingException {
    if (StringUtil.matches(input.get("Operation"), "sendMailMessage")) protocol = null;
    // The protocol key is tried first. For example, emailadoExecuteOperation with IMAP gives
    // ImapCommandHandler, and with any other protocol gives MailCommandHandler.
    String className = protocol == null ? null : classes.get((name + ":" + protocol).toLowerCase());
    if (className == null) className = classes.get(name.toLowerCase());
    if (className == null) throw new ProcessingException(name, "Unknown operation " + name + ".");
    try {
      // Every call creates a new instance. setAccessible lets a class without a public constructor
      // still be created.
      java.lang.reflect.Constructor<?> constructor = Class.forName(className).getDeclaredConstructor();
      constructor.setAccessible(true);
      return (MailOperation)constructor.newInstance();
    } catch (Exception e) {
      // Any reflection failure, such as a missing class or constructor, becomes a
      // ProcessingException naming the op.
      throw new ProcessingException(name, "Unable to create the operation " + name + ": " + StringUtil.getMessage(e));
    }
  }
}
