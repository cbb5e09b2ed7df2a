/*
 * Receives a session's events: connection status with a code and message, directory entries, trail
 * text, transfer start, progress and end per direction, and errors.
 */
package MiteRex;

public interface TransferEventListener {
public void fireConnectionStatus(String connectionEvent, int statusCode, String message);

public void fireDirList(String fileName, String userOwner, boolean DIF, long fileSize, String lastModified);

public void firePITrail(int direction, String trail);

public void fireStartTransfer(int direction);

public void fireTransfer(int direction, long bytesTransferred, int percentDone, byte[] text);

public void fireEndTransfer(int direction);

public void fireError(int errorCode, String description);

}
