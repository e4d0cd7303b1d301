/*
 * Joins AbstractDataSource with the DataProvider interface and adds no members of its own.
 */
package TeltaRen;

public class EmailDataSource extends AbstractDataSource implements DataProvider {}
