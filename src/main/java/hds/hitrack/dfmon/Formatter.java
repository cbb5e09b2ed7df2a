package hds.hitrack.dfmon;

/**
 * Formatter is another name for DfUtils: its static helpers are reached through this name.
 */
final class Formatter extends DfUtils
{
	private Formatter()
	{
	}
}
