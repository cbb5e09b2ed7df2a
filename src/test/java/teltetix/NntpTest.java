package teltetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import MiteRex.NntpClient;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * Nntp, driven through the NntpClient engine it hands its calls to (behind its licence check),
 * against a small NNTP server in the test that records what is posted.
 */
public class NntpTest {

  @Test
  public void listsSelectsFetchesAndPosts() throws Exception {
    final ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
    final StringBuffer posted = new StringBuffer();
    Thread peer = new Thread(() -> {
      try (Socket s = server.accept()) {
        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1"));
        Writer out = new OutputStreamWriter(s.getOutputStream(), "ISO-8859-1");
        out.write("200 news ready\r\n");
        out.flush();
        for (String l; (l = in.readLine()) != null; ) {
          String r = "500 unknown";
          if (l.equals("LIST")) r = "215 list\r\ncomp.test 12 3 y\r\nalt.ro 5 1 n\r\n.";
          else if (l.equals("GROUP comp.test")) r = "211 10 3 12 comp.test";
          else if (l.equals("XOVER 3-3")) r = "224 overview\r\n3\tHello\tal@x.org\tThu, 17 Dec 2026\t<a3@x>\t\t120\t4\r\n.";
          else if (l.equals("ARTICLE 3")) r = "220 3 <a3@x>\r\nSubject: Hello\r\n\r\nbody\r\n..dot\r\n.";
          else if (l.equals("POST")) {
            out.write("340 send\r\n");
            out.flush();
            for (String d; !(d = in.readLine()).equals("."); ) posted.append(d).append('\n');
            r = "240 posted";
          } else if (l.equals("QUIT")) r = "205 bye";
          out.write(r + "\r\n");
          out.flush();
        }
      } catch (Exception e) {
      }
    });
    peer.start();
    final List<String> events = new ArrayList<String>();
    Nntp nntp = new Nntp();
    nntp.addNntpEventListener(new DefaultNntpEventListener() {
      public void groupList(NntpGroupListEvent e) { events.add(e.group + " " + e.firstArticle + "-" + e.lastArticle + " " + e.canPost); }
      public void groupOverview(NntpGroupOverviewEvent e) { events.add(e.articleNumber + " " + e.subject + " " + e.articleSize); }
    });
    NntpClient engine = new NntpClient(nntp, nntp);
    engine.setRemoteHost("127.0.0.1");
    engine.setOption(server.getLocalPort());
    engine.setTimeout(10);
    engine.connect();
    engine.listGroups();
    engine.setGroup("comp.test");
    engine.setOverviewRange("3-3");
    engine.getOverview();
    assertEquals(List.of("comp.test 3-12 true", "alt.ro 1-5 false", "3 Hello 120"), events);
    assertEquals(10, engine.articleCount);
    engine.setArticleId("3");
    engine.getArticle();
    assertEquals("body\r\n.dot\r\n", engine.getBodyText());
    engine.setFrom("me@x.org");
    engine.setNewsgroups("comp.test");
    engine.setSubject("Posted");
    engine.setBody("hi\r\n.dot\r\n");
    engine.postArticle();
    engine.disconnect();
    peer.join(5000);
    assertTrue(posted.toString(), posted.toString().startsWith("From: me@x.org\nSubject: Posted\nNewsgroups: comp.test\n"));
    assertTrue(posted.toString(), posted.toString().endsWith("\nhi\n..dot\n\n"));
  }
}
