/*
 * Byte sink that copies everything written to an optional output stream and an optional message
 * digest. Single bytes gather in a 1000-byte buffer. The buffer is passed on before any array
 * write, on flush and on close, so both targets see bytes in the order written. Label and reset
 * calls do nothing.
 */
package EvnoTo;

import java.io.IOException;
import java.io.OutputStream;

public class TeeOutputStream implements ByteSink{
  public java.util.Vector records = new java.util.Vector();
  public java.util.Vector marks = new java.util.Vector();
  public byte[] buffer = new byte[1000];
  public int bufferCount = 0;
  public long byteCount = 0;
  private OutputStream out;
  private java.security.MessageDigest digest;
  private boolean closeOnClose = false;
  public void setCloseOnClose(boolean closeOnClose){
    this.closeOnClose=closeOnClose;
  }
  public TeeOutputStream(OutputStream o, java.security.MessageDigest d){
    out = o;
    digest = d;
  }
  public void write(byte[] bytes, int o, int l)throws IOException{
    // Buffered single bytes go out before the new array so the order of bytes is kept.
    if(bufferCount!=0){
      if(out!=null)
        out.write(buffer,0,bufferCount);
      if(digest!=null)
        digest.update(buffer,0,bufferCount);
      bufferCount=0;
    }
    // A zero length returns after the buffer is emptied; flush and close call write(null,0,0) just
    // for that.
    if(l==0)return;
    if(out!=null)
      out.write(bytes,o,l);
    if(digest!=null)
      digest.update(bytes,o,l);          
  }
  public void writeByte(int b)throws IOException{
    // The buffer is emptied only when full, before storing the new byte, so the 1001st byte starts
    // a new buffer.
    if(bufferCount==buffer.length){
      if(out!=null)
        out.write(buffer,0,buffer.length);
      if(digest!=null)
        digest.update(buffer,0,buffer.length);
      bufferCount=0;
    }
    buffer[bufferCount++]=(byte)b;
  }
  public void flush()throws IOException{
    write(null,0,0);
    if(out!=null)
      out.flush();
  }
  public void reset(){
  } 
  public void setLabel(String label){
  }
  public boolean acceptsLabel(String label){
    return false;
  }
  public boolean isActive(){
    return true;
  }
  public void close() throws IOException{
    write(null,0,0);
    // The output stream is closed only if setCloseOnClose(true) was called; the digest is never
    // finished here.
    if(out!=null && closeOnClose)out.close();
  }
}
