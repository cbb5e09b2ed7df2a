/*
 * Event holding its source and an integer direction that defaults to zero.
 */
package elvovo;

import java.util.EventObject;

public class WebuploadsEndTransferEvent extends EventObject {
	public int direction = 0;

	public WebuploadsEndTransferEvent(Object source) {
		super(source);
	}
}
