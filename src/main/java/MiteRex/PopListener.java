/*
 * Callback set for a POP session: connection status, connect and disconnect results, progress
 * percentage and errors, each reported as codes or text.
 */
package MiteRex;

public abstract interface PopListener
{
  public abstract void fireConnectionStatus(String connectionEvent, int statusCode, String description);

  public abstract void fireConnected(int statusCode, String description);

  public abstract void fireDisconnected(int statusCode, String description);

  public abstract void fireProgress(int percentDone);

  public abstract void fireError(int errorCode, String description);
}
