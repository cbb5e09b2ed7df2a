package MiteRex;

import java.io.IOException;
import java.io.InputStream;

/**
 * Used internally to wrap streams in a dot-stuffing wrapper.
 * 
 */

public class DotStuffingInputStream extends InputStream {
  public InputStream source;
  
  /**
   * Holds source bytes read but not yet returned; they start at bufferOffset.
   */
  private byte[] buffer = new byte[0];
  private int bufferOffset = 0;
  private int bufferCount = 0;
  /**
   * Starts true so a '.' at the very start of the stream is doubled.
   */
  private boolean atLineStart = true;

  public DotStuffingInputStream(InputStream source) {
    this.source = source;
  }

  /**
   * Reads in a byte from the stream. Defined as abstract in InputStream.
   * @return int
   */
  public int read() throws IOException {
    byte[] data = new byte[1];
    return (read(data, 0, 1) == -1 ? -1 : data[0] & 0xFF);
  }

  /**
   * Reads in an array of bytes from the stream.
   * @param buf byte[]
   * @param offset int
   * @param len int
   */
  public int read(byte[] buf, int offset, int len) throws IOException {
    // Refills only when fewer than len bytes are buffered, carrying the leftover bytes to the
    // front.
    if(len > bufferCount) {
      byte[] oldBuffer = buffer;

      // Read new bytes from input stream.
      buffer = new byte[len];
      System.arraycopy(oldBuffer, bufferOffset, buffer, 0, bufferCount);

      // One source read may return fewer bytes than requested.
      int rd = source.read(buffer, bufferCount, len - bufferCount);
      // At end of source, bytes still buffered are drained before -1 is returned.
      if(rd == -1) {
    	  if(bufferCount == 0) {
    		  return -1;
    	  }
      }
      else {
          bufferCount += rd;
      }
      bufferOffset = 0;
    }

    int pos = 0;
    int limit = bufferOffset + bufferCount;
    
    while(pos < len && bufferOffset < limit) {
      // The extra '.' is written without advancing, so the original '.' is copied on the next
      // pass. "\n.x" becomes "\n..x".
      if(buffer[bufferOffset] == 0x2E && atLineStart) {
        // Add a second period.
        buf[offset + pos++] = 0x2E;
        atLineStart = false;
      }
      else {
        // Copy the byte, tracking line starts.
        atLineStart = (buffer[bufferOffset] == 0x0A);
        buf[offset + pos++] = buffer[bufferOffset++];
      }
    }

    // Calculate new buffer count.
    bufferCount = limit - bufferOffset;
    // May return fewer than len bytes.
    return pos;
  }
  
  public void close() throws IOException {
	  source.close();
  }
}
