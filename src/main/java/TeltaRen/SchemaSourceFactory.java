package TeltaRen;

class SchemaSourceFactory {

    /**
     * Creates a schema source appropriate for the configuration
     *
     * @param config the driver configuration
     * @return a caching schema source when metadata caching is on, otherwise a direct one
     * @throws java.lang.Exception
     */
    public SchemaSource create(ConnectionContext config) throws Exception{

        SchemaSource source;

        // cachemetadata defaults to false, so the direct source is used unless caching is switched
        // on. The cache receives SchemaCachePrefix as given.
        if (StringUtil.toBoolean(config.getProperty("cachemetadata"), false)){
            String prefix = config.getProperty("SchemaCachePrefix");
            source = new CachedSchemaSource(new MetadataCache(config, prefix), config);
        } 
        else
        {
            source = new DirectSchemaSource(config);
        }

        return source;
    }
    
    
}
