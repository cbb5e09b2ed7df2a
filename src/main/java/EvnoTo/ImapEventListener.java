package EvnoTo;

/**
 * The events of a mail store session (IMAP): connection status, transfers, headers, mailbox
 * lists and ACLs, message infos and parts, errors and the protocol trail.
 */
public interface ImapEventListener {

  public void fireConnectionStatus(String connectionEvent, int statusCode, String description);

  public void fireEndTransfer(int direction);

  public void fireError(int errorCode, String description);

  public void fireHeader(String field, String value);

  public void fireMailboxACL(String mailbox, String user, String rights);

  public void fireMailboxList(String mailbox, String separator, String flags);

  public void fireMessageInfo(String messageId, String subject, String messageDate, String from, String flags, int size);

  public void fireMessagePart(String partId, int size, String contentType, String filename, String contentEncoding,
      String parameters, String multipartMode);

  public void firePITrail(int direction, String message);

  public void fireStartTransfer(int direction);

  public void fireTransfer(int direction, long bytesTransferred, int percentDone, String text);
}
