package hds.hitrack.dfmon;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PipedReader;
import java.io.PipedWriter;
import java.io.PrintWriter;

/**
 * decodes an exception stack trace into regular log entries
 * a seperates thread pipe is used to dump entries via bufferedreader an submit via logger to stack tracking
 */
class StackTraceRecorder extends Thread {

	private static final int timeoutMs = 7000;

	private PipedWriter pipeWriter;
	private PipedReader pipeReader;
	private PrintWriter printWriter;
	private BufferedReader lineReader;
	private String currentLine;
	private String stackText;

	/**
	 * Logs a stack trace line by line. The reader thread starts before printing, so a full pipe
	 * buffer cannot block the writer.
	 */
	StackTraceRecorder(RuntimeException failure) {
		try {
    		currentLine = null;

            pipeWriter = new PipedWriter();
    		pipeReader = new PipedReader(pipeWriter);
    		printWriter = new PrintWriter(pipeWriter);
    		lineReader = new BufferedReader(pipeReader);

    		stackText = failure.toString();

    		setDaemon(true);
    		start();

    		// Callback fills the pipeWriter...

    		failure.printStackTrace(printWriter);

    		// Closing the writer ends the pipe, so readLine() in run() returns null and the loop
    		// stops.
    		printWriter.close();

    		// Wait a while to allow worker thread to burst to completion

    		synchronized (this) {
    			// Waits at most 60 s for run() to signal completion. A run() that already ended has
    			// signalled before this wait, so it is not waited for.
    			if (isAlive()) wait(60000);}

    	} catch (Exception failure2) {
        	HitDFmon.logError(7902, "FAILED TO RECORD STACK! " + failure2);
    	}
	}


	/**
	 * processing thread waiting for lines to be written to pipe
	 */
	@Override
	public void run() {
		try {
			Logger.log(7303, " *** STACK TRACE *** ");
			while ((currentLine = lineReader.readLine()) != null) {
				Logger.log(7304, currentLine);
			}
			Logger.log(7605, stackText);

        	synchronized (this) {
            	// Wakes the constructor waiting on this object.
            	notify();}

    	} catch (IOException failure) {
        	HitDFmon.logError(7906, "FAILED TO RECORD STACK! " + failure);
    	}
	}

	public static void raiseTestException() {
		// This simply exists in order to validate the exception handling

		String x = null;

		try {
			x.compareTo("NULL!");

		} catch (RuntimeException testFailure) {
			new StackTraceRecorder(testFailure);
		}
	}
}
