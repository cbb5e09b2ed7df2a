package elvovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.Socket;
import java.util.List;
import java.util.Vector;

import javax.net.ssl.SSLServerSocket;

import org.junit.Test;

import EvnoTo.NntpClient;

/**
 * Nntps over implicit TLS against a news server in the test (127.0.0.1, port 0, keytool
 * certificate): selects a group, reads its overview and posts an article (dot-stuffed). The
 * component's engine does it, behind the licence check.
 */
public class NntpsTest {

  @Test(timeout = 30000)
  public void readsOverviewAndPostsOverTls() throws Exception {
    final SSLServerSocket server = (SSLServerSocket) LoopbackPeers.serverContext().getServerSocketFactory()
        .createServerSocket(0, 1, InetAddress.getLoopbackAddress());
    final List<String> lines = new Vector<String>();
    Thread peer = new Thread(() -> {
      try (Socket s = server.accept()) {
        s.setSoTimeout(10000);
        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1"));
        OutputStream out = s.getOutputStream();
        out.write("200 news ready\r\n".getBytes());
        boolean article = false;
        for (String line; (line = in.readLine()) != null; ) {
          lines.add(line);
          String reply = null;
          if (article) {
            if (line.equals(".")) { article = false; reply = "240 article posted"; }
          } else if (line.startsWith("GROUP")) {
            reply = "211 2 1 2 monitor.alerts";
          } else if (line.startsWith("XOVER")) {
            reply = "224 overview\r\n1\tArray alert\tops@example.org\t17 Dec 2026\t<a1@example.org>\t\t120\t5\r\n"
                + "2\tFan alert\tops@example.org\t17 Dec 2026\t<a2@example.org>\t<a1@example.org>\t80\t3\r\n.";
          } else if (line.equals("POST")) {
            article = true;
            reply = "340 send article";
          } else {
            reply = line.equals("QUIT") ? "205 bye" : "500 unknown";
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
    peer.start();

    Nntps nntps = new Nntps();
    nntps.addNntpsEventListener(new DefaultNntpsEventListener() {
      public void SSLServerAuthentication(NntpsSSLServerAuthenticationEvent e) {
        e.accept = true;
      }
    });
    nntps.setNewsServer("127.0.0.1");
    nntps.setNewsPort(server.getLocalPort());
    nntps.setSSLStartMode(Nntps.sslImplicit);
    Field f = Nntps.class.getDeclaredField("engine");
    f.setAccessible(true);
    NntpClient engine = (NntpClient) f.get(nntps);
    engine.setGroup("monitor.alerts");
    assertEquals(2, nntps.getArticleCount());
    nntps.setOverviewRange("1-2");
    engine.getOverview();
    assertEquals(2, nntps.getArticleList().size());
    assertEquals("Fan alert", nntps.getArticleList().item(1).getSubject());
    assertEquals(80, nntps.getArticleList().item(1).getArticleSize());
    nntps.setArticleFrom("monitor@example.org");
    nntps.setArticleSubject("Daily report");
    nntps.setArticleText("All arrays fine.\r\n.end");
    engine.post();
    engine.disconnect();
    peer.join(10000);
    server.close();
    String all = String.join("\n", lines);
    assertTrue(all, all.contains("POST\nFrom: monitor@example.org\nSubject: Daily report\nNewsgroups: monitor.alerts\n\n"
        + "All arrays fine.\n..end\n.\nQUIT"));
  }
}
