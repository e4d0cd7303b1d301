package TeltaRen;

/**
 * Stand-in for the licence server that SYS_ACTIVATELICENSE and SYS_INSTALLTRIALLICENSE
 * (op coreInstallLicense) would ask. It always refuses.
 */
class LicenseInstaller implements MailOperation {
  @Override
  public String getName() {
    return "coreInstallLicense";
  }

  @Override
  public void execute(MailRecord context) throws ProcessingException {
    throw new ProcessingException("coreInstallLicense", "The licence server cannot be reached; no licence was installed.");
  }
}
