/*
 * Byte sink contract: raw and single-byte writes, flush, close, an optional close of the
 * underlying target, and record labels that an implementation may accept or ignore.
 */
package EvnoTo;

import java.io.IOException;

public interface ByteSink{
  void setCloseOnClose(boolean close);
  void write(byte[]bytes,int offset, int length)throws IOException;
  void writeByte(int byt)throws IOException;
  void flush()throws IOException;
  void close()throws IOException;
  void setLabel(String newRecordName)throws IOException;
  boolean acceptsLabel(String proposedName)throws IOException;
  void reset()throws IOException;
  boolean isActive();
}
