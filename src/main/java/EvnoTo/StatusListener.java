/*
 * Callback for a status code, with or without a description.
 */
package EvnoTo;

public interface StatusListener {
	public void report(int statusCode, String description);
	public void report(int statusCode);
}
