package elvovo;

/**
 * This event is fired when there's progress in the transfer of a file or stream.
*/
public class WebformsTransferEvent extends java.util.EventObject {
	
	public int direction = 0;

	/**
 	* The total number of bytes transferred to date.
	*/
	public long bytesTransferred = 0;

	/**
 	* The approximate percentage of the file or stream transferred.
	*/
	public int percentDone = 0;

	/**
 	* A portion of data transferred.
	*/
	public byte[] text = null;

	/**
	 * EventObject rejects a null source. All fields stay at 0 or null until the firer fills them
	 * in.
	 */
	public WebformsTransferEvent(Object source) { super (source); }
}
