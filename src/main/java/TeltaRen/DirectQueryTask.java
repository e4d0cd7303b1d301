package TeltaRen;

class DirectQueryTask extends StatementExecutor {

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
        result = load(getProvider(), new QueryRequest(statement, parameters, null, null));
        return getProvider().run(result, statement, settings);
    }

}
