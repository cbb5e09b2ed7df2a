package EvnoTo;

/**
 * The events of a news session (NNTP): connection status, transfers, article headers, group
 * lists, overviews and searches, errors and the protocol trail.
 */
public interface NntpListener {

  public void fireConnectionStatus(String connectionEvent, int statusCode, String description);

  public void fireEndTransfer(int direction);

  public void fireError(int errorCode, String description);

  public void fireGroupList(String group, int firstArticle, int lastArticle, boolean canPost);

  public void fireGroupOverview(int articleNumber, String subject, String from, String articleDate, String messageId,
      String references, int articleSize, int articleLines, String otherHeaders);

  public void fireGroupSearch(int articleNumber, String header);

  public void fireHeader(String field, String value);

  public void firePITrail(int direction, String message);

  public void fireStartTransfer(int direction);

  public void fireTransfer(int direction, long bytesTransferred, int percentDone, byte[] text, boolean EOL);
}
