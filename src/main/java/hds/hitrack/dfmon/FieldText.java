package hds.hitrack.dfmon;

/**
 * FieldText is another name for TextField, the text field of a DataStore record.
 */
final class FieldText extends TextField
{
	FieldText(String name, int size)
	{
		super(name, size);
	}
}
