package TeltaRen;

class DirectQueryTask extends QueryTask {

    @Override
    protected void prepare() throws Exception {
        // any preparations done here
    }

    @Override
    protected CacheResult transform(CacheResult data) throws Exception {
		// any transformations of the results can be done here
		return data;
    }

    @Override
    public CacheResult execute() throws Exception {
        // The result is loaded first so that run receives rows for this statement and its
        // settings.
        result = load(getProvider(), new QueryContext(queryText, parameters, null, null));
        return getProvider().run(result, statement, settings);
    }

}
