package TeltaRen;

/** The languages that messages are shown in. */
public class Languages {
  /**
   * The language code used when no other is chosen.
   */
  public static final String DEFAULT = "en";
}
