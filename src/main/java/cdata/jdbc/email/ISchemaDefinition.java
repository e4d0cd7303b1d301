package cdata.jdbc.email;

import java.util.List;

/**
 * Interface for defining custom schemas
 */
public interface ISchemaDefinition {

	/**
	 * Names returned here are the ones expected by getSchema.
	 */
	public List<String> listSchemas();
	public String getSchema(String schemaName) throws Exception;

}
