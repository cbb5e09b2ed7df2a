package elvovo;

/**
 * This event is fired when the transfer of a file or stream is completed.
*/
public class WebformsEndTransferEvent extends java.util.EventObject {
	
	public int direction = 0;

	/**
	 * EventObject rejects a null source with IllegalArgumentException; direction keeps 0 until the
	 * firer sets it.
	 */
	public WebformsEndTransferEvent(Object source) { super (source); }
}
