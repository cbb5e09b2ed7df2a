package EvnoTo;

import java.io.ByteArrayInputStream;
import java.net.Socket;
import java.security.KeyStore;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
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
 * SSL over javax.net.ssl. The server certificate is checked by the JDK's trust managers; a
 * certificate they refuse is offered to onServerAuthentication, which may accept it. The client
 * certificate, when set, gives the key.
 */
public class JsseSSLProvider extends SSLProvider {

  public JsseSSLProvider(RecordingSession parent, Object lock) {
    super(parent, lock);
  }

  /** Server certificate offered for acceptance: accept[0] is set to take it. */
  public void onServerAuthentication(byte[] certEncoded, String subject, String issuer, String status, boolean[] accept) {
  }

  public void onStatus(String message) {
  }

  public void onNegotiationDone(ControlException error, Object oldSocket, Object newSocket) {
  }

  public void log(String message) {
    onStatus(message);
  }

  public void onError(TelteTixException error, Object target, Object source) {
    onNegotiationDone(error == null ? null : new ControlException(error.errorCode, error.getMessage()), target, source);
  }

  private X509TrustManager defaultTrust() throws Exception {
    TrustManagerFactory f = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
    f.init((KeyStore) null);
    TrustManager[] tms = f.getTrustManagers();
    for (int i = 0; i < tms.length; i++) if (tms[i] instanceof X509TrustManager) return (X509TrustManager) tms[i];
    throw new Exception("No X.509 trust manager.");
  }

  public void setupSocket(Socket socket, boolean reuseSession) throws TelteTixException {
    try {
      final X509TrustManager jdk = defaultTrust();
      TrustManager trust = new X509ExtendedTrustManager() {
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws java.security.cert.CertificateException {
          check(chain, authType, true, null);
        }

        public void checkServerTrusted(X509Certificate[] chain, String authType) throws java.security.cert.CertificateException {
          check(chain, authType, false, null);
        }

        public void checkClientTrusted(X509Certificate[] chain, String authType, Socket s) throws java.security.cert.CertificateException {
          check(chain, authType, true, s);
        }

        public void checkServerTrusted(X509Certificate[] chain, String authType, Socket s) throws java.security.cert.CertificateException {
          check(chain, authType, false, s);
        }

        public void checkClientTrusted(X509Certificate[] chain, String authType, SSLEngine e) throws java.security.cert.CertificateException {
          check(chain, authType, true, null);
        }

        public void checkServerTrusted(X509Certificate[] chain, String authType, SSLEngine e) throws java.security.cert.CertificateException {
          check(chain, authType, false, null);
        }

        /** The peer's certificate (a server's, or a client's on a server connection) offered to the owner. */
        private void check(X509Certificate[] chain, String authType, boolean client, Socket s) throws java.security.cert.CertificateException {
          X509Certificate cert = chain[0];
          serverCert = new StoredCertificate(cert.getEncoded());
          String status = "OK";
          try {
            if (client) jdk.checkClientTrusted(chain, authType);
            else if (s != null && jdk instanceof X509ExtendedTrustManager) ((X509ExtendedTrustManager) jdk).checkServerTrusted(chain, authType, s);
            else jdk.checkServerTrusted(chain, authType);
          } catch (java.security.cert.CertificateException e) {
            status = e.getMessage() == null ? "Certificate not trusted." : e.getMessage();
          }
          boolean[] accept = {status.equals("OK")};
          if (!accept[0] && trustedCert != null && java.util.Arrays.equals(trustedCert.getEncoded(), cert.getEncoded())) accept[0] = true;
          StoredCertificate known = parent instanceof SSLFirewallControl ? ((SSLFirewallControl) parent).sslServerCert : null;
          if (!accept[0] && known != null && java.util.Arrays.equals(known.getEncoded(), cert.getEncoded())) accept[0] = true;
          onServerAuthentication(cert.getEncoded(), cert.getSubjectX500Principal().getName(), cert.getIssuerX500Principal().getName(), status, accept);
          if (!accept[0]) throw new java.security.cert.CertificateException("Server certificate not accepted: " + status);
        }

        /** None named: a server asking for a client certificate takes one of any issuer to the owner's check. */
        public X509Certificate[] getAcceptedIssuers() {
          return new X509Certificate[0];
        }
      };
      KeyManager[] keys = null;
      if (clientCertificate != null && clientCertificate.hasPrivateKey()) {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(null, null);
        char[] pass = new char[0];
        ks.setKeyEntry("client", clientCertificate.getPrivateKey(), pass,
            new java.security.cert.Certificate[] {clientCertificate.getX509Certificate()});
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        keys = kmf.getKeyManagers();
      }
      SSLContext context = SSLContext.getInstance(protocol.length() == 0 ? "TLS" : protocol);
      context.init(keys, new TrustManager[] {trust}, null);
      SSLSocketFactory factory = context.getSocketFactory();
      String host = providerName.length() == 0 || providerName.equals("*") ? socket.getInetAddress().getHostAddress() : providerName;
      sslSocket = (SSLSocket) factory.createSocket(socket, host, socket.getPort(), true);
      if (host.equals(providerName)) {
        SSLParameters params = sslSocket.getSSLParameters();
        params.setEndpointIdentificationAlgorithm("HTTPS");
        sslSocket.setSSLParameters(params);
      }
    } catch (Exception e) {
      throw new TelteTixException(e, 13003, "Cannot set up SSL: " + e.getMessage());
    }
  }
}
