/*
 * Serves the sys_foreignkeys system table. defineColumns fixes fourteen standard columns, and
 * getRows asks the connection for foreign keys and turns each key into a row. The ForeignKeyType
 * filter picks the direction and which column filters feed the lookup. Catalog and schema LIKE
 * patterns are then applied to each key. Provider metadata columns are merged after the standard
 * ones, so positions 0-13 stay fixed.
 */
package TeltaRen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

class ForeignKeysTable extends SystemTable
{
  public ForeignKeysTable()
    throws Exception
  {
      super("sys_foreignkeys");
  }
    @Override
    public void defineColumns()
    throws Exception
  {
      // These positions are the row indexes that getRows writes, so reordering or inserting a
      // column means changing both places.
      columns = new ColumnInfo[14];        
      columns[0] = defineColumn(0, "CatalogName", 255);
      columns[1] = defineColumn(1, "SchemaName", 255);
      columns[2] = defineColumn(2, "TableName", 512);
      columns[3] = defineColumn(3, "ColumnName", 512);
      columns[4] = defineColumn(4, "PrimaryKeyName", 255);
      columns[5] = defineColumn(5, "ForeignKeyName", 255);
      columns[6] = defineColumn(6, "ReferencedCatalogName", 512);
      columns[7] = defineColumn(7, "ReferencedSchemaName", 512);
      columns[8] = defineColumn(8, "ReferencedTableName", 512);
      columns[9] = defineColumn(9, "ReferencedColumnName", 512);
      columns[10] = defineColumn(10, "ForeignKeyType", 20);
      columns[11] = defineDefaultColumn(11, "KeySeq");
      columns[12] = defineDefaultColumn(12, "UpdateRule");
      columns[13] = defineDefaultColumn(13, "DeleteRule");

      super.defineColumns();
  }
  @Override
  public List<MailRecord> getRows(ConnectionContext databaseCx, TableRef table, ExecutionContext queryContext)
    throws Exception
  {
    
    String foreignKeyAttribute = getAttributeText(table, "ForeignKeyType", queryContext);
    StringBuilder sbForeignKeyAttribute = new StringBuilder();
    // The attribute text is normalized before matching. Only a value that matches
    // FOREIGNKEY_TYPE_EXPORT selects exported keys; any other value lists imported keys.
    StringUtil.appendNormalized(foreignKeyAttribute, sbForeignKeyAttribute);
    
    // direction 2 lists exported keys, 1 lists imported keys
    int direction; SystemTable.Filter catalog_attrib; SystemTable.Filter schema_attrib; SystemTable.Filter table_attrib;
    if (StringUtil.matches("FOREIGNKEY_TYPE_EXPORT", sbForeignKeyAttribute.toString())) {
      direction = 2;

      // For exported keys the filters come from the Referenced* columns, because the table being
      // asked about is the one that other tables point to.
      catalog_attrib = getFilter(table, "ReferencedCatalogName", queryContext);
      schema_attrib = getFilter(table, "ReferencedSchemaName", queryContext);
      table_attrib = getFilter(table, "ReferencedTableName", queryContext);
    }
    else {
      direction = 1;

      catalog_attrib = getFilter(table, "CatalogName", queryContext);
      schema_attrib = getFilter(table, "SchemaName", queryContext);
      table_attrib = getFilter(table, "TableName", queryContext);
    }
    
    ForeignKeyInfo[] ifks = null;
    // A failure is swallowed unless shouldRethrow says otherwise. ifks then stays null and the
    // table comes back empty.
    try {
      ifks = databaseCx.getForeignKeys(catalog_attrib.value, schema_attrib.value, table_attrib.value, direction, true);
    }
    catch (Exception ex) {
      if (shouldRethrow(databaseCx, ex)) {
        throw ex;
      }
    }
    if (ifks == null)
    {
      return new ArrayList();
    }List<MailRecord> foreignKeys = new ArrayList();
    
    ColumnInfo[] metaDataCols = getMetadataColumns(databaseCx);
    ColumnInfo[] infos = mergeColumns(columns, metaDataCols);
    HashMap colMap = buildColumnMap(infos);
    
    for (int i = 0; i < ifks.length; i++) {
      ForeignKeyInfo ifk = ifks[i];
      
      String catalog;
      // Only the filter value is passed to getForeignKeys. A LIKE pattern is checked here on the
      // catalog of the chosen side, and a key with a null catalog is kept rather than skipped.
      if (catalog_attrib.pattern != null) {
        catalog = direction == 2 ? ifk.getReferencedCatalog() : ifk.getCatalog();
        if ((catalog != null) && (!ComparisonCondition.like(catalog, catalog_attrib.pattern)))
        {
          continue;
        }
      }
      String schema; if (schema_attrib.pattern != null) {
        schema = direction == 2 ? ifk.getReferencedSchema() : ifk.getSchema();
        if ((schema != null) && (!ComparisonCondition.like(schema, schema_attrib.pattern)))
        {
          continue;
        }
      }
      

      // setSize fills the Vector with nulls up to infos.length so that set can write any index.
      // Metadata columns past 13 stay null until addMetadataValues fills them.
      Vector row = new Vector(infos.length);
      row.setSize(infos.length);
      
      row.set(0, ifk.getCatalog());
      row.set(1, ifk.getSchema());
      row.set(2, ifk.getTable());
      row.set(3, ifk.getColumn());
      row.set(4, ifk.getPrimaryKeyName());
      row.set(5, ifk.getForeignKeyName());
      String refOwner = ifk.getReferencedCatalog();
      // A missing referenced catalog or schema falls back to the connection's current one.
      row.set(6, refOwner != null ? refOwner : databaseCx.getCatalog());
      refOwner = ifk.getReferencedSchema();
      row.set(7, refOwner != null ? refOwner : databaseCx.getSchema());
      row.set(8, ifk.getReferencedTable());
      row.set(9, ifk.getReferencedColumn());
      row.set(10, direction == 2 ? "FOREIGNKEY_TYPE_EXPORT" : "FOREIGNKEY_TYPE_IMPORT");
      row.set(11, ifk.getKeySeq() + ""); 
      
      String update_rule = ifk.getProperty("UpdateRule");
      // A rule that is absent from the key's properties is reported as the string "3".
      row.set(12, update_rule != null ? update_rule : "3");
      String delete_rule = ifk.getProperty("DeleteRule");
      row.set(13, delete_rule != null ? delete_rule : "3");
      
      addMetadataValues(metaDataCols, row, ifk);
      
      foreignKeys.add(newRow(colMap, row));
    }
    
    return foreignKeys;
  }
}
