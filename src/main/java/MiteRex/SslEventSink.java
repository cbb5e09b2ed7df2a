package MiteRex;

import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The Netclock engine (teltetix.Netclock names it SslEventSink): asks timeServer for the time, by the
 * TIME protocol (RFC 868, protocol 0, TCP port 37: seconds since 1900) or SNTP (RFC 4330, protocol 1,
 * UDP port 123). serverTime and localTime hold the server's and this machine's time of the answer.
 */
public class SslEventSink extends ParserBase {
   public static final int TIME = 0;
   public static final int SNTP = 1;
   /** Seconds from 1900-01-01 to 1970-01-01. */
   private static final long EPOCH_OFFSET = 2208988800L;

   public int protocol = TIME;
   public String timeServer = "";
   public int timePort = 37;
   public String serverTime = "";
   public String localTime = "";
   public String localHost = "";
   private boolean busy = false;
   private ErrorListener listener = null;

   public SslEventSink(Object listener, Object lock) {
      super(lock);
      if (listener instanceof ErrorListener) {
         this.listener = (ErrorListener) listener;
      }
   }

   /** Setting the protocol also sets its usual port. */
   public void setProtocol(int protocol) throws ControlException {
      if (protocol != TIME && protocol != SNTP) {
         throw new ControlException(202, "Invalid protocol: " + protocol + ".");
      }
      this.protocol = protocol;
      timePort = (protocol == TIME) ? 37 : 123;
   }

   public String getLocalHost() {
      return localHost;
   }

   public void setLocalHost(String localHost) {
      this.localHost = StringUtil.normalize(localHost);
   }

   public boolean isIdle() {
      return !busy;
   }

   private static String format(long millis) {
      return new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(new Date(millis));
   }

   /** Asks the server for its time and fills serverTime and localTime. */
   public void getTime() throws ControlException {
      synchronized (lock) {
         if (busy) {
            throw new ControlException(143, "Busy performing current action.");
         }
         busy = true;
      }
      try {
         reset();
         int millis = (timeout > 0) ? timeout * 1000 : 0;
         InetAddress local = (localHost.length() > 0) ? InetAddress.getByName(localHost) : null;
         long serverMillis;
         if (protocol == TIME) {
            Socket s = new Socket();
            try {
               s.bind(new InetSocketAddress(local, 0));
               s.connect(new InetSocketAddress(timeServer, timePort), millis);
               s.setSoTimeout(millis);
               InputStream in = s.getInputStream();
               long seconds = 0;
               for (int i = 0; i < 4; i++) {
                  int b = in.read();
                  if (b < 0) {
                     throw new ControlException(32000, "Connection closed before the time was read.");
                  }
                  seconds = (seconds << 8) | b;
               }
               serverMillis = (seconds - EPOCH_OFFSET) * 1000;
            } finally {
               s.close();
            }
         } else {
            DatagramSocket s = new DatagramSocket(new InetSocketAddress(local, 0));
            try {
               s.setSoTimeout(millis);
               byte[] request = new byte[48];
               request[0] = 0x1B; // LI 0, version 3, mode 3 (client)
               s.send(new DatagramPacket(request, 48, InetAddress.getByName(timeServer), timePort));
               byte[] reply = new byte[48];
               DatagramPacket p = new DatagramPacket(reply, 48);
               s.receive(p);
               long seconds = 0;
               for (int i = 40; i < 44; i++) {
                  seconds = (seconds << 8) | (reply[i] & 0xff);
               }
               long fraction = 0;
               for (int i = 44; i < 48; i++) {
                  fraction = (fraction << 8) | (reply[i] & 0xff);
               }
               serverMillis = (seconds - EPOCH_OFFSET) * 1000 + (fraction * 1000 >>> 32);
            } finally {
               s.close();
            }
         }
         onBytesProcessed(4);
         serverTime = format(serverMillis);
         localTime = format(System.currentTimeMillis());
      } catch (java.net.SocketTimeoutException e) {
         throw new ControlException(ERR_TIMEOUT, "Timeout.");
      } catch (java.io.IOException e) {
         throw new ControlException(e);
      } finally {
         busy = false;
         endAction();
      }
   }

   /** Gets the server's time; the system clock cannot be set from this engine. */
   public void getAndSetTime() throws ControlException {
      getTime();
      throw new ControlException(702, "Setting the system time is not supported on this platform.");
   }

   public void fireError(int code, String description) {
      if (listener != null) {
         listener.fireError(code, description);
      }
   }
}
