package TeltaRen;

/** Builds the key that instances of one cache share: the parts appended, joined. */
final class KeyBuilder
{
	private final StringBuilder key = new StringBuilder();

	public KeyBuilder append(String part)
	{
		key.append(part).append('\u0001');
		return this;
	}

	public String build()
	{
		return key.toString();
	}
}
