package hds.hitrack.dfmon;

/**
 * Log is the name some classes use for Logger: each call is handed to Logger.
 */
final class Log
{
	private Log()
	{
	}

	static void log(int msgId, String msg)
	{
		Logger.log(msgId, msg);
	}

	static void logException(int msgId, Exception e, String msg)
	{
		Logger.logException(msgId, e, msg);
	}

	static void flush()
	{
		Logger.flush();
	}
}
