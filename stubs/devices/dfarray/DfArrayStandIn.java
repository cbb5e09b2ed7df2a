package devices.dfarray;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

/**
 * Stand-in for the maintenance port of a DF storage array, not the device: a loopback TCP server
 * that speaks the exchange the monitor's DfDeviceSession runs, worked out from that class. Each
 * connection: SVP start (0x91) -> CDB request (0x13, with the framing flags granted); CDB (0x14)
 * -> data ready (0x25), or straight to status (0x35) for a command the array does not know;
 * 0x26 -> the data (0x29, 2-byte length, or 4-byte with flag 2); 0x28 -> 0x35; 0x36 -> status
 * (0x37, good or sense Illegal Request); 0x38 -> the next CDB request (0x13) when the MODE SENSE
 * carried the link bit, else end (0x99). One message a read, as the session frames them. The
 * answers come from the DfArray it holds, which a test may replace or set a drive of to failed.
 * Used by hds.hitrack.dfmon.PollDfArrayTest.
 * Run: java -cp target/classes devices.dfarray.DfArrayStandIn PORT [df500|df600|df600h|df700|df800|sms]
 */
public final class DfArrayStandIn implements Runnable
{
   private final ServerSocket server;
   public volatile DfArray array;

   public DfArrayStandIn(int port, DfArray array) throws IOException
   {
      this.server = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
      this.array = array;
      Thread t = new Thread(this, "DfArrayStandIn");
      t.setDaemon(true);
      t.start();
   }

   public int getPort()
   {
      return server.getLocalPort();
   }

   public void close() throws IOException
   {
      server.close();
   }

   public void run()
   {
      while (!server.isClosed())
      {
         try (Socket s = server.accept())
         {
            s.setSoTimeout(10000);
            serve(s.getInputStream(), s.getOutputStream());
         }
         catch (IOException e)
         {
            // a closed server ends the loop; a broken connection ends only that exchange
         }
      }
   }

   private void serve(InputStream in, OutputStream out) throws IOException
   {
      DfArray a = array;
      byte[] buf = new byte[4096];
      int flags = 0;
      byte[] data = null;
      boolean linked = false;
      for (int n; (n = in.read(buf)) > 0; )
      {
         switch (buf[0] & 0xff)
         {
            case 0x91:
               flags = a.extendedFraming() && n > 7 ? buf[7] & 0x03 : 0;
               send(out, 0x13, 0, 0, 2, 0, flags);
               break;
            case 0x14:
               data = a.answer(Arrays.copyOfRange(buf, 4, n));
               int linkAt = (flags & 1) != 0 ? 19 : 13;
               linked = data != null && buf[4] == 0x5a && n > linkAt && (buf[linkAt] & 1) != 0;
               send(out, data == null ? 0x35 : 0x25, 0, 0, 0);
               break;
            case 0x26:
               out.write(dataFrame(flags, data));
               out.flush();
               break;
            case 0x28:
               send(out, 0x35, 0, 0, 0);
               break;
            case 0x36:
               if (data != null)
                  send(out, 0x37, 0, 0, 4, 0, 0, 0, 0);
               else   // check condition, fixed sense data, key 5 Illegal Request
                  send(out, 0x37, 0, 0, 20, 0, 0, 0x70, 0, 0x05, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0x20, 0, 0, 0, 0, 0);
               break;
            case 0x38:
               if (!linked)
               {
                  send(out, 0x99, 0, 0, 0);
                  return;
               }
               send(out, 0x13, 0, 0, 2, 0, flags);
               break;
            default:
               return;
         }
      }
   }

   private static byte[] dataFrame(int flags, byte[] data)
   {
      int head = (flags & 2) != 0 ? 6 : 4;
      byte[] frame = new byte[head + data.length];
      frame[0] = 0x29;
      DfArray.be(frame, 2, head - 2, data.length);
      System.arraycopy(data, 0, frame, head, data.length);
      return frame;
   }

   private static void send(OutputStream out, int... bytes) throws IOException
   {
      byte[] b = new byte[bytes.length];
      for (int i = 0; i < b.length; i++)
         b[i] = (byte) bytes[i];
      out.write(b);
      out.flush();
   }

   public static void main(String[] args) throws Exception
   {
      DfArrayStandIn standIn = new DfArrayStandIn(Integer.parseInt(args[0]),
                                                  DfArray.named(args.length > 1 ? args[1] : "df800"));
      System.out.println("DF array stand-in on 127.0.0.1:" + standIn.getPort());
      Thread.currentThread().join();
   }
}
