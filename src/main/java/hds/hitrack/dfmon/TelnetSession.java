package hds.hitrack.dfmon;

import teltetix.TelteTixException;
import teltetix.Telnet;
import teltetix.TelnetCommandEvent;
import teltetix.TelnetConnectedEvent;
import teltetix.TelnetConnectionStatusEvent;
import teltetix.TelnetDataInEvent;
import teltetix.TelnetDisconnectedEvent;
import teltetix.TelnetDoDoEvent;
import teltetix.TelnetDontEvent;
import teltetix.TelnetErrorEvent;
import teltetix.TelnetEventListener;
import teltetix.TelnetReadyToSendEvent;
import teltetix.TelnetSubOptionEvent;
import teltetix.TelnetWillEvent;
import teltetix.TelnetWontEvent;

import java.util.Date;
import java.util.TooManyListenersException;

/**
 * Telnet session.
 * 	- send command
 *  - on <prompt> -send next
 *
 */
final class TelnetSession implements TelnetEventListener {

	private static final int TIMEOUT_MS = 60000;
	
	/** Wait time in miliseconds. */
	private static final long WAIT_MS = 5000;
	
	/** Newline character to send. */
	private static final byte[] NEWLINE = new byte[] { 10 };
	
	private Telnet telnet;
	private byte[] pattern;
	private byte[] buffer;
	private byte[] scratch;
	private int bufferLength;
  private boolean invertMatch;
  private boolean ready;
  private boolean connected;
	
	/**
	 * Connects, then waits up to WAIT_MS for connected() to report; connected stays false on any
	 * failure.
	 */
	TelnetSession (final String target) {
		 connected = false;
  	 invertMatch = false;
  	 buffer = new byte[4000];
  	 
		 telnet = new Telnet ();
		 telnet.setRuntimeLicense (ConfigManager.buildKey(0));
		 setPattern ("> ");
		 
		 try {
			 telnet.addTelnetEventListener (this);
			 ready = false;
			 telnet.connect (target);
			 
			 // Wait for connected() to signal.
			 // buffer is also the monitor that connected() and dataIn() notify.
			 synchronized (buffer) {
				 buffer.wait (WAIT_MS);
			 }

			 // ready is true only if connected() saw status code 0 within the wait.
			 if (ready) {
				 telnet.setAcceptData (true);  // Enable DataIn events.
				 telnet.setDontOption (2);
				 telnet.doEvents();
				 // sendAndWait and waitFor return false at once unless this is set.
				 connected = true;
			 } else {
				Logger.log(60601, "FAILED TO CONNECT");
			 }
		 } catch (TooManyListenersException  tml) {
				Logger.log(60602, "Telnet: Too Many Listeners ! - " + tml);
		 } catch (TelteTixException ipw) {
				Logger.log(60603, "TELNET CONNECT FAILURE - TARGET " + target + " - " + ipw);
		 } catch (InterruptedException ie) {
			 Logger.log(60604, "INTERRUPTED WHILE CONNECTING !");
		 }
	}

	/**
	 * Send telnet command and wait for target pattern.
	 *
	 * @param command COmmand text.
	 * @param target Pattern text.
	 * @param timeOut Time limit in seconds; negative keeps waiting on silence.
	 * @return Boolean true on success.
	 */
	boolean sendAndWait (final String command, final String target, long timeOut) {
		
		if (!connected) return false;
		invertMatch = false;
		// A negative time limit is used as positive and keeps waiting through silent 5-second
		// intervals until the pattern or the deadline.
		if (timeOut < 0) {
			timeOut = -timeOut;
			invertMatch = true;
		}
		
		// Clearing the buffer before sending means only text received after this command is
		// matched.
		ready = false;
		bufferLength = 0;
		setPattern (target);
		
		try {
			if (ConfigManager.isFlagSet(64)) Logger.log(60409, "-> " + command);
			telnet.send (command.getBytes());	
			// Each command ends with a single line-feed byte (10).
			telnet.send (NEWLINE);
			return waitForPattern (timeOut);
		} catch (TelteTixException ipw) {
			Logger.log(60605, "FAILED TO SEND: " + command + " - " + ipw);
			return false;
		}
	}

	/**
	 * Send telnet command and wait up to 5 seconds for target pattern.
	 *
	 * @param command COmmand text.
	 * @param target Pattern text.
	 * @return Boolean true on success.
	 */
	 boolean sendAndWait (final String command, final String target) {
		 return sendAndWait (command, target, 5);
	 }
	 
	/**
	 * Return current received buffer content as a byte array.
	 *
	 * @return New byte array with received bufer content.
	 */
	 byte[] getReceived() {

		 byte[] out = new byte[bufferLength];
		 for (int b = 0;  b < bufferLength;  b++)
			 out[b] = buffer[b];
		 return out;
	 }
	
 /**
	* Disconnect telnet session to switch.
	* @return True on successful disconnect.
	*/
 boolean disconnect () {

		try {
			telnet.disconnect();
		} catch (TelteTixException ipw) {
			Logger.log(60606, "ERROR IN DISCONNECT! - " + ipw);
		}
		return true;
 }

 
 /**
 	* Wait until the received buffer ends with the pattern, or time out.
 	* 'pattern' is assigned before calling.
 	*/
 private boolean waitForPattern (long timeOutSeconds) {
	 
	 /* Parses backward from the end of the receive buffer for the pattern.
	  * On a mismatch the pattern match restarts one position further back.
	  */
	 try {
		 int attempt = 0;
		 // Deadline in milliseconds, e.g. 5 seconds gives now + 5000.
		 final long colTime = (new Date()).getTime () + (timeOutSeconds * 1000);
		 while (true) {
			 
			 synchronized (buffer) {
				 // Wakes on each dataIn notify, or after WAIT_MS with no data.
				 buffer.wait (WAIT_MS);
			 // dataIn sets ready and this loop never clears it, so this only fails when no data
			 // has arrived since ready was last cleared.
			 if (!ready && !invertMatch) {
				 Logger.log(60627, "TimedOut");
				 return false;
			 }

			 int pPos = -1;
			 int pSource = bufferLength - 1;
			 int rxPos = pattern.length - 1;
			 
			 while ((pSource >= 0)  &&  ( rxPos >= 0)) {
				 if (buffer [pSource] == pattern [rxPos]) {
					 pSource--;
					 rxPos--;
				 } else {
					 // A second mismatch at the position that caused the previous restart ends the
					 // scan for this wakeup.
					 if (pSource == pPos) break;
					 pPos = pSource;
					 // Restarts one byte before the previous start; with "> " and one byte
					 // matched, pSource stays where the mismatch was found.
					 pSource += pattern.length - 2 - rxPos;
					 rxPos = pattern.length - 1;
				 }
			 }

			 if (ConfigManager.isFlagSet(64)) Logger.log(60410, "pPos: " + rxPos + "  rxPos: " + pSource);      

			 // rxPos below zero means every pattern byte matched.
			 if (rxPos < 0) return true;

			 Date cDate = new Date();
			 // The deadline is checked after the match result, so a present match succeeds.
			 if (cDate.getTime() > colTime) {
				 Logger.log(60507, "Log Request Did Not Complete Within Time Limit");
				 return false;
			 }
			 }
		 }
	 } catch (InterruptedException ie) {
		 Logger.log(60608, "TELNET RECEIVE INTERRUPT!");
		 return false;
  }
 }

 void setPattern (final String target) {

	 // Each char is cut to its low 8 bits, so only single-byte text can match received bytes.
	 pattern = new byte[target.length()];
	 for (int c = 0;  c < target.length();  c++)
		 pattern [c] = (byte)target.charAt (c);
 }
 
 /**
	* Wait up to 10 seconds for target text to appear from switch.
	* @param target Target prompt or text to wait for.
	* @return True on success.
	*/
 boolean waitFor (String target) {

	 if (!connected) return false;
	 invertMatch = false;
   if (ConfigManager.isFlagSet(64)) Logger.log(60411, "WaitFor " + target);
   
   pattern = new byte[target.length()];
   for (int c = 0;  c < target.length();  c++)
	 pattern [c] = (byte)target.charAt (c);
   
   // Only text received after this call is matched; ready is not reset here.
   bufferLength = 0;
   return waitForPattern (10);
 }
 
	@Override
	public void command(TelnetCommandEvent e) {

		if (ConfigManager.isFlagSet(64))
			Logger.log(60412, "Telnet Command: " + e.commandCode);

		switch (e.commandCode) {
			default:
		}
	}

	@Override
	public void connected(TelnetConnectedEvent e) {

		if (ConfigManager.isFlagSet (64))
			Logger.log(60413, "Telnet Connected: (" + e.statusCode + ") " + e.description);

		synchronized (buffer) {
			// A non-zero status code leaves ready false, so the constructor reports a failed
			// connect.
			ready = e.statusCode == 0;
			buffer.notify();
		}
	}

	@Override
	public void connectionStatus(TelnetConnectionStatusEvent e) {
		if (ConfigManager.isFlagSet(64))
			Logger.log(60414, "Telnet Connection Status: " + e.connectionEvent + " (" + e.statusCode + ") " + e.description);
	}

	@Override
	public void dataIn(TelnetDataInEvent e) {

		synchronized (buffer) {
			if (ConfigManager.isFlagSet (64))  Logger.log(60415, "<- " + new String(e.text));

			// When the new text would fill the 4000-byte buffer, at least the older half is dropped
			// and the rest moved to the front.
			if (bufferLength + e.text.length >= buffer.length)  {
				if (ConfigManager.isFlagSet (64)) Logger.log(60416, "Discarding Half Input Buffer");

				// Discard 1st Half
				int so = Math.max (buffer.length / 2, bufferLength + e.text.length - buffer.length);
				int ei = 0;
				while (so < bufferLength  &&  ei < buffer.length / 2) {
					buffer [ei++] = buffer [so++];
				}

				bufferLength = ei;
			}

			for (int c = Math.max (0, e.text.length - buffer.length);  c < e.text.length;  c++)
				buffer [bufferLength++] = e.text[c];

			// Marks that data arrived and wakes waitForPattern.
			ready = true;
			buffer.notify();
		}
	}

	@Override
	public void disconnected(TelnetDisconnectedEvent e) {
		if (ConfigManager.isFlagSet(64))
			Logger.log(60417, "Telnet Connection Closed: (" + e.statusCode + ") " + e.description);
	}

	@Override
	public void doDo(TelnetDoDoEvent e) {

		if (ConfigManager.isFlagSet (64))
			Logger.log(60418, "Telnet DO: " + e.optionCode);

		switch (e.optionCode) {
		default:
			try {
				// Every option the remote side asks us to enable is refused.
				telnet.setWontOption (e.optionCode);
			} catch (TelteTixException ipw) {
				Logger.log(60626, "Cant Send Wont: " + e.optionCode);
			}
		}
	}

	@Override
	public void dont(TelnetDontEvent e) {

		if (ConfigManager.isFlagSet(64))  Logger.log(60419, "Telnet DONT: " + e.optionCode);

		switch (e.optionCode) {
			default:
		}
	}

	@Override
	public void error(TelnetErrorEvent e) {
	 Logger.log(60520, "Telnet Error: (" + e.errorCode + ") " + e.description);
	}

	@Override
	public void readyToSend(TelnetReadyToSendEvent e) {
		 if (ConfigManager.isFlagSet (64))
			 Logger.log(60421, "Telnet Ready to Send");
	}

	@Override
	public void subOption(TelnetSubOptionEvent e) {
		 if (ConfigManager.isFlagSet (64))
			 Logger.log(60422, "Telnet Suboption");
	}

	@Override
	public void will(TelnetWillEvent e) {

		 if (ConfigManager.isFlagSet (64))
			 Logger.log(60423, "Telnet WILL: " + e.optionCode);

		switch (e.optionCode) {
			default:
				try {
					// Every option the remote side offers is answered with setWontOption.
					telnet.setWontOption(e.optionCode);
				} catch (TelteTixException ipw) {
					Logger.log(60625, "Cant Send Wont: " + e.optionCode);
				}
		}
	}

	@Override
	public void wont(TelnetWontEvent e) {
		 if (ConfigManager.isFlagSet (64))
			 Logger.log(60424, "Telnet WONT: " + e.optionCode);

		switch (e.optionCode) {
			default:
		}
	}
}
