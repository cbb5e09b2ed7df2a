package hds.hitrack.dfmon;

/**
 * ErrorReporter is another name for StackTraceRecorder: it logs the stack trace of a failure.
 */
final class ErrorReporter extends StackTraceRecorder {

	ErrorReporter(RuntimeException failure) {
		super(failure);
	}
}
