package elvovo;

import java.util.EventObject;

/**
 * This event is fired when a transfer starts.
 *
 */
public class FilemailersStartTransferEvent extends EventObject {
	public FilemailersStartTransferEvent(Object source) {
		super(source);
	}

	/**
	 * Set by whoever fires the event; the constructor takes only the source.
	 */
	public int direction;
}
