/*
 * Receives UDP datagrams with sender address and port, errors, and send-readiness.
 */
package MiteRex;

public interface DataListener {
	public void fireDataIn(byte[] text, String datagramAddress, int datagramPort);
	public void fireError(int errorCode, String description);
	public void fireReadyToSend();
}
