/*
 * Stand-in for javax.comm.CommPort (see CommPortIdentifier): an opened port with its streams.
 */
package javax.comm;

import java.io.InputStream;
import java.io.OutputStream;

public abstract class CommPort
{
   public abstract InputStream getInputStream();

   public abstract OutputStream getOutputStream();

   public abstract void close();
}
