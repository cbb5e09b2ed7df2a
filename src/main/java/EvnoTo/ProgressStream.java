package EvnoTo;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Passes a stream through and reports the bytes read as a percentage between from and to of the
 * whole (length bytes) to the MIME engine, each time the percentage changes.
 */
public class ProgressStream extends FilterInputStream {

  private long length;
  private long done = 0;
  private int from;
  private int to;
  private int reported = -1;
  private MimeMultipart owner;

  public ProgressStream(InputStream in, long length, int from, int to, MimeMultipart owner, Object lock) {
    super(in);
    this.length = length;
    this.from = from;
    this.to = to;
    this.owner = owner;
  }

  public int read() throws IOException {
    int c = super.read();
    if (c >= 0) progress(1);
    return c;
  }

  public int read(byte[] b, int off, int len) throws IOException {
    int n = super.read(b, off, len);
    if (n > 0) progress(n);
    return n;
  }

  private void progress(int n) {
    done += n;
    int p = length <= 0 ? to : from + (int) ((to - from) * Math.min(done, length) / length);
    if (p != reported) {
      reported = p;
      owner.notifyProgress(p);
    }
  }
}
