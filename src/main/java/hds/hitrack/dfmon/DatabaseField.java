package hds.hitrack.dfmon;

/**
 * DatabaseField is another name for DataField, the base of the fields of a DataStore record.
 */
abstract class DatabaseField extends DataField
{
	DatabaseField(String name)
	{
		super(name);
	}
}
