package TeltaRen;

class ScriptEvaluator extends ScriptGenerator {
	private ConnectionSettings connection;
    public ScriptEvaluator(ConnectionSettings connection) {
	    // Always works on a copy, so later changes to the caller's settings do not reach this
	    // evaluator. A null argument falls back to DEFAULT.
	    if (connection == null) this.connection = ConnectionSettings.DEFAULT.copy();
	    else this.connection = connection.copy();
    }

    @Override
    public String evaluate(Statement statement) throws Exception {

        // first evaluate the script
        ScriptBuilder eval = ScriptBuilder.create(this);

        eval.setSettings(connection);
        // Only SelectStatement is accepted. Any other Statement throws ClassCastException.
        eval.setStatement((SelectStatement)statement);

        return eval.build();
    }

}
