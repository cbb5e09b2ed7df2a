package teltetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import MiteRex.ImapClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * Imap, driven through the ImapClient engine it hands its calls to (behind its licence check),
 * against dovecot on 127.0.0.1:1143 (.ci/peers/teltetix.sh); the message is delivered to the
 * peer's maildir as in PopTest.
 */
public class ImapTest {

  private final List<String> mailboxes = Collections.synchronizedList(new ArrayList<String>());
  private final List<ImapMessageInfoEvent> infos = Collections.synchronizedList(new ArrayList<ImapMessageInfoEvent>());
  private final StringBuffer text = new StringBuffer();

  @Test
  public void listsSelectsFetchesCopiesAndFlags() throws Exception {
    String token = "run" + System.nanoTime();
    PopTest.deliver("From: a@example.org\r\nSubject: report " + token + "\r\n\r\nbody " + token + "\r\n");
    Imap imap = new Imap();
    imap.addImapEventListener(new DefaultImapEventListener() {
      public void mailboxList(ImapMailboxListEvent e) { mailboxes.add(e.mailbox); }
      public void messageInfo(ImapMessageInfoEvent e) { infos.add(e); }
      public void transfer(ImapTransferEvent e) { text.append(e.text); }
    });
    ImapClient client = new ImapClient(imap, imap);
    client.setHost("127.0.0.1");
    client.setPort(1143);
    client.setTimeout(10);
    client.setUsername("teltetix");
    client.setPassword("teltetix-pass");
    client.connect();
    String archive = "Archive" + token;
    client.setMailboxName(archive);
    client.createMailbox();
    client.setMailboxName(archive + "\\");
    client.createMailbox();
    client.setMailboxName("*");
    client.listMailboxes();
    assertTrue(mailboxes.toString(), mailboxes.contains("INBOX") && mailboxes.contains(archive));
    assertTrue(mailboxes.toString(), mailboxes.contains(archive + "\\"));
    client.setMailboxName(archive + "\\");
    client.deleteMailbox();

    client.setMailboxName("INBOX");
    client.selectMailbox();
    client.setMessageSet("1:*");
    client.fetchMessages();
    ImapMessageInfoEvent info = infos.get(infos.size() - 1);
    assertEquals("report " + token, info.subject);
    client.setMessageSet(info.messageId);
    client.fetchPart("1");
    assertTrue(text.toString(), text.indexOf("body " + token) >= 0);

    client.setMailboxName(archive);
    client.copyMessages();
    client.addFlags("\\Flagged");
    infos.clear();
    client.fetchMessages();
    assertTrue(infos.get(0).flags, infos.get(0).flags.contains("\\Flagged"));

    client.setMailboxName(archive);
    client.selectMailbox();
    client.setMessageSet("1:*");
    infos.clear();
    client.fetchMessages();
    assertEquals(1, infos.size());
    assertEquals("report " + token, infos.get(0).subject);
    client.setMailboxName("INBOX");
    client.selectMailbox();
    client.setMailboxName(archive);
    client.deleteMailbox();
    client.logout();
  }
}
