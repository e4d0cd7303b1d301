package TeltaRen;

/** A parsed statement of any kind, as ScriptGenerator takes it; SelectStatement and its kin extend it. */
public abstract class Statement
{
}
