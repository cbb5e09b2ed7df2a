package devices.dfarray;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the maintenance port of a DF storage array, not the device: a loopback TCP server
 * that speaks the exchange the monitor's DfDeviceSession runs, worked out from that class. Each
 * connection: SVP start (0x91) -> CDB request (0x13, with the framing flags granted); CDB (0x14)
 * -> data ready (0x25), or straight to status (0x35) for a command the array does not know;
 * 0x26 -> the data (0x29, 2-byte length, or 4-byte with flag 2); 0x28 -> 0x35; 0x36 -> status
 * (0x37, good or sense Illegal Request); 0x38 -> the next CDB request (0x13) when the MODE SENSE
 * carried the link bit, else end (0x99). One message a read, as the session frames them. The
 * answers come from the DfArray it holds, which a test may replace or set a drive of to failed.
 * A DF700 or DF800 that holds an account grants the account exchange the session asks for (flags
 * 4 and 8): each exchange ends at the status, and each CDB carries the session ID, without which
 * only the logon page 3E/B7 is served. The logon (MessageEncoder): the vendor read of 3E/B7 gives the
 * page's length; its write (0xE0) is answered 0x23, the monitor sends the page (0x29), 0x35;
 * the status (0x37) is of type 0x80 with status code 0 and a new session ID at 100 for the
 * account's name and credential, else status code 1 and no session. A logoff (byte 38 set)
 * ends the session its CDB carries.
 * Its web side (startWeb) serves the simple-trace pages the monitor's SimpleTrace asks on port 80
 * of the array's address: for the DF700 strc_start (STATUS:OK, URL:strc_status), strc_status (OK
 * once, then END with URL:strc_trace) and strc_trace; for the others normal/ssa/smpl_trc_dec.htm,
 * normal/ssa/smpl_trc_exe.htm (collecting: refreshes to normal/cga/SmplTrcChg.cgi/RES), that page
 * (done: a Download button) and normal/cga/GetTrace.cgi/0/SMPL. The trace is DfArray.trace().
 * Used by hds.hitrack.dfmon.PollDfArrayTest.
 * Run: java -cp target/classes devices.dfarray.DfArrayStandIn PORT [df500|df600|df600h|df700|df800|sms
 *      [WEBPORT [ACCOUNT PASSWORD]]]   (WEBPORT defaults to 80)
 * Its standard input takes `fail N` (drive N of unit 0 fails) and `restore`.
 */
public final class DfArrayStandIn implements Runnable
{
   private final ServerSocket server;
   public volatile DfArray array;
   private HttpServer web;
   /** The session IDs of the good logons not logged off. */
   private final Set<ByteBuffer> sessions = ConcurrentHashMap.newKeySet();
   private int statusPolls;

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
      if (web != null)
         web.stop(0);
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
      byte[] status = null;
      ByteBuffer session = null;
      boolean linked = false;
      for (int n; (n = in.read(buf)) > 0; )
      {
         switch (buf[0] & 0xff)
         {
            case 0x91:
               flags = a.extendedFraming() && n > 7 ? buf[7] & 0x03 : 0;
               if (a.logsOn() && (buf[7] & 0x18) != 0)
                  flags |= 0x0c;
               send(out, 0x13, 0, 0, 2, 0, flags);
               break;
            case 0x14:
               byte[] cdb = Arrays.copyOfRange(buf, 4, n);
               boolean logonPage = cdb[2] == 0x3e && cdb[3] == (byte) 0xb7;
               boolean logonWrite = logonPage && cdb[0] == (byte) 0xe0 && a.logsOn();
               session = (flags & 8) != 0 ? ByteBuffer.wrap(Arrays.copyOfRange(buf, n - 32, n)) : null;
               boolean allowed = !a.logsOn() || logonPage || session != null && sessions.contains(session);
               data = allowed && !logonWrite ? a.answer(cdb) : null;
               int linkAt = (flags & 1) != 0 ? 19 : 13;
               linked = data != null && buf[4] == 0x5a && n > linkAt && (buf[linkAt] & 1) != 0;
               // good status, or check condition, fixed sense data, key 5 Illegal Request
               status = data != null ? new byte[] {0x37, 0, 0, 4, 0, 0, 0, 0}
                     : new byte[] {0x37, 0, 0, 20, 0, 0, 0x70, 0, 0x05, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0x20, 0, 0, 0, 0, 0};
               send(out, logonWrite ? 0x23 : data == null ? 0x35 : 0x25, 0, 0, 0);
               break;
            case 0x26:
               out.write(dataFrame(flags, data));
               out.flush();
               break;
            case 0x28:
               send(out, 0x35, 0, 0, 0);
               break;
            case 0x29:   // the logon page the monitor writes, read whole
               int head = (flags & 2) != 0 ? 6 : 4;
               int total = head;
               for (int i = 2; i < head; i++)
                  total += (buf[i] & 0xff) << 8 * (head - 1 - i);
               for (int r; n < total && (r = in.read(buf, n, Math.min(total, buf.length) - n)) > 0; )
                  n += r;
               status = logon(a, Arrays.copyOf(buf, n), session);
               send(out, 0x35, 0, 0, 0);
               break;
            case 0x36:
               out.write(status);
               out.flush();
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

   /** The status (type 0x80) of a logon or logoff page (which ends the session its CDB carried). */
   private byte[] logon(DfArray a, byte[] page, ByteBuffer session)
   {
      byte[] status = new byte[132];
      status[0] = 0x37;
      status[3] = (byte) 0x80;
      if (!a.accepts(page))
         status[4] = 0x01;   // refused: no session
      else if (page[38] == 0)
      {
         byte[] id = new byte[32];
         new Random().nextBytes(id);
         System.arraycopy(id, 0, status, 100, 32);
         sessions.add(ByteBuffer.wrap(id));
      }
      else if (session != null)
         sessions.remove(session);
      return status;
   }

   /** Starts the web side on 127.0.0.1:port (the simple-trace pages, see above). */
   public void startWeb(int port) throws IOException
   {
      web = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 5);
      web.createContext("/", this::page);
      web.start();
   }

   private void page(HttpExchange x) throws IOException
   {
      DfArray a = array;
      String text;
      switch (x.getRequestURI().getPath())
      {
         case "/strc_start":
            statusPolls = 0;
            text = "MESSAGE:Simple trace started\r\nSTATUS:OK\r\nURL:strc_status\r\n";
            break;
         case "/strc_status":
            text = ++statusPolls < 2 ? "STATUS:OK\r\nURL:strc_status\r\n"
                  : "STATUS:END\r\nSIZE: " + a.trace().length() + "\r\nURL:strc_trace\r\n";
            break;
         case "/normal/ssa/smpl_trc_dec.htm":
            text = "<html><body>Simple trace</body></html>";
            break;
         case "/normal/ssa/smpl_trc_exe.htm":
            text = "<html><head><meta http-equiv=\"refresh\" content=\"5;URL=/normal/cga/SmplTrcChg.cgi/RES\">"
                 + "</head><body>Simple trace: Now Executing</body></html>";
            break;
         case "/normal/cga/SmplTrcChg.cgi/RES":
            text = "<html><body>Simple trace collected <input type=\"button\" name=\"btn\" value=\"Download\">"
                 + "</body></html>";
            break;
         case "/strc_trace":
         case "/normal/cga/GetTrace.cgi/0/SMPL":
            text = a.trace();
            break;
         default:
            x.sendResponseHeaders(404, -1);
            x.close();
            return;
      }
      byte[] body = text.getBytes(StandardCharsets.ISO_8859_1);
      x.sendResponseHeaders(200, body.length);
      x.getResponseBody().write(body);
      x.close();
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
      DfArray array = DfArray.named(args.length > 1 ? args[1] : "df800");
      if (args.length > 4)
      {
         array.account = args[3];
         array.password = args[4];
      }
      DfArrayStandIn standIn = new DfArrayStandIn(Integer.parseInt(args[0]), array);
      int webPort = args.length > 2 ? Integer.parseInt(args[2]) : 80;
      standIn.startWeb(webPort);
      System.out.println("DF array stand-in on 127.0.0.1:" + standIn.getPort() + ", web side on 127.0.0.1:" + webPort);
      BufferedReader commands = new BufferedReader(new InputStreamReader(System.in));
      for (String line; (line = commands.readLine()) != null; )
      {
         String[] words = line.trim().split("\\s+");
         if (words.length == 2 && words[0].equals("fail") && words[1].matches("\\d{1,2}")
               && Integer.parseInt(words[1]) < array.drives)
            array.failedDrive = Integer.parseInt(words[1]);
         else if (words.length == 1 && words[0].equals("restore"))
            array.failedDrive = -1;
         else
         {
            System.out.println("commands: fail N (a drive of unit 0, 0-" + (array.drives - 1) + "), restore");
            continue;
         }
         System.out.println("failed drive: " + (array.failedDrive < 0 ? "none" : "unit 0 HDU " + array.failedDrive));
      }
      Thread.currentThread().join();   // stdin closed: keep serving
   }
}
