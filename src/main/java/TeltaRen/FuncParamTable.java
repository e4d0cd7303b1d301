package TeltaRen;

/** The cache's parameters of the functions, laid out as those of the procedures. */
final class FuncParamTable extends SpParamTable
{
	FuncParamTable(TableName name)
	{
		// Laid out as the procedure parameter table; only the name differs.
		super(name);
	}
}
