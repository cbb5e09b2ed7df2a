package elvovo;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * Test peers on loopback: a key store made with keytool at test time, and a CONNECT proxy.
 */
final class LoopbackPeers {
  static final String PASSWORD = "elvovo-test";
  private static File store;

  private LoopbackPeers() { }

  /** A PKCS#12 store holding one self-signed RSA key for CN=127.0.0.1, made once per run. */
  static synchronized File keyStore() throws Exception {
    if (store == null) {
      File dir = Files.createTempDirectory("elvovo").toFile();
      store = new File(dir, "server.p12");
      Process p = new ProcessBuilder("keytool", "-genkeypair", "-alias", "server", "-keyalg", "RSA",
          "-keysize", "2048", "-validity", "2", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1",
          "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", PASSWORD)
          .redirectErrorStream(true).start();
      p.getInputStream().readAllBytes();
      if (p.waitFor() != 0) throw new IllegalStateException("keytool failed");
    }
    return store;
  }

  static SSLContext serverContext() throws Exception {
    KeyStore ks = KeyStore.getInstance("PKCS12");
    try (InputStream in = new FileInputStream(keyStore())) {
      ks.load(in, PASSWORD.toCharArray());
    }
    KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    kmf.init(ks, PASSWORD.toCharArray());
    SSLContext ctx = SSLContext.getInstance("TLS");
    ctx.init(kmf.getKeyManagers(), null, null);
    return ctx;
  }

  /** A started HTTPS server on 127.0.0.1 (keytool certificate) serving handler at /; the caller stops it. */
  static HttpsServer httpsServer(HttpHandler handler) throws Exception {
    HttpsServer server = HttpsServer.create(new java.net.InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.setHttpsConfigurator(new HttpsConfigurator(serverContext()));
    server.createContext("/", handler);
    server.start();
    return server;
  }

  static String url(HttpsServer server, String path) {
    return "https://127.0.0.1:" + server.getAddress().getPort() + path;
  }

  /**
   * A one-client SMTP server on 127.0.0.1 (TLS from the start when implicit, else on STARTTLS;
   * AUTH gets a CRAM-MD5 challenge).
   * Every line the client sent, DATA included, goes to lines; the thread ends after QUIT.
   */
  static Thread smtpServer(final ServerSocket ss, final boolean implicit, final java.util.List<String> lines) {
    Thread t = new Thread(() -> {
      try (Socket plain = ss.accept()) {
        Socket s = plain;
        if (implicit) s = tls(plain);
        s.setSoTimeout(10000);
        java.io.BufferedReader in = new java.io.BufferedReader(new java.io.InputStreamReader(s.getInputStream(), "ISO-8859-1"));
        OutputStream out = s.getOutputStream();
        out.write("220 ready\r\n".getBytes());
        boolean data = false;
        for (String line; (line = in.readLine()) != null; ) {
          lines.add(line);
          String reply = null;
          if (data) {
            if (line.equals(".")) { data = false; reply = "250 queued"; }
          } else if (line.startsWith("EHLO")) {
            reply = "250-localhost\r\n250 STARTTLS";
          } else if (line.equals("STARTTLS")) {
            out.write("220 go ahead\r\n".getBytes());
            s = tls(s);
            s.setSoTimeout(10000);
            in = new java.io.BufferedReader(new java.io.InputStreamReader(s.getInputStream(), "ISO-8859-1"));
            out = s.getOutputStream();
          } else if (line.startsWith("AUTH")) {
            reply = "334 PDEyMzQ1QGxvY2FsaG9zdD4=";
          } else if (line.equals("DATA")) {
            data = true;
            reply = "354 go";
          } else {
            reply = line.equals("QUIT") ? "221 bye" : "250 ok";
          }
          if (reply != null) {
            out.write((reply + "\r\n").getBytes());
            out.flush();
          }
          if (line.equals("QUIT")) break;
        }
      } catch (Exception e) {
        lines.add(e.toString());
      }
    });
    t.start();
    return t;
  }

  private static Socket tls(Socket s) throws Exception {
    javax.net.ssl.SSLSocket t = (javax.net.ssl.SSLSocket) serverContext().getSocketFactory()
        .createSocket(s, "127.0.0.1", s.getPort(), true);
    t.setUseClientMode(false);
    t.startHandshake();
    return t;
  }

  /** An HTTP CONNECT proxy on 127.0.0.1; counts the tunnels it opened in tunnels[0]. */
  static ServerSocket connectProxy(final int[] tunnels) throws Exception {
    final ServerSocket ss = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
    Thread t = new Thread(() -> {
      while (!ss.isClosed()) {
        try {
          Socket c = ss.accept();
          StringBuilder head = new StringBuilder();
          InputStream in = c.getInputStream();
          while (!head.toString().endsWith("\r\n\r\n")) {
            int b = in.read();
            if (b < 0) break;
            head.append((char) b);
          }
          String[] target = head.toString().split(" ")[1].split(":");
          Socket s = new Socket(target[0], Integer.parseInt(target[1]));
          tunnels[0]++;
          c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes());
          pipe(in, s.getOutputStream());
          pipe(s.getInputStream(), c.getOutputStream());
        } catch (Exception e) {
          // the proxy closed, or a client went away
        }
      }
    });
    t.setDaemon(true);
    t.start();
    return ss;
  }

  private static void pipe(final InputStream in, final OutputStream out) {
    Thread t = new Thread(() -> {
      try {
        in.transferTo(out);
        out.close();
      } catch (Exception e) {
        // one side closed
      }
    });
    t.setDaemon(true);
    t.start();
  }
}
