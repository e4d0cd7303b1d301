package TeltaRen;

/**
 * Base of the table extensions: a table that needs no extra behaviour uses it as it is.
 */
public abstract class TableExtensionBase {}
