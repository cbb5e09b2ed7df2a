/*
 * Receives a numeric error code with its description.
 */
package MiteRex;

public interface ErrorListener {
	public void fireError(int errorCode, String description);
}
