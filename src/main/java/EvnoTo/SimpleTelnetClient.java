package EvnoTo;

public class SimpleTelnetClient  extends TelnetClient {

	/** 
	 *
	 * @param listener The listener for events.
	 */
	public SimpleTelnetClient(Object listener, Object lock) {
		super(listener, lock);  }

}
