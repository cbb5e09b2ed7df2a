package hds.hitrack.dfmon;

/**
 * ChoiceField is another name for FieldEnum, a field holding one of a list of named values.
 */
final class ChoiceField extends FieldEnum
{
	ChoiceField(String tag, String[] values)
	{
		super(tag, values);
	}

	ChoiceField(String tag, String[] values, boolean sizeIsByte)
	{
		super(tag, values, sizeIsByte);
	}

	ChoiceField(String tag, String[] values, int[] report)
	{
		super(tag, values, report);
	}

	ChoiceField(String tag, String[] values, int[] report, boolean sizeIsByte)
	{
		super(tag, values, report, sizeIsByte);
	}
}
