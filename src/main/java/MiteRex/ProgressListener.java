/*
 * Callback for reporting errors by code and message, and numeric progress.
 */
package MiteRex;

public interface ProgressListener {
  void fireError(int errorCode, String errStr);

  void fireProgress(int i);
}
