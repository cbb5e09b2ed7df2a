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

import EvnoTo.ImapClient;

/**
 * Imaps over implicit TLS against an IMAP server in the test (127.0.0.1, port 0, keytool
 * certificate): logs in, lists mailboxes, selects one, fetches a message's envelope and one part
 * sent as a literal. The component's engine does it, behind the licence check.
 */
public class ImapsTest {
  private static final String ENVELOPE = "* 1 FETCH (UID 7 FLAGS (\\Seen) RFC822.SIZE 120 ENVELOPE (\"Thu, 17 Dec 2026 04:00:00 +0000\" "
      + "\"Array alert\" ((\"Ops\" NIL \"ops\" \"example.org\")) ((\"Ops\" NIL \"ops\" \"example.org\")) "
      + "((\"Ops\" NIL \"ops\" \"example.org\")) ((NIL NIL \"monitor\" \"example.org\")) NIL NIL NIL \"<a1@example.org>\"))";

  @Test(timeout = 30000)
  public void listsSelectsAndFetchesOverTls() throws Exception {
    final SSLServerSocket server = (SSLServerSocket) LoopbackPeers.serverContext().getServerSocketFactory()
        .createServerSocket(0, 1, InetAddress.getLoopbackAddress());
    final List<String> commands = new Vector<String>();
    Thread peer = new Thread(() -> {
      try (Socket s = server.accept()) {
        s.setSoTimeout(10000);
        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1"));
        OutputStream out = s.getOutputStream();
        out.write("* OK IMAP4 ready\r\n".getBytes());
        for (String line; (line = in.readLine()) != null; ) {
          commands.add(line);
          String tag = line.substring(0, line.indexOf(' '));
          String cmd = line.substring(tag.length() + 1);
          String untagged = cmd.startsWith("LIST") ? "* LIST (\\HasNoChildren) \"/\" INBOX\r\n* LIST () \"/\" Alerts\r\n"
              : cmd.startsWith("SELECT") ? "* 2 EXISTS\r\n* 1 RECENT\r\n"
              : cmd.startsWith("FETCH 1 BODY[1]") ? "* 1 FETCH (BODY[1] {17}\r\nArray 1 failed.\r\n)\r\n"
              : cmd.startsWith("FETCH") ? ENVELOPE + "\r\n" : cmd.equals("LOGOUT") ? "* BYE\r\n" : "";
          out.write((untagged + tag + " OK done\r\n").getBytes("ISO-8859-1"));
          out.flush();
          if (cmd.equals("LOGOUT")) break;
        }
      } catch (Exception e) {
        commands.add(e.toString());
      }
    });
    peer.start();

    Imaps imaps = new Imaps();
    final StringBuilder mailboxes = new StringBuilder();
    imaps.addImapsEventListener(new DefaultImapsEventListener() {
      public void SSLServerAuthentication(ImapsSSLServerAuthenticationEvent e) {
        e.accept = true;
      }

      public void mailboxList(ImapsMailboxListEvent e) {
        mailboxes.append(e.mailbox).append(' ');
      }
    });
    imaps.setMailServer("127.0.0.1");
    imaps.setMailPort(server.getLocalPort());
    imaps.setSSLStartMode(Imaps.sslImplicit);
    imaps.setUser("monitor");
    imaps.setPassword("secret");
    Field f = Imaps.class.getDeclaredField("imapClient");
    f.setAccessible(true);
    ImapClient engine = (ImapClient) f.get(imaps);
    engine.listMailboxes();
    assertEquals("INBOX Alerts ", mailboxes.toString());
    engine.setMailbox("INBOX");
    engine.selectMailbox();
    assertEquals(2, imaps.getMessageCount());
    engine.setMessageSet("1");
    engine.fetchMessageInfo();
    assertEquals("Array alert", imaps.getMessageSubject());
    assertEquals("Ops <ops@example.org>", imaps.getMessageFrom());
    engine.fetchMessagePart("1");
    assertTrue(imaps.getMessageText(), imaps.getMessageText().startsWith("Array 1 failed.\r\n"));
    engine.setMailbox("Old\\");
    engine.createMailbox();
    engine.disconnect();
    peer.join(10000);
    server.close();
    assertEquals("[1 LOGIN monitor secret, 2 LIST \"\" \"Inbox\", 3 SELECT \"INBOX\", 4 FETCH 1 FULL, 5 FETCH 1 BODY[1], 6 CREATE \"Old\\\\\", 7 LOGOUT]",
        commands.toString());
  }
}
