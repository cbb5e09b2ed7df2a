package elvovo;

/**
 * This event is fired when the transfer of a file or stream begins.
*/
public class WebformsStartTransferEvent extends java.util.EventObject {
	
	public int direction = 0;

	/**
	 * EventObject rejects a null source. The firer sets direction after the event is built.
	 */
	public WebformsStartTransferEvent(Object source) { super (source); }
}
