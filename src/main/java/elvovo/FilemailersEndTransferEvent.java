package elvovo;

import java.util.EventObject;

/**
 * This event is fired when a transfer finishes.
 *
 */
public class FilemailersEndTransferEvent extends EventObject {
	public FilemailersEndTransferEvent(Object source) {
		super(source);
	}

	/**
	 * Set by whoever fires the event; the constructor takes only the source.
	 */
	public int direction;
}
