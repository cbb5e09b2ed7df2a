/*
 * Callback contract with two notifications: a numeric code together with a message text, or a code
 * alone.
 */
package EvdeRia;

public interface ErrorListener {
	public void onMessage(int code, String message);
	public void onCode(int code);
}
