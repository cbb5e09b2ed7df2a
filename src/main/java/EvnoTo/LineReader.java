package EvnoTo;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a stream up to delimiters, counting the bytes consumed (position). lastLine holds what
 * the last read gave, without its delimiter; asked before any read, it reads up to the reader's
 * own delimiter first (a message's header block).
 */
public class LineReader {

  private InputStream in;
  private byte[] delimiter;
  private byte[] last = null;
  private long position = 0;
  private boolean found = false;
  private int peeked = -1;

  public LineReader(InputStream in, byte[] delimiter) {
    this.in = in;
    this.delimiter = delimiter;
  }

  public byte[] lastLine() throws TelteTixException {
    if (last == null) readUntil(delimiter);
    return last;
  }

  /** Reads up to and past the delimiter, or to the end of the stream (found() is then false). */
  public void readUntil(byte[] d) throws TelteTixException {
    byte[] b = new byte[256];
    int n = 0;
    found = false;
    try {
      for (int c; !found && (c = next()) >= 0; ) {
        if (n == b.length) b = java.util.Arrays.copyOf(b, n * 2);
        b[n++] = (byte) c;
        found = n >= d.length && java.util.Arrays.equals(b, n - d.length, n, d, 0, d.length);
      }
    } catch (IOException e) {
      throw new TelteTixException(e);
    }
    last = java.util.Arrays.copyOf(b, found ? n - d.length : n);
  }

  private int next() throws IOException {
    int c = peeked >= 0 ? peeked : in.read();
    peeked = -1;
    if (c >= 0) position++;
    return c;
  }

  /** Passes over the transport padding (spaces, tabs) after a boundary, up to its line break. */
  public void skipLine(TextCodec codec) throws TelteTixException {
    try {
      int c;
      while ((c = next()) == ' ' || c == '\t') {
      }
      if (c >= 0) {
        peeked = c;
        position--;
      }
    } catch (IOException e) {
      throw new TelteTixException(e);
    }
  }

  public long position() {
    return position;
  }

  public boolean found() {
    return found;
  }

  /** Bytes read from the stream but not yet handed out (the byte looked at after a boundary). */
  public long pending() {
    return peeked >= 0 ? 1 : 0;
  }
}
