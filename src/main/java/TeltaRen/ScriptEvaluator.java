/*
 * Produces script text for a statement by building it with a ScriptBuilder configured with this
 * evaluator's connection settings.
 */
package TeltaRen;

class ScriptEvaluator extends ScriptGenerator {
	private ConnectionSettings settings;
    public ScriptEvaluator(ConnectionSettings settings) {
	    // A null argument falls back to ConnectionSettings.DEFAULT, and in either case the result
	    // of copy() is stored rather than the argument itself.
	    if (settings == null) this.settings = ConnectionSettings.DEFAULT.copy();
	    else this.settings = settings.copy();
    }

    @Override
    public String evaluate(Statement statement) throws Exception {

        // first evaluate the script
        ScriptBuilder eval = ScriptBuilder.create(this);

        eval.setSettings(settings);
        // Only SelectStatement instances are accepted; any other Statement fails this cast with
        // ClassCastException.
        eval.setStatement((SelectStatement)statement);

        return eval.build();
    }

}
