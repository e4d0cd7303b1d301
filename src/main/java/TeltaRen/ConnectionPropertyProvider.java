package TeltaRen;

/**
 * A table of connection properties: one flat array with 19 strings for each property.
 */
interface ConnectionPropertyProvider {
  /**
   * The length is a multiple of 19, so property n starts at index 19*n, e.g. property 2 at 38.
   */
  String[] getProperties();
}
