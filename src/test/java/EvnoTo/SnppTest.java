package EvnoTo;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

import org.junit.Test;

/**
 * The line protocol clients' command and reply exchange, through the SNPP engine (Snpps' engine)
 * and a loopback SNPP server: a page is sent, and a refused command raises the protocol error.
 */
public class SnppTest {

  private static Thread server(final ServerSocket ss, final Vector commands, final String pageReply) {
    Thread t = new Thread() {
      public void run() {
        try (Socket s = ss.accept()) {
          OutputStream out = s.getOutputStream();
          BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1"));
          out.write("220 SNPP ready\r\n".getBytes());
          for (String line; (line = in.readLine()) != null; ) {
            commands.add(line);
            String reply = line.startsWith("PAGE") ? pageReply : line.equals("QUIT") ? "221 bye" : "250 OK";
            out.write((reply + "\r\n").getBytes());
            out.flush();
            if (line.equals("QUIT")) break;
          }
        } catch (Exception e) {
          commands.add(e.toString());
        }
      }
    };
    t.start();
    return t;
  }

  private static SnppPagerSession session(ServerSocket ss) throws Exception {
    SnppPagerSession snpp = new SnppPagerSession(new Object(), new Object());
    snpp.setSSLStartMode(3);
    snpp.setRemoteHost("127.0.0.1");
    snpp.setTimeout2(ss.getLocalPort());
    snpp.setTimeoutSetting(10);
    snpp.setPagerId("5551234");
    snpp.setMessage("hello");
    return snpp;
  }

  @Test(timeout = 30000)
  public void pageIsSent() throws Exception {
    ServerSocket ss = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
    Vector commands = new Vector();
    Thread t = server(ss, commands, "250 Pager ID accepted");
    SnppPagerSession snpp = session(ss);
    snpp.startAction(3);
    snpp.startAction(2);
    t.join(5000);
    ss.close();
    assertEquals("[PAGE 5551234, DATA, hello, ., SEND, QUIT]", commands.toString());
    assertTrue(snpp.isIdle());
  }

  @Test(timeout = 30000)
  public void dotLineOfMessageIsStuffed() throws Exception {
    ServerSocket ss = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
    Vector commands = new Vector();
    Thread t = server(ss, commands, "250 Pager ID accepted");
    SnppPagerSession snpp = session(ss);
    snpp.setMessage("disk 3 failed\r\n.\r\n.see log");
    snpp.startAction(3);
    snpp.startAction(2);
    t.join(5000);
    ss.close();
    assertEquals("[PAGE 5551234, DATA, disk 3 failed, .., ..see log, ., SEND, QUIT]", commands.toString());
  }

  @Test(timeout = 30000)
  public void refusedPagerIdIsAProtocolError() throws Exception {
    ServerSocket ss = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
    Thread t = server(ss, new Vector(), "550 Invalid pager ID");
    SnppPagerSession snpp = session(ss);
    try {
      snpp.startAction(3);
      fail("no error");
    } catch (TelteTixException e) {
      assertEquals(SnppClient.ERR_PROTOCOL, e.errorCode);
      assertTrue(e.getMessage(), e.getMessage().contains("550 Invalid pager ID"));
    } finally {
      snpp.startAction(2);
      t.join(5000);
      ss.close();
    }
  }
}
