package hds.hitrack.dfmon;

/**
 * AddressField is another name for LongField, the field that holds a DataStore address of a DataStore record.
 */
final class AddressField extends LongField
{
	AddressField(String description)
	{
		super(description);
	}
}
