package MiteRex;

import java.net.Socket;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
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
         String host = (socket.getInetAddress() == null) ? "" : socket.getInetAddress().getHostName();
         sslSocket = (SSLSocket) factory.createSocket(socket, host, socket.getPort(), true);
      } catch (Exception e) {
         throw new ControlException(13001, "Cannot create SSL socket: " + e.getMessage());
      }
   }

   /** Asks the default trust managers first, then the engine through onCertificate. */
   class CheckingTrustManager implements X509TrustManager {
      private X509TrustManager platform = null;

      CheckingTrustManager() throws Exception {
         TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
         tmf.init((KeyStore) null);
         TrustManager[] managers = tmf.getTrustManagers();
         for (int i = 0; i < managers.length; i++) {
            if (managers[i] instanceof X509TrustManager) {
               platform = (X509TrustManager) managers[i];
            }
         }
      }

      private void check(X509Certificate[] chain, String authType, boolean server) throws CertificateException {
         boolean[] accept = {false};
         try {
            if (server) {
               platform.checkServerTrusted(chain, authType);
            } else {
               platform.checkClientTrusted(chain, authType);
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
         check(chain, authType, true);
      }

      public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
         check(chain, authType, false);
      }

      public X509Certificate[] getAcceptedIssuers() {
         return platform.getAcceptedIssuers();
      }
   }
}
