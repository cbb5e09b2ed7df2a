package MiteRex;

import java.net.Socket;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * The SSL session used when DefaultSslSession cannot be set up: the JDK's default socket factory,
 * whose default trust managers decide on the peer's certificate.
 */
public class FallbackSslSession extends SslSession {

   public FallbackSslSession(ParserBase parent, Object lock) {
      super(parent, lock);
   }

   public void attach(Socket socket, boolean client) throws ControlException {
      try {
         String host = (socket.getInetAddress() == null) ? "" : socket.getInetAddress().getHostName();
         sslSocket = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(socket, host, socket.getPort(), true);
      } catch (Exception e) {
         throw new ControlException(13001, "Cannot create SSL socket: " + e.getMessage());
      }
   }
}
