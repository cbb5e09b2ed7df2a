/*
 * Callbacks that TransportEventHandler forwards: connection changes, errors, and chunks of stdout
 * and stderr data, each with an endOfLine flag.
 */
package MiteRex;

public interface TransportListener
{

  void fireConnected(int statusCode, String description);

  void fireConnectionStatus(String connectionEvent, int statusCode, String description);

  void fireDisconnected(int statusCode, String description);

  void fireError(int errorCode, String description);

  void fireStderr(byte data[], boolean endOfLine);

  void fireStdout(byte data[], boolean endOfLine);
}
