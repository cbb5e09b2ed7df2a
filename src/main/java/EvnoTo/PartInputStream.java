package EvnoTo;

import java.io.IOException;
import java.io.InputStream;

/** Reads length bytes of a stream from offset on; close closes the stream only when asked to. */
public class PartInputStream extends InputStream {

  private InputStream in;
  private long left;
  private long skip;
  private boolean closeInput;

  public PartInputStream(InputStream in, long offset, long length, boolean closeInput) {
    this.in = in;
    this.skip = offset;
    this.left = length;
    this.closeInput = closeInput;
  }

  private void skipToStart() throws IOException {
    while (skip > 0) {
      long n = in.skip(skip);
      if (n <= 0) {
        if (in.read() < 0) { left = 0; skip = 0; return; }
        n = 1;
      }
      skip -= n;
    }
  }

  public int read() throws IOException {
    byte[] b = new byte[1];
    return read(b, 0, 1) < 0 ? -1 : b[0] & 0xff;
  }

  public int read(byte[] b, int off, int len) throws IOException {
    skipToStart();
    if (left <= 0) return -1;
    int n = in.read(b, off, (int) Math.min(len, left));
    if (n < 0) { left = 0; return -1; }
    left -= n;
    return n;
  }

  public void close() throws IOException {
    if (closeInput) in.close();
  }
}
