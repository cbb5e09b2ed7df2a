package hds.hitrack.dfmon;

/**
 * Util is another name for DfUtils: its static helpers are reached through this name.
 */
final class Util extends DfUtils
{
	private Util()
	{
	}

	/** Other name for xmlElement. */
	static String formatXml(String tag, String value)
	{
		return xmlElement(tag, value);
	}
}
