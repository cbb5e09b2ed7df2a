package MiteRex;

import static org.junit.Assert.*;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import org.junit.Test;

/**
 * XmppAgent against a small XMPP server on loopback (in the test): SASL PLAIN, resource binding,
 * session, roster; after the client's presence it sends a buddy's presence and a message, and it
 * records the client's message stanza.
 */
public class XmppAgentTest {

  static final String STREAM = "<?xml version='1.0'?><stream:stream xmlns='jabber:client'"
      + " xmlns:stream='http://etherx.jabber.org/streams' id='s1' from='localhost' version='1.0'>";

  static class Server extends Thread {
    final ServerSocket socket;
    final StringBuffer received = new StringBuffer();

    Server() throws Exception {
      socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
      setDaemon(true);
      start();
    }

    private static String id(String stanza) {
      stanza = stanza.replace("id =", "id=");
      int i = stanza.indexOf("id=");
      return i < 0 ? "x" : stanza.substring(i + 4, stanza.indexOf(stanza.charAt(i + 3), i + 4));
    }

    public void run() {
      try (Socket s = socket.accept()) {
        s.setSoTimeout(10000);
        InputStream in = s.getInputStream();
        OutputStream out = s.getOutputStream();
        StringBuffer buf = new StringBuffer();
        byte[] b = new byte[4096];
        boolean authenticated = false;
        boolean presenceSent = false;
        for (int n; (n = in.read(b)) > 0; ) {
          buf.append(new String(b, 0, n, "UTF-8"));
          String t = buf.toString();
          String reply = null;
          if (t.contains("<stream:stream") && !authenticated) {
            reply = STREAM + "<stream:features><mechanisms xmlns='urn:ietf:params:xml:ns:xmpp-sasl'>"
                + "<mechanism>PLAIN</mechanism></mechanisms></stream:features>";
          } else if (t.contains("</auth>")) {
            // PLAIN: authzid NUL user NUL password, base64
            boolean ok = t.contains("AGFsaWNlAHNlY3JldA==");
            authenticated = ok;
            reply = ok ? "<success xmlns='urn:ietf:params:xml:ns:xmpp-sasl'/>"
                : "<failure xmlns='urn:ietf:params:xml:ns:xmpp-sasl'><not-authorized/></failure>";
          } else if (t.contains("<stream:stream")) {
            reply = STREAM + "<stream:features><bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'/>"
                + "<session xmlns='urn:ietf:params:xml:ns:xmpp-session'/></stream:features>";
          } else if (t.startsWith("<iq") && (t.endsWith("</iq>") || t.endsWith("/>"))) {
            reply = t.contains("xmpp-bind")
                ? "<iq type='result' id='" + id(t) + "'><bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'><jid>alice@localhost/r</jid></bind></iq>"
                : t.contains("jabber:iq:roster")
                ? "<iq type='result' id='" + id(t) + "'><query xmlns='jabber:iq:roster'><item jid='bob@localhost' name='Bob'"
                    + " subscription='both'><group>Friends</group></item></query></iq>"
                : "<iq type='result' id='" + id(t) + "'/>";
          } else if (t.contains("</presence>") || t.contains("</message>") || t.contains("</stream:stream>")) {
            received.append(t);
            if (t.contains("</presence>") && !presenceSent) {
              presenceSent = true;
              reply = "<presence from='bob@localhost/home'><status>here</status></presence>"
                  + "<message from='bob@localhost/home' to='alice@localhost/r' type='chat' id='m1'><body>hi &amp; bye</body></message>";
            }
            if (t.contains("</stream:stream>")) return;
          } else {
            continue;
          }
          buf.setLength(0);
          if (reply != null) {
            out.write(reply.getBytes("UTF-8"));
            out.flush();
          }
        }
      } catch (Exception e) {
        received.append(e);
      }
    }
  }

  static class Events implements XmppListener {
    final StringBuffer log = new StringBuffer();
    public void fireConnectionStatus(String event, int code, String description) { log.append("status ").append(event).append('\n'); }
    public void fireConnected(int code, String description) { log.append("connected ").append(code).append('\n'); }
    public void fireDisconnected(int code, String description) { log.append("disconnected ").append(code).append('\n'); }
    public void fireError(int code, String description) { log.append("error ").append(code).append('\n'); }
    public void firePITrail(int type, String packet) { }
    public void fireMessageIn(String id, String user, String domain, String resource, int type, String subject,
        String thread, String body, String html, String xml) {
      log.append("message ").append(user).append('@').append(domain).append(' ').append(body).append('\n');
    }
    public void firePresence(String user, String domain, String resource, int availability, String status) {
      log.append("presence ").append(user).append('@').append(domain).append('/').append(resource).append(' ').append(status).append('\n');
    }
    public void fireSubscriptionRequest(String user, String domain, boolean[] accept) { }
    public void fireIQ(String xml, String id, String type, boolean[] handled) { }
    public void fireSync() { }
    public void fireBuddyUpdate(int index) { }
  }

  private static XmppAgent agent(Events events, Server server) throws Exception {
    XmppAgent agent = new XmppAgent(events, new Object());
    agent.setSslWaitMode(3); // the server in the test speaks plain XMPP
    agent.setServerHost("127.0.0.1");
    agent.setServerPort(server.socket.getLocalPort());
    agent.setServerName("localhost");
    return agent;
  }

  @Test
  public void logsInSendsAndReceives() throws Exception {
    Server server = new Server();
    Events events = new Events();
    XmppAgent agent = agent(events, server);
    agent.login("alice", "secret");
    assertEquals(1, agent.getBuddyCount());
    assertEquals("bob@localhost", agent.getBuddy(0).getJid());
    assertEquals("Friends", agent.getBuddy(0).groups);
    agent.bodyText = "see you";
    agent.sendMessage("bob@localhost");
    for (long end = System.currentTimeMillis() + 5000; events.log.indexOf("message") < 0 && System.currentTimeMillis() < end; ) {
      agent.processEvents();
    }
    agent.disconnect();
    server.join(5000);
    assertEquals("status Remote host connection complete.\nconnected 0\npresence bob@localhost/home here\n"
        + "message bob@localhost hi & bye\nstatus Remote host disconnected.\ndisconnected 0\n", events.log.toString());
    assertTrue(server.received.toString(), server.received.indexOf("to='bob@localhost'") >= 0
        && server.received.indexOf("<body>see you</body>") >= 0);
  }

  @Test
  public void badPasswordIsRefused() throws Exception {
    Server server = new Server();
    XmppAgent agent = agent(new Events(), server);
    try {
      agent.login("alice", "wrong");
      fail("no error");
    } catch (ControlException e) {
      assertEquals(XmppAgent.ERROR_AUTH_FAILED, e.errorCode);
    }
  }

  @Test
  public void htmlBodyKeepsAccentedLetters() throws Exception {
    XmppAgent agent = new XmppAgent(new Events(), new Object());
    agent.readHeader(new NameValuePair("ParseHTML=true"));
    agent.setBody("<html><body>caf\u00e9</body></html>");
    assertEquals("caf\u00e9", agent.bodyText);
  }
}
