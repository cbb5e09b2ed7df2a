package MiteRex;

import java.net.Socket;

import javax.net.ssl.SSLParameters;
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
         // client is the engine's session reuse flag; the mode and the host checked against the
         // certificate are the engine's own (through a firewall the socket's peer is the proxy).
         ConnectionBase owner = (parent instanceof ConnectionBase) ? (ConnectionBase) parent : null;
         String host = (owner != null && owner.sslClientMode && owner.connectHost.length() > 0) ? owner.connectHost
               : (socket.getInetAddress() == null) ? "" : socket.getInetAddress().getHostName();
         sslSocket = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(socket, host, socket.getPort(), true);
         if (owner != null && owner.sslClientMode) {
            SSLParameters params = sslSocket.getSSLParameters();
            params.setEndpointIdentificationAlgorithm("HTTPS");
            sslSocket.setSSLParameters(params);
         }
      } catch (Exception e) {
         throw new ControlException(13001, "Cannot create SSL socket: " + e.getMessage());
      }
   }
}
