package hds.hitrack.dfmon;

/**
 * FieldLong is another name for LongField, the long field of a DataStore record.
 */
final class FieldLong extends LongField
{
	FieldLong(String description)
	{
		super(description);
	}
}
