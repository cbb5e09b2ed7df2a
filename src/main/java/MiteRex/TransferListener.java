/*
 * Receives the start, progress and end of a transfer in each direction, and errors.
 */
package MiteRex;

public interface TransferListener {
	public void fireTransfer(int direction, long totalSize, int percentComplete, byte[] text);
	public void fireStartTransfer(int direction);
	public void fireEndTransfer(int direction);
	public void fireError(int errorCode, String description);
}
