package TeltaRen;

public class CosineFunction extends SqlFunction
{
    public CosineFunction() 
    {
        super("COS", 8, 1, 1);
    }

    @Override
    public Object evaluate(ExecutionContext context, Object[] args) throws java.lang.Exception 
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
