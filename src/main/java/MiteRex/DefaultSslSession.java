package MiteRex;

import java.net.Socket;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509ExtendedTrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * The SSL session of the connection engines through javax.net.ssl: the socket is layered in a
 * SSLSocket whose trust manager hands each peer certificate to onCertificate, with accept[0] set
 * to the JDK's own verdict, and refuses it unless the engine then accepts it.
 */
public class DefaultSslSession extends SslSession {
   private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
   private SSLSocketFactory factory = null;

   public DefaultSslSession(ParserBase parent, Object lock) throws Exception {
      super(parent, lock);
      reset();
      init();
   }

   public void reset() {
      factory = null;
   }

   public void init() throws ControlException {
      try {
         SSLContext context = SSLContext.getInstance(protocol);
         context.init(null, new TrustManager[] {new CheckingTrustManager()}, null);
         factory = context.getSocketFactory();
      } catch (Exception e) {
         throw new ControlException(13001, "Cannot initialize SSL context: " + e.getMessage());
      }
   }

   public void setProtocol(String protocol) {
      super.setProtocol(protocol);
      reset();
      init();
   }

   public void attach(Socket socket, boolean client) throws ControlException {
      if (factory == null) {
         init();
      }
      try {
         // client is the engine's session reuse flag; the mode and the host checked against the
         // certificate are the engine's own (through a firewall the socket's peer is the proxy).
         ConnectionBase owner = (parent instanceof ConnectionBase) ? (ConnectionBase) parent : null;
         String host = (owner != null && owner.sslClientMode && owner.connectHost.length() > 0) ? owner.connectHost
               : (socket.getInetAddress() == null) ? "" : socket.getInetAddress().getHostName();
         sslSocket = (SSLSocket) factory.createSocket(socket, host, socket.getPort(), true);
         if (owner != null && owner.sslClientMode) {
            SSLParameters params = sslSocket.getSSLParameters();
            params.setEndpointIdentificationAlgorithm("HTTPS");
            sslSocket.setSSLParameters(params);
         }
      } catch (Exception e) {
         throw new ControlException(13001, "Cannot create SSL socket: " + e.getMessage());
      }
   }

   /** Asks the default trust managers first, then the engine through onCertificate. */
   class CheckingTrustManager extends X509ExtendedTrustManager {
      private X509ExtendedTrustManager platform = null;

      CheckingTrustManager() throws Exception {
         TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
         tmf.init((KeyStore) null);
         TrustManager[] managers = tmf.getTrustManagers();
         for (int i = 0; i < managers.length; i++) {
            if (managers[i] instanceof X509ExtendedTrustManager) {
               platform = (X509ExtendedTrustManager) managers[i];
            }
         }
      }

      private void check(X509Certificate[] chain, String authType, boolean server, Socket socket) throws CertificateException {
         boolean[] accept = {false};
         try {
            if (server) {
               platform.checkServerTrusted(chain, authType, socket);
            } else {
               platform.checkClientTrusted(chain, authType, socket);
            }
            accept[0] = true;
         } catch (Exception e) {
            log("Certificate not trusted by default: " + e.getMessage());
         }
         X509Certificate cert = chain[0];
         synchronized (DATE_FORMAT) {
            onCertificate(cert.getEncoded(), DATE_FORMAT.format(cert.getNotBefore()),
               DATE_FORMAT.format(cert.getNotAfter()), cert.getPublicKey().getAlgorithm(), accept);
         }
         if (!accept[0]) {
            throw new CertificateException("The certificate was not accepted.");
         }
      }

      public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
         check(chain, authType, true, null);
      }

      public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
         check(chain, authType, false, null);
      }

      public void checkServerTrusted(X509Certificate[] chain, String authType, Socket socket) throws CertificateException {
         check(chain, authType, true, socket);
      }

      public void checkClientTrusted(X509Certificate[] chain, String authType, Socket socket) throws CertificateException {
         check(chain, authType, false, socket);
      }

      public void checkServerTrusted(X509Certificate[] chain, String authType, SSLEngine engine) throws CertificateException {
         check(chain, authType, true, null);
      }

      public void checkClientTrusted(X509Certificate[] chain, String authType, SSLEngine engine) throws CertificateException {
         check(chain, authType, false, null);
      }

      public X509Certificate[] getAcceptedIssuers() {
         return platform.getAcceptedIssuers();
      }
   }
}
