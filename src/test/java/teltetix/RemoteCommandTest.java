package teltetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import MiteRex.ConnectionBase;
import MiteRex.ControlException;
import MiteRex.ProcessClient;
import MiteRex.TransportEventHandler;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * Rexec and Rshell, driven through the engines they hand their calls to (ProcessClient and
 * TransportEventHandler, behind the licence check), against a small rexec/rsh server on 127.0.0.1:
 * it reads "stderr port\0 first\0 second\0 command\0", connects back for stderr and runs the one
 * command it knows.
 */
public class RemoteCommandTest {

  private final List<String> request = Collections.synchronizedList(new ArrayList<String>());
  private final StringBuffer stdout = new StringBuffer();
  private final StringBuffer stderr = new StringBuffer();

  private ServerSocket server(final String password) throws Exception {
    final ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
    Thread peer = new Thread() {
      public void run() {
        try (Socket s = server.accept()) {
          InputStream in = s.getInputStream();
          for (int field = 0; field < 4; field++) {
            ByteArrayOutputStream f = new ByteArrayOutputStream();
            for (int b; (b = in.read()) > 0; ) {
              f.write(b);
            }
            request.add(f.toString());
          }
          OutputStream out = s.getOutputStream();
          if (!request.get(2).equals(password)) {
            out.write("\1Permission denied.\n".getBytes());
            return;
          }
          try (Socket err = new Socket("127.0.0.1", Integer.parseInt(request.get(0)))) {
            out.write(0);
            out.write(("ran " + request.get(3) + "\n").getBytes());
            err.getOutputStream().write("warning: none\n".getBytes());
          }
        } catch (Exception e) {
        }
      }
    };
    peer.setDaemon(true);
    peer.start();
    return server;
  }

  private void runToEnd(ConnectionBase engine) throws Exception {
    long end = System.currentTimeMillis() + 10000;
    while (engine.isConnected() || stderr.length() == 0) {
      if (System.currentTimeMillis() > end) {
        fail("command did not end: \"" + stdout + "\" \"" + stderr + "\"");
      }
      engine.processEvents();
    }
  }

  @Test
  public void rexecRunsACommandAndReturnsStdoutAndStderr() throws Exception {
    ServerSocket server = server("secret");
    Rexec rexec = new Rexec();
    rexec.addRexecEventListener(new DefaultRexecEventListener() {
      public void stdout(RexecStdoutEvent e) { stdout.append(new String(e.text)); }
      public void stderr(RexecStderrEvent e) { stderr.append(new String(e.text)); }
    });
    ProcessClient engine = new ProcessClient(rexec, rexec);
    engine.setTimeout(10);
    engine.setRemoteHost("127.0.0.1");
    engine.setRemotePort(server.getLocalPort());
    engine.setUserName("ann");
    engine.setHostName("secret");
    engine.setCommand("uptime");
    runToEnd(engine);
    server.close();
    assertEquals("ann secret uptime", request.get(1) + " " + request.get(2) + " " + request.get(3));
    assertEquals("ran uptime\n", stdout.toString());
    assertEquals("warning: none\n", stderr.toString());
  }

  @Test
  public void rexecReportsARefusal() throws Exception {
    ServerSocket server = server("secret");
    ProcessClient engine = new ProcessClient(new Rexec(), new Object());
    engine.setTimeout(10);
    engine.setRemoteHost("127.0.0.1");
    engine.setRemotePort(server.getLocalPort());
    engine.setUserName("ann");
    engine.setHostName("wrong");
    try {
      engine.setCommand("uptime");
      long end = System.currentTimeMillis() + 10000;
      while (engine.isConnected() && System.currentTimeMillis() < end) {
        engine.processEvents();
      }
      fail("refusal not reported");
    } catch (ControlException e) {
      assertEquals(ProcessClient.ERR_REMOTE, e.errorCode);
    }
    server.close();
    assertEquals("Permission denied.", engine.remoteError);
  }

  @Test
  public void rshellRunsACommandAsTheLocalAndRemoteUser() throws Exception {
    ServerSocket server = server("ann");
    Rshell rshell = new Rshell();
    rshell.addRshellEventListener(new DefaultRshellEventListener() {
      public void stdout(RshellStdoutEvent e) { stdout.append(new String(e.text)); }
      public void stderr(RshellStderrEvent e) { stderr.append(new String(e.text)); }
    });
    TransportEventHandler engine = new TransportEventHandler(rshell, rshell);
    engine.setTimeout(10);
    engine.setRemoteHost("127.0.0.1");
    engine.setRemotePort(server.getLocalPort());
    engine.setOutput("monitor");
    engine.setInput("ann");
    engine.setCommand("df");
    runToEnd(engine);
    server.close();
    assertEquals("monitor ann df", request.get(1) + " " + request.get(2) + " " + request.get(3));
    assertEquals("ran df\n", stdout.toString());
    assertEquals("warning: none\n", stderr.toString());
  }
}
