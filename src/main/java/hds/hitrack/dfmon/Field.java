package hds.hitrack.dfmon;

/**
 * Field is another name for DataField, the base of the fields of a DataStore record.
 */
abstract class Field extends DataField
{
	Field(String name)
	{
		super(name);
	}
}
