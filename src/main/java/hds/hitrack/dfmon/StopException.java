package hds.hitrack.dfmon;

/**
 * StopException is another name for ThreadTerminationException: a thread is asked to end.
 */
final class StopException extends ThreadTerminationException {
	StopException(boolean restoreFlag) {
		super(restoreFlag);
	}
}
