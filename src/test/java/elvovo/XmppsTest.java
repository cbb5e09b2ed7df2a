package elvovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.Socket;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLServerSocket;

import org.junit.Test;

import EvnoTo.XmppAgent;

/**
 * Xmpps over implicit TLS against an XMPP server in the test (127.0.0.1, port 0, keytool
 * certificate): opens the stream, logs in with SASL PLAIN, binds a resource, starts the session,
 * gets the roster, goes available, sends a message and closes the stream. The component's engine
 * does it, behind the licence check.
 */
public class XmppsTest {
  private static final String HEADER = "<?xml version='1.0'?><stream:stream xmlns='jabber:client' "
      + "xmlns:stream='http://etherx.jabber.org/streams' id='s1' from='example.org' version='1.0'>";

  @Test(timeout = 30000)
  public void logsInAndSendsMessageOverTls() throws Exception {
    final SSLServerSocket server = (SSLServerSocket) LoopbackPeers.serverContext().getServerSocketFactory()
        .createServerSocket(0, 1, InetAddress.getLoopbackAddress());
    final List<String> got = new Vector<String>();
    Thread peer = new Thread(() -> {
      try (Socket s = server.accept()) {
        s.setSoTimeout(10000);
        InputStream in = s.getInputStream();
        OutputStream out = s.getOutputStream();
        StringBuilder buf = new StringBuilder();
        boolean authed = false;
        byte[] b = new byte[4096];
        Pattern element = Pattern.compile("^\\s*(<\\?xml[^>]*>)?\\s*(<stream:stream[^>]*>|</stream:stream>|<(\\w+)[^>]*/>|<(\\w+)[^>]*>.*?</\\4>)", Pattern.DOTALL);
        while (true) {
          Matcher m = element.matcher(buf);
          if (!m.find()) {
            int n = in.read(b);
            if (n < 0) break;
            buf.append(new String(b, 0, n, "UTF-8"));
            continue;
          }
          String e = m.group(2);
          buf.delete(0, m.end());
          Matcher id = Pattern.compile("id\\s*=\\s*'([^']*)'").matcher(e);
          String reply = null;
          if (e.startsWith("<stream:stream")) {
            reply = HEADER + (authed ? "<stream:features><bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'/>"
                + "<session xmlns='urn:ietf:params:xml:ns:xmpp-session'/></stream:features>"
                : "<stream:features><mechanisms xmlns='urn:ietf:params:xml:ns:xmpp-sasl'><mechanism>PLAIN</mechanism>"
                + "</mechanisms></stream:features>");
          } else if (e.startsWith("<auth")) {
            authed = true;
            got.add(e);
            reply = "<success xmlns='urn:ietf:params:xml:ns:xmpp-sasl'/>";
          } else if (e.startsWith("<iq") && id.find()) {
            got.add(e.contains("bind") ? "bind" : e.contains("session") ? "session" : e.contains("roster") ? "roster" : e);
            reply = "<iq type='result' id='" + id.group(1) + "'>" + (e.contains("bind")
                ? "<bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'><jid>monitor@example.org/agent</jid></bind>" : "") + "</iq>";
          } else if (e.equals("</stream:stream>")) {
            got.add(e);
            out.write("</stream:stream>".getBytes());
            break;
          } else {
            got.add(e);
          }
          if (reply != null) {
            out.write(reply.getBytes("UTF-8"));
            out.flush();
          }
        }
      } catch (Exception e) {
        got.add(e.toString());
      }
    });
    peer.start();

    Xmpps xmpps = new Xmpps();
    xmpps.addXmppsEventListener(new DefaultXmppsEventListener() {
      public void SSLServerAuthentication(XmppsSSLServerAuthenticationEvent e) {
        e.accept = true;
      }
    });
    xmpps.setIMServer("127.0.0.1");
    xmpps.setIMPort(server.getLocalPort());
    xmpps.setSSLStartMode(Xmpps.sslImplicit);
    xmpps.setServerDomain("example.org");
    xmpps.setMessageText("Array 1 failed.");
    Field f = Xmpps.class.getDeclaredField("agentImpl");
    f.setAccessible(true);
    XmppAgent engine = (XmppAgent) f.get(xmpps);
    engine.connect("monitor", "secret");
    engine.sendMessage("ops@example.org");
    engine.disconnect();
    peer.join(10000);
    server.close();
    String all = String.join("\n", got);
    assertTrue(all, got.get(0).contains(java.util.Base64.getEncoder().encodeToString("\0monitor\0secret".getBytes())));
    assertEquals(all, "bind", got.get(1));
    assertTrue(all, all.contains("\nsession\nroster\n<presence"));
    assertTrue(all, all.contains("to='ops@example.org'") && all.contains("<body>Array 1 failed.</body>"));
    assertTrue(all, all.endsWith("</stream:stream>"));
  }
}
