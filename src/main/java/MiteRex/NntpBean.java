package MiteRex;

/**
 * The events NntpClient fires to its component (teltetix.Nntp).
 */
public interface NntpBean {
  void fireConnectionStatus(String connectionEvent, int statusCode, String description);

  void fireEndTransfer(int direction);

  void fireError(int errorCode, String description);

  void fireGroupList(String group, int firstArticle, int lastArticle, boolean canPost);

  void fireGroupOverview(int articleNumber, String subject, String from, String articleDate, String messageId,
      String references, int articleSize, int articleLines, String otherHeaders);

  void fireGroupSearch(int articleNumber, String header);

  void fireHeader(String field, String value);

  void firePITrail(int direction, String message);

  void fireStartTransfer(int direction);

  void fireTransfer(int direction, long bytesTransferred, int percentDone, byte[] text, boolean eol);
}
