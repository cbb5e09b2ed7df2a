package MiteRex;

import java.io.IOException;
import java.io.InputStream;

/**
 * An InputStream that will only read a (optionally fixed length) 
 * range within the given stream.
 * 
 */

public class RangeInputStream extends InputStream {
  private InputStream source;
  private IOException pendingException = null;
  
  private long remaining;
  private boolean closeSource = true;
    
  /**
    * Constructor for RangeInputStream.
    * @param source InputStream
    * @param skip long
    * @param remaining long, -1 for unlimited
    */
  public RangeInputStream(InputStream source, long skip, long remaining, boolean closeSource) {
    this.source = source;

    try {
      // Skip over the leading bytes.
      long skipped = source.skip(skip);
      // A short skip or a skip error is stored and thrown by the first read, not by the
      // constructor.
      if(skipped != skip) pendingException = new IOException();
    }
    catch(IOException ex) {
      pendingException = ex;
    }
    
    this.remaining = remaining;
    this.closeSource = closeSource;
  }

  /**
   * Reads the byte of input data. Defined as abstract in InputStream.
   * 
   * If an error occurred while constructing the stream we will throw 
   * that error.
   * 
   * @return int
   */
  public int read() throws IOException {
    // Only the single-byte read is overridden, so bulk reads use InputStream's default
    // byte-by-byte loop. They fail the same way.
    if(pendingException != null) throw pendingException;
    
    // Read unlimited.
    if(remaining == -1) return source.read();
    else if(remaining > 0) {
      // Read within the range.
      remaining--;
      // A remaining of 0 returns -1 at once; -1 means no limit.
      return source.read();
    }
    
    // Reached end of range.
    return -1;
  }

  public void close() throws IOException {
	  // With closeSource false, the wrapped stream is left open.
	  if (closeSource) source.close();
  }
}
