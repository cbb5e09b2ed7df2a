/*
 * Receives each response, flagged when it is the last, and errors.
 */
package MiteRex;

public interface ResponseListener {
	public void fireResponse(int id, String source, String status, int code, int time, int size, String text, boolean last);
	public void fireError(int errorCode, String description);
}
