package hds.hitrack.dfmon;

/**
 * DateUtil is another name for DfUtils: its static helpers are reached through this name.
 */
final class DateUtil extends DfUtils
{
	private DateUtil()
	{
	}
}
