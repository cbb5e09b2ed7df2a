/*
 * Maps each TriState constant's ordinal to a case number from 1 to 3 for switch dispatch; each
 * assignment is skipped if that constant is absent at run time.
 */
package hds.hitrack.dfmon;

class EnumSwitchMap
{
  /**
   * Sized by the enum's constant count, so any ordinal without an assignment stays 0.
   */
  static final int[] ordinalMap = new int[TriState.values().length];

  static
  {
    try
    {
			ordinalMap[TriState.notSet.ordinal()] = 1;
		}
		catch (NoSuchFieldError notSetMissing)
		{
		}

		try
		{
      ordinalMap[TriState.setTrue.ordinal()] = 2;
    } catch (NoSuchFieldError setTrueMissing) {
    }
    try {
      ordinalMap[TriState.setFalse.ordinal()] = 3;
    } catch (NoSuchFieldError setFalseMissing) {
    }
  }
}
