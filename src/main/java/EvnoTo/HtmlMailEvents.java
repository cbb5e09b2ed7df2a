package EvnoTo;

/**
 * Callbacks for the HTML mail client's connection status, errors and transfers; fireTransfer reports
 * progress as bytes and percent.
 */
public interface HtmlMailEvents {
  public void fireConnectionStatus(String connectionEvent, int statusCode, String description);
  public void fireError(int statusCode, String description);
  public void firePITrail(int direction, String PITrail);
  public void fireStartTransfer(int direction);
  public void fireTransfer(int direction, long bytesTransferred, int percentDone);
  public void fireEndTransfer(int direction);
}
