package TeltaRen;

/**
 * Where a certificate is found: the store's type, its bytes, its password and the subject.
 */
public class CertStoreSpec
{
  private final int storeType;
  private final byte[] store;
  private final String password;
  private final String subject;

  /**
   * All four values are kept as given; the store array is not copied.
   */
  public CertStoreSpec(int storeType, byte[] store, String password, String subject)
  {
    this.storeType = storeType;
    this.store = store;
    this.password = password;
    this.subject = subject;
  }
}
