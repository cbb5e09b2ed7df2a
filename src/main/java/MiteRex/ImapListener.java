package MiteRex;

/**
 * The events ImapClient fires to its component (teltetix.Imap).
 */
public interface ImapListener {
  void fireConnectionStatus(String connectionEvent, int statusCode, String description);

  void fireEndTransfer(int direction);

  void fireError(int errorCode, String description);

  void fireHeader(String field, String value);

  void fireMailboxACL(String mailbox, String user, String rights);

  void fireMailboxList(String mailbox, String separator, String flags);

  void fireMessageInfo(String messageId, String subject, String messageDate, String from, String flags, int size);

  void fireMessagePart(String partId, int size, String contentType, String filename, String contentEncoding,
      String parameters, String multipartMode);

  void firePITrail(int direction, String message);

  void fireStartTransfer(int direction);

  void fireTransfer(int direction, long bytesTransferred, int percentDone, String text);
}
