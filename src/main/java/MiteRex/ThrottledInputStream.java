/*
 * Wraps an input stream and reports progress to a MimeEncoder as bytes are read, scaling the
 * running count linearly from startValue toward endValue over length. Every read passes its count
 * to reportProgress, which fires only when more than reportInterval bytes have built up since the
 * last report. skip advances the count without reporting.
 */
package MiteRex;

import java.io.IOException;
import java.io.InputStream;

public class ThrottledInputStream extends InputStream {

  private InputStream source;
  private long length; 
  private long bytesRead = 0; // bytes read so far
  private long lastReported = 0; // bytes reported so far
  private long reportInterval; // number of bytes to read before reporting.
  private int startValue;
  private int endValue;
  private Object lock;
  private MimeEncoder listener;

  public ThrottledInputStream(InputStream source, long length, int startValue, int endValue, MimeEncoder listener, Object lock) {
    this.source = source;
    this.length = length;
    this.startValue = startValue;
    this.endValue = endValue;
    this.listener = listener;
    this.lock = lock;
    
    // The interval spreads length over the progress steps: length 1000 from 0 to 100 gives 10
    // bytes per step. Without an upward span the interval falls back to 1000000.
    reportInterval = (endValue > startValue) ? (this.length / (endValue - startValue)) : 1000000;
  }

  private void reportProgress(int bytesValue) {
    // A negative count, such as -1 at end of stream, adds nothing.
    bytesRead += (long) Math.max(bytesValue, 0);
    if ((bytesRead - lastReported) > reportInterval) {
      // need to sync on lock or else firing events might
      // interleave
      synchronized (lock) {
        // At 500 of 1000 bytes, with startValue 0 and endValue 100, this fires 50.
        listener.fireProgress(startValue + (int) (bytesRead * (endValue - startValue) / length));
        lastReported = bytesRead;
      }
    }
  }

  public int read() throws IOException {
    int data = source.read();
    reportProgress(data == -1 ? 0 : 1);
    return data;
  }

  public int read(byte[] buf) throws IOException {
    int bytesValue = source.read(buf);
    reportProgress(bytesValue);
    return bytesValue;
  }

  public int read(byte[] buf, int off, int len) throws IOException {
    int bytesValue = source.read(buf, off, len);
    reportProgress(bytesValue);
    return bytesValue;
  }

  public long skip(long n) throws IOException {
    long bytesValue = source.skip(n);
    bytesRead += bytesValue;
    return bytesValue;
  }

  public void close() throws IOException {
    source.close();
  }
}
