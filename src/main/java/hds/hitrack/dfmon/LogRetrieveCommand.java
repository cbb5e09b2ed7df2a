package hds.hitrack.dfmon;

/***********************************************/
/*                                             */
/* Retrieve Log Alarm Message command class    */
/*                                             */
/***********************************************/
final class LogRetrieveCommand extends AlarmCommand {
	private static final int TIMEOUT_MS = 90000;
	static final int NO_ERROR = 0;
	static final int ERROR_A = 1;
	static final int ERROR_B = 2;
	static final int ERROR_C = 3;
	static final int ERROR_D = 4;
	static final int ERROR_E = 5;
	/** Resulting Error Code. */
	private int resultCode;
	/**
	 * Check the response for the line reporting that no log entries were found.
	 */
	//CHECKSTYLE.OFF: MultipleStringLiterals
	void reportNoEntries() {
		if (expectText("   /* No matching log entries found. */")) {
			return;
		}
	}
	/***************************/
	/*                         */
	/*    Build Message Text   */
	/*                         */
	/***************************/
	@Override
	byte[] buildRequest() {
		return "RTRV-LOG:::1::AUTO;".getBytes();
	}
	/**
	 * Evaluate the response to the log retrieval and set the result code.
	 */
	@Override
	void handleResponse() {
			// A response with no entries returns before resultCode is touched, leaving its earlier
			// value.
			if (checkResponse()) {
				reportNoEntries();
				return;
			}
			// ERROR_E is the default. A DENY with a reason starting "I" gives ERROR_C, and one
			// equal to "SLEM" gives ERROR_D.
			resultCode = ERROR_E;
			if (code.equals("DENY")) {
				if (statusWord.startsWith("I")) {
					resultCode = ERROR_C;
				} else if (statusWord.equals("SLEM")) {
					resultCode = ERROR_D;
				}
			}
	}
}
