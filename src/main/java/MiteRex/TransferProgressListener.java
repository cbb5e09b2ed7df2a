/*
 * Receives progress percentages, errors, and headers given by id, name and bytes.
 */
package MiteRex;

public interface TransferProgressListener {
public void fireProgress(int percent);

public void fireError(int errorCode, String description);
public void fireHeader(int id, String name, byte[] contents);

}
