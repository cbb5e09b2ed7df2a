package teltetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import MiteRex.ControlException;
import MiteRex.Pop3Client;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * Pop, driven through the Pop3Client engine it hands its calls to (behind its licence check),
 * against dovecot on 127.0.0.1:1110 (.ci/peers/teltetix.sh); the test delivers its messages to the
 * maildir of the peer's user.
 */
public class PopTest {

  static final File MAILDIR = new File("/var/lib/teltetix-mail/teltetix");

  // Delivers the given messages to the peer's mailbox.
  static void deliver(String... messages) throws Exception {
    for (int i = 0; i < messages.length; i++) {
      File tmp = new File(MAILDIR, "tmp/" + System.nanoTime() + "." + i + ".test");
      Files.write(tmp.toPath(), messages[i].getBytes());
      Files.move(tmp.toPath(), new File(MAILDIR, "new/" + tmp.getName()).toPath());
    }
  }

  private final List<String> listed = new ArrayList<String>();

  private Pop3Client engine(String password) throws Exception {
    Pop pop = new Pop();
    pop.addPopEventListener(new DefaultPopEventListener() {
      public void messageList(PopMessageListEvent e) { listed.add(e.messageNumber + " " + e.messageSize); }
    });
    Pop3Client engine = new Pop3Client(pop, pop);
    engine.setHost("127.0.0.1");
    engine.setRemotePort(1110);
    engine.setTimeoutSeconds(10);
    engine.setUsername("teltetix");
    engine.setPassword(password);
    return engine;
  }

  @Test
  public void logsInListsRetrievesAndDeletes() throws Exception {
    String token = "run" + System.nanoTime();
    deliver("From: a@example.org\r\nSubject: one\r\n\r\nfirst body " + token + "\r\n",
        "From: b@example.org\r\nSubject: two\r\n\r\nsecond body " + token + "\r\n");
    Pop3Client engine = engine("teltetix-pass");
    engine.login();
    int count = engine.getMessageCount();
    assertTrue(count >= 2);
    engine.listMessages();
    assertEquals(count, listed.size());
    engine.selectMessage(count);
    engine.retrieveMessage();
    assertTrue(engine.getDecodedBody(), engine.getDecodedBody().contains(" body " + token));
    for (int i = 1; i <= count; i++) {
      engine.selectMessage(i);
      engine.deleteMessage();
    }
    engine.disconnect();

    engine = engine("teltetix-pass");
    engine.login();
    assertEquals(0, engine.getMessageCount());
    engine.disconnect();
  }

  @Test
  public void badPasswordIsAnError() throws Exception {
    try {
      engine("wrong").login();
      fail("logged in with a bad password");
    } catch (ControlException e) {
      assertTrue(e.getMessage(), e.getMessage().contains("ERR"));
    }
  }
}
