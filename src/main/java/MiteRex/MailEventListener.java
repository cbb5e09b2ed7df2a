package MiteRex;

/**
 * The events MimeMailer fires to its component (teltetix.Filemailer).
 */
public interface MailEventListener {
  void fireConnectionStatus(String connectionEvent, int statusCode, String message);

  void fireEndTransfer(int direction);

  void fireError(int errorCode, String description);

  void firePITrail(int direction, String message);

  void fireStartTransfer(int direction);

  void fireTransfer(int direction, long bytesTransferred, int percentDone);
}
