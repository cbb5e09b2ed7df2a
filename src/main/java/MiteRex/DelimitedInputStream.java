package MiteRex;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a stream as records split by a delimiter. read() returns -2 at each delimiter, which it
 * skips, and -1 at end of data.
 */
public class DelimitedInputStream extends InputStream {
  private InputStream source; // the input stream which supplies data

  // if true, we have not yet hit eof, so there may be more data to read
  private boolean hasMore = true; 

  // the delimiter that defines the end of record
  private byte[] delimiter;

  // the buffer into which data is read, starting from position
  private int bufferSize = 20000;
  private long totalBytes = 0;

  private int position = 0;

  // index in the buffer of the next occurrence of delimiter.
  // If the delimiter is not in the buffer,
  // this is equal to bufferEnd + 1
  private int delimiterPos = bufferSize + 1;
  // the last location within the buffer where the delimiter could
  // possibly begin
  private int delimiterLimit = 0;
  // the index of the last (1 past end) byte in the buffer which has
  // data in it. The buffer is empty when bufferEnd = 0
  private int bufferEnd = 0;    

  // the buffer of data.
  private byte[] buffer = new byte[bufferSize];

  // a non-null value indicates the client should not
  // continue reading from the stream when this happens.
  public IOException readError = null;

  // true when the current end of record is where
  // the delimiter was found. False when it is where
  // the buffer ran out of data.
  public boolean delimiterFound = false;

  public DelimitedInputStream(InputStream source, byte[] delimiter) {
    this.source = source;
    this.delimiter = delimiter;
  }

  private void findDelimiter() {
    // If a delimiter exists in the buffer, record
    // the index within the buffer where it begins.

    delimiterLimit = bufferEnd - delimiter.length + 1;

    int buffPos = ByteBuffer.indexOf(buffer, delimiter, position, bufferEnd);
    if (buffPos == -1) {
      // If no delimiter in the buffer, use an invalid
      // value
      buffPos = bufferEnd + 1;
    }

    delimiterPos = buffPos;
  }

  /**
   * Clears delimiterFound and searches again from the current position, refilling first when fewer
   * bytes remain than the new delimiter length.
   */
  public void setDelimiter(byte[] delimiter) {

    delimiterFound = false;
    this.delimiter = delimiter;

    if (position + delimiter.length > bufferEnd) {
      // attempt to fill up the buffer, so a full
      // delimiter will be read
      fillBuffer();
    }
    findDelimiter();
  }

  /**
   * Moves unconsumed bytes to the front and reads more after them. A read error is kept in
   * readError and thrown by the next read call instead of here.
   */
  private void fillBuffer() {

    // fill the empty space at the end of the buffer.
    // 0 <= position <= bufferEnd <= bufferSize
    int bufferStart = bufferEnd - position; // bytes not yet consumed
    System.arraycopy(buffer, position, buffer, 0, bufferStart);
    // delimiterLimit is an index into the buffer, so it shifts down with the data.
    delimiterLimit -= position;
    position = 0;
    try {
      int read = source.read(buffer, bufferStart, bufferSize - bufferStart);

      hasMore = (read != -1);
      if (!hasMore) {
        read = 0;
      }
      bufferEnd = bufferStart + read;
      totalBytes += read;
    }
    catch (IOException e) {
      readError = e;
    }
  }

  /**
   * Like fillBuffer, but replaces the buffer with one of the given size, so the requested count
   * plus a whole delimiter can fit.
   */
  private void growBuffer(int size) {

    // grow the buffer so that it will contain any
    // delimiter.

    int bufferStart = bufferEnd - position; // bytes not yet consumed
    byte[] oldBuffer = buffer;
    bufferSize = size;
    buffer = new byte[bufferSize];
    System.arraycopy(oldBuffer, position, buffer, 0, bufferStart);
    position = 0;
    try {
      int read = source.read(buffer, bufferStart, bufferSize - bufferStart);
      hasMore = (read != -1);
      if (!hasMore) {
        read = 0;
      }
      bufferEnd = bufferStart + read;
      totalBytes += read;
    }
    catch (IOException e) {
      readError = e;
    }
  }

  public int read() throws IOException {
    if (readError != null) {
      throw readError;
    }

    // Once the source has hit end of data, buffered bytes are returned without looking for a
    // delimiter.
    if (!hasMore) {
      // no more data to read, just return -1
      // on eof from now on
      return (position < bufferEnd) ? (buffer[position++] & 0xFF) : -1;
    }

    if (position == delimiterPos) {
      // just hit the delimiter
      position += delimiter.length;
      // Just skipped the delimiter. Now search for the next one,
      // because we're going to return -2 to indicate EOF.
      findDelimiter();
      delimiterFound = true;
      return -2; // EOF
    }
    else if (position == delimiterLimit) {
      // have read past the last possible start of a delimiter
      // in the buffer, so read some more data.
      fillBuffer();
      findDelimiter();
      return read();
    }
    return buffer[position++] & 0xFF;
  }

  public int read(byte[] b, int off, int len) throws IOException {
    if (readError != null) {
      throw readError;
    }

    if (!hasMore) {
      // no more data to read, just return -1
      // on eof from now on. copy from the buffer.
      int count = (len < (bufferEnd - position)) ? len : (bufferEnd - position);
      if (count == 0) {
        return -1; // eof
      }
      System.arraycopy(buffer, position, b, off, count);
      position += count;
      return count;
    }

    if (position == delimiterPos) {
      // just hit the delimiter
      position += delimiter.length;
      // Just skipped the delimiter. Now search for the next one,
      // because we're going to return -2 to indicate EOF.
      findDelimiter();
      delimiterFound = true;
      return -2; // EOF
    }
    else if ((position + len >= delimiterPos) && (delimiterPos < bufferEnd)) {
      // If the requested range reaches the delimiter, and the
      // delimiter is actually in the buffer, only return the
      // part before it.
      int count = delimiterPos - position;
      System.arraycopy(buffer, position, b, off, count);
      position = delimiterPos;
      return count;
    }
    else if (position + len + delimiter.length > bufferEnd) {
      // Buffer's not full enough to supply the requested
      // size, and it needs to be full enough to contain
      // the whole delimiter.
      growBuffer(len + delimiter.length);
      findDelimiter();
      return read(b, off, len);
    }
    else if (position + len > delimiterLimit) {
      // The requested range passes the last place a delimiter could start, so data is compacted
      // and topped up before searching again.
      fillBuffer();
      findDelimiter();
      return read(b, off, len);
    }
    else {
      // the buffer fully supplies the requested count
      System.arraycopy(buffer, position, b, off, len);
      position += len;
      return len;
    }
  }

  /**
   * Reads up to the next delimiter or end of data and decodes the bytes. The delimiter itself is
   * not included.
   */
  public String readAsString(StringDecoder decoder) throws ControlException {
    byte[] buf = new byte[20000];
    ByteBuffer out = new ByteBuffer();
    try {
      int c;
      while ((c = read(buf)) >= 0) {
        out.append(buf, 0, c);
      }
      return decoder.decode(out.toByteArray());
    }
    catch (IOException e) {
      throw new ControlException(e);
    }
  }

  /**
   * Same as readAsString but returns the raw bytes.
   */
  public byte[] readAll() throws ControlException {
    byte[] buf = new byte[20000];
    ByteBuffer out = new ByteBuffer();

    try {
      int c;
      while ((c = read(buf)) >= 0) {
        out.append(buf, 0, c);
      }
      return out.toByteArray();
    }
    catch (IOException e) {
      throw new ControlException(e);
    }
  }

  /**
   * Bytes taken from the source minus those still buffered; e.g. totalBytes 5000, bufferEnd 3000
   * and position 1200 give 3200.
   */
  public long getBytesConsumed() {
    return (totalBytes - (bufferEnd - position));
  }

  public long getTotalBytes() {
    return totalBytes;
  }

  /**
   * Discards data up to the next delimiter. Returns true if one was found, false if end of data
   * came first.
   */
  public boolean skipToDelimiter() throws ControlException {

    int b;
    byte[] buf = new byte[20000];
    try {
      while ((b = read(buf)) >= 0) {
        ;
      }
    }
    catch (IOException err) {
      throw new ControlException(305, "Could not read file.");
    }
    return (b == -2);
  }

  public void close() throws IOException {
    source.close();
  }

}
