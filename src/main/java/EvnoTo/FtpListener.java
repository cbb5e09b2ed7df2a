package EvnoTo;

/**
 * The events of an FTP client: connection status, transfers, directory entries, errors and the
 * protocol trail.
 */
public interface FtpListener {

  public void fireConnectionStatus(String connectionEvent, int statusCode, String description);

  public void fireDirList(String dirEntry, String fileName, boolean isDir, long fileSize, String fileTime);

  public void fireEndTransfer(int direction);

  public void fireError(int errorCode, String description);

  public void firePITrail(int direction, String message);

  public void fireStartTransfer(int direction);

  public void fireTransfer(int direction, long bytesTransferred, int percentDone, byte[] text);
}
