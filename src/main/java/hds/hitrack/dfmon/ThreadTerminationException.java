package hds.hitrack.dfmon;

class ThreadTerminationException extends RuntimeException {
	/**
	 * Create terminator.
	 * @param restoreFlag Set if the interrupt flag needs to be restored.
	 */
	ThreadTerminationException(boolean restoreFlag) {
		super("Thread Termination requested");
		Logger.log(90100, "Creating MonitorThread Terminator");
		// Re-sets the current thread's interrupt status so callers further up still see it.
		if (restoreFlag) {
			// Restore the thread interrupt flag.
			Thread.currentThread().interrupt();
		}
	}
}
