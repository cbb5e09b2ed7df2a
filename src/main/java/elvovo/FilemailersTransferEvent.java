package elvovo;

import java.util.EventObject;

/**
 * Fired during a transfer to give information on the transfer.
 *
 */
public class FilemailersTransferEvent extends EventObject {
	public FilemailersTransferEvent(Object source) {
		super(source);
	}

	/**
	 * These fields are filled in after construction by whoever fires the event.
	 */
	public int direction;
	public long bytesTransferred;
	public int percentDone;
}
