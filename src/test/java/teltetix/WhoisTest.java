package teltetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import MiteRex.WhoisEngine;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * Whois, driven through the WhoisEngine it hands its calls to (behind its licence check), against
 * a small whois server on 127.0.0.1: asked "domain NAME" it names the registrar's whois server (the
 * same host), asked "NAME" it answers the record.
 */
public class WhoisTest {

  @Test
  public void findsRegistrarAndReturnsItsText() throws Exception {
    final ServerSocket server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
    final List<String> queries = Collections.synchronizedList(new ArrayList<String>());
    Thread peer = new Thread() {
      public void run() {
        try {
          for (int i = 0; i < 2; i++) {
            try (Socket s = server.accept()) {
              String query = new BufferedReader(new InputStreamReader(s.getInputStream())).readLine();
              queries.add(query);
              OutputStream out = s.getOutputStream();
              if (query.startsWith("domain ")) {
                out.write("   Domain Name: EXAMPLE.TEST\r\n   Whois Server: 127.0.0.1\r\n".getBytes());
              } else {
                out.write(("Domain: " + query + "\r\nRegistrant: Example Org\r\n").getBytes());
              }
            }
          }
        } catch (Exception e) {
        }
      }
    };
    peer.setDaemon(true);
    peer.start();

    Whois whois = new Whois();
    WhoisEngine engine = new WhoisEngine(whois, whois);
    engine.setRemotePort(server.getLocalPort());
    engine.setServer("127.0.0.1");
    engine.setTimeout(10);
    engine.lookup("example.test");
    server.close();

    assertEquals(List.of("domain example.test", "example.test"), queries);
    assertEquals("127.0.0.1", engine.registrar);
    assertEquals("Domain: example.test\r\nRegistrant: Example Org\r\n", engine.getResponse());
  }
}
