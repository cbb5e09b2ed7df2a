package hds.hitrack.dfmon;

/**
 * FlagChoiceField is another name for BitMaskField, a field showing the names of the bits set.
 */
final class FlagChoiceField extends BitMaskField
{
	FlagChoiceField(String description, byte[] masks, String[] maskNames)
	{
		super(description, masks, maskNames);
	}

	FlagChoiceField(String description, short[] masks, String[] maskNames)
	{
		super(description, masks, maskNames);
	}

	FlagChoiceField(String description, int[] masks, String[] maskNames)
	{
		super(description, masks, maskNames);
	}
}
