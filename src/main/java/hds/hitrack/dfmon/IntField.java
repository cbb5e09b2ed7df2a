package hds.hitrack.dfmon;

/**
 * IntField is another name for FieldInt, the four byte integer field of a DataStore record.
 */
final class IntField extends FieldInt
{
	IntField(String name)
	{
		super(name);
	}

	IntField(String name, int value)
	{
		super(name, value);
	}

	IntField(String name, int scale, int defaultValue)
	{
		super(name, scale, defaultValue);
	}
}
