/*
 * Fills a table once, when the class is initialized, that maps each listed DiscoveryStep
 * constant's ordinal to a fixed number from 1 to 9 in listing order, so an ordinal with no listed
 * constant reads 0.
 */
package hds.hitrack.dfmon;

/**
 * Assigns a case number to each DiscoveryStep constant, indexed by its ordinal().
 */
class DiscoveryStepOrdinalMap
{

	/**
	 * Sized from the enum's constant count, so every ordinal is a valid index; for example, if
	 * sensor has ordinal 1, ordinalCodes[1] ends as 2.
	 */
	static final int[]	ordinalCodes	= new int[DiscoveryStep.values().length];

	// A constant missing at runtime is skipped and keeps the value 0.
	static
	{
		// Each constant has its own try block, so one missing constant does not stop the ones
		// after it from being mapped.
		try
		{
			ordinalCodes[DiscoveryStep.sensorDiscovery.ordinal()] = 1;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			ordinalCodes[DiscoveryStep.sensor.ordinal()] = 2;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			ordinalCodes[DiscoveryStep.portDiscovery.ordinal()] = 3;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			ordinalCodes[DiscoveryStep.port.ordinal()] = 4;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			ordinalCodes[DiscoveryStep.fruDiscovery.ordinal()] = 5;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			ordinalCodes[DiscoveryStep.fru.ordinal()] = 6;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			ordinalCodes[DiscoveryStep.findFCMib.ordinal()] = 7;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			ordinalCodes[DiscoveryStep.deviceTypeDiscovery.ordinal()] = 8;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			ordinalCodes[DiscoveryStep.system.ordinal()] = 9;
		}
		catch (NoSuchFieldError e)
		{
		}
	}

}
