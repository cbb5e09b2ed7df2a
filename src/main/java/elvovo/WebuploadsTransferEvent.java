/*
 * Transfer progress event: a direction, a byte count, a completion percentage and an optional byte
 * payload.
 */
package elvovo;

import java.util.EventObject;

public class WebuploadsTransferEvent extends EventObject {
	public int direction = 0;
	public long bytesTransferred = 0;
	public int percentDone = 0;
	public byte[] text = null;

	public WebuploadsTransferEvent(Object source) {
		super(source);
	}
}
