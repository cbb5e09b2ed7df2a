/*
 * Callbacks a listener implements to receive NNTP client events: connection status, headers,
 * message lists, protocol trail lines, transfer start, progress and end, and errors.
 */
package MiteRex;

public interface NntpEventListener {
  void fireConnectionStatus(String cmdString, int nCode, String strNntpMsg);

  void fireHeader(String field, String value);

  void fireMessageList(int nIndex, String strMessageList, int nLength);

  void firePITrail(int direction, String message);

  void fireStartTransfer(int direction);

  void fireTransfer(int direction, long nBytesTransferred, int percentDone, byte[] xfrBuffer, boolean text);

  void fireEndTransfer(int direction);

  void fireError(int errno, String message);
}
