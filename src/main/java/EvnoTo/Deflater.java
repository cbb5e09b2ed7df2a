package EvnoTo;

/**
 * Raw deflate (no zlib header), from java.util.zip. flush() makes the next deflate calls give all
 * data so far (a sync flush); finish() ends the stream.
 */
public class Deflater {

  private final java.util.zip.Deflater deflater = new java.util.zip.Deflater(java.util.zip.Deflater.DEFAULT_COMPRESSION, true);
  private boolean flushing = false;
  private boolean flushed = true;

  public void setLevel(int level) {
    deflater.setLevel(level);
  }

  public void setInput(byte[] b, int offset, int length) {
    deflater.setInput(b, offset, length);
    flushed = false;
  }

  public boolean needsInput() {
    return deflater.needsInput();
  }

  public int deflate(byte[] b, int offset, int length) {
    int n = deflater.deflate(b, offset, length, flushing ? java.util.zip.Deflater.SYNC_FLUSH : java.util.zip.Deflater.NO_FLUSH);
    if (flushing && n < length) {
      flushing = false;
      flushed = true;
    }
    return n;
  }

  /** Deflates what is left after finish(). */
  public int drain(byte[] b, int offset, int length) {
    return deflater.deflate(b, offset, length);
  }

  public void flush() {
    flushing = true;
    flushed = false;
  }

  public boolean isFlushed() {
    return flushed;
  }

  public void finish() {
    deflater.finish();
  }

  public boolean isFinished() {
    return deflater.finished();
  }
}
