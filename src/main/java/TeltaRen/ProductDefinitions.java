package TeltaRen;

/**
 * The products whose property definitions the driver carries. The driver has only the generic
 * "jdbc" definitions.
 */
public class ProductDefinitions
{
	/**
	 * The only product name; forProduct accepts it in any case.
	 */
	public static final String[] productNames = { "jdbc" };

	/** A new cursor over the product's property table, or null for an unknown product. */
	public static PropertyDefinitionReader forProduct(String product)
	{
		// Any other name, including null, gives null rather than an error.
		if (!"jdbc".equalsIgnoreCase(product)) return null;
		// Each call gives a new reader starting before the first row, so two cursors never share a
		// position.
		return new PropertyDefinitionReader(JdbcPropertyDefinitions.INSTANCE.getProperties());
	}
}
