/*
 * Gives TableExtensionBase a concrete type without changing its behavior.
 */
package TeltaRen;

public class DefaultTableExtension extends TableExtensionBase {}
