package EvnoTo;

/** Receives MimeMultipart's events: each header of a parsed part (-1: the message) and progress. */
public interface MimeListener {
  public void onPartHeader(int partIndex, String name, byte[] value);
  public void onProgress(int percentDone);
}
