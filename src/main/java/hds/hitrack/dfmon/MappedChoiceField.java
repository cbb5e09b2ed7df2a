package hds.hitrack.dfmon;

/**
 * MappedChoiceField is another name for MappedEnumField, a choice field whose stored codes map to
 * the labels.
 */
final class MappedChoiceField extends MappedEnumField
{
	MappedChoiceField(String label, String[] labels, int[] values)
	{
		super(label, labels, values);
	}

	MappedChoiceField(String label, String[] labels, int[] statusCodes, int[] values)
	{
		super(label, labels, statusCodes, values);
	}
}
