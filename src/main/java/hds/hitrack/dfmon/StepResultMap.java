package hds.hitrack.dfmon;

/**
 *
 * Ordinal based table mapping PollResult values to step codes.
 * 
 */
class StepResultMap
{
/**
 * One slot per PollResult constant. Constants not assigned below stay 0.
 */
static final int[] stepCodeMap = new int[PollResult.values().length];
static
	{
	// Each assignment is guarded separately, so a missing PollResult constant leaves only its own
	// slot at 0 instead of failing class initialisation.
	try
		{ stepCodeMap[PollResult.carryOn.ordinal()] = 1; }
	catch (NoSuchFieldError nsfe) {}
	try
		{ stepCodeMap[PollResult.allDone.ordinal()] = 2; }
	catch (NoSuchFieldError nsfe) {}
	try
		{ stepCodeMap[PollResult.error.ordinal()] = 3; }
	catch (NoSuchFieldError nsfe) {}
	}

}
