package TeltaRen;

public abstract interface FlagsCallback extends EngineListener
{
  public abstract void applyFlags(int index, int count, boolean[] flags);
}
