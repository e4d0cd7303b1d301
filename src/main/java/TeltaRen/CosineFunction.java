/*
 * Defines the COS SQL function with a DOUBLE result type: a null argument gives null, otherwise
 * the argument becomes a double (default 0.0) and its cosine is returned.
 */
package TeltaRen;

public class CosineFunction extends SqlFunction
{
    public CosineFunction() 
    {
        super("COS", java.sql.Types.DOUBLE, 1, 1);
    }

    @Override
    public Object evaluate(ExecutionContext context, Object[] args) throws Exception 
    {
        checkArgs(args);
        if (isNull(args[0]))
        {
            return null;
        }
        double value=NumberConverter.toDouble(args[0], 0.0);
        return Math.cos(value);

    }
}
