package elvovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.security.KeyStore;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.junit.Test;

import EvnoTo.SslEventForwarder;

/**
 * Ipdaemons as a TLS server on 127.0.0.1 with a keytool certificate, asking the client for its
 * certificate; a TLS client in the test sends a line and gets the answer the server sends back
 * from its DataIn event. The component is set up through its setters; its engine sends, behind the
 * licence check.
 */
public class IpdaemonsTest {

  @Test
  public void servesTlsClientAndAsksForItsCertificate() throws Exception {
    final Ipdaemons daemon = new Ipdaemons();
    Field f = Ipdaemons.class.getDeclaredField("engine");
    f.setAccessible(true);
    final SslEventForwarder engine = (SslEventForwarder) f.get(daemon);
    final String[] clientSubject = new String[1];
    final String[] listedConnection = new String[1];
    daemon.addIpdaemonsEventListener(new DefaultIpdaemonsEventListener() {
      public void SSLClientAuthentication(IpdaemonsSSLClientAuthenticationEvent e) {
        clientSubject[0] = e.certSubject;
        e.accept = true;
      }

      public void dataIn(IpdaemonsDataInEvent e) {
        for (Object o : daemon.getConnections().entrySet())
          listedConnection[0] = ((Connection) ((java.util.Map.Entry) o).getValue()).getConnectionId();
        try {
          engine.sendLine(e.connectionId, "echo " + new String(e.text));
        } catch (Exception ex) {
          throw new RuntimeException(ex);
        }
      }
    });
    String store = LoopbackPeers.keyStore().getPath();
    daemon.setSSLCert(new Certificate(Certificate.cstPFXFile, store, LoopbackPeers.PASSWORD, "*"));
    daemon.setSSLStartMode(Ipdaemons.sslImplicit);
    daemon.setSSLAuthenticateClients(true);
    daemon.setDefaultEOL("\r\n");
    daemon.setLocalHost("127.0.0.1");
    daemon.setLocalPort(0);
    daemon.setListening(true);

    // The client presents the same keytool certificate and trusts the server's.
    KeyStore ks = KeyStore.getInstance("PKCS12");
    try (java.io.FileInputStream in = new java.io.FileInputStream(store)) {
      ks.load(in, LoopbackPeers.PASSWORD.toCharArray());
    }
    KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    kmf.init(ks, LoopbackPeers.PASSWORD.toCharArray());
    SSLContext ctx = SSLContext.getInstance("TLS");
    ctx.init(kmf.getKeyManagers(), new TrustManager[] {new X509TrustManager() {
      public void checkClientTrusted(X509Certificate[] c, String a) { }
      public void checkServerTrusted(X509Certificate[] c, String a) { }
      public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
    }}, null);
    final String[] answer = new String[1];
    final SSLSocket client = (SSLSocket) ctx.getSocketFactory().createSocket("127.0.0.1", daemon.getLocalPort());
    Thread t = new Thread(() -> {
      try {
        client.setSoTimeout(10000);
        client.getOutputStream().write("hello\r\n".getBytes());
        client.getOutputStream().flush();
        answer[0] = new BufferedReader(new InputStreamReader(client.getInputStream())).readLine();
      } catch (Exception e) {
        answer[0] = e.toString();
      }
    });
    t.start();
    long deadline = System.currentTimeMillis() + 10000;
    while (t.isAlive() && System.currentTimeMillis() < deadline) engine.doEvents();
    client.close();
    engine.shutdown();
    assertEquals("echo hello", answer[0]);
    assertTrue(clientSubject[0], clientSubject[0].contains("127.0.0.1"));
    assertTrue(listedConnection[0] != null);   // the entry set shows each connection
  }
}
