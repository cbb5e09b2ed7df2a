package teltetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import MiteRex.DavClient;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * Rest, driven through the DavClient engine it hands its calls to (behind its licence check),
 * against a small REST server on 127.0.0.1 that answers every method with an XML document naming it.
 */
public class RestTest {

  @Test
  public void sendsEachMethodAndParsesTheXmlAnswer() throws Exception {
    final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
    server.createContext("/devices", x -> {
      String body = new String(x.getRequestBody().readAllBytes(), "UTF-8");
      requests.add(x.getRequestMethod() + (body.length() > 0 ? " " + body : ""));
      byte[] out = ("<result method=\"" + x.getRequestMethod() + "\"><device id=\"7\">array</device></result>").getBytes("UTF-8");
      x.getResponseHeaders().add("Content-Type", "text/xml");
      x.sendResponseHeaders(200, out.length);
      x.getResponseBody().write(out);
      x.close();
    });
    server.start();
    final List<String> elements = Collections.synchronizedList(new ArrayList<String>());
    Rest rest = new Rest();
    rest.addRestEventListener(new DefaultRestEventListener() {
      public void startElement(RestStartElementEvent e) { elements.add(e.element); }
    });
    DavClient engine = new DavClient(rest, rest);
    engine.setTimeout(10);
    engine.setCacheEnabled(true);
    String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/devices";
    try {
      engine.fetchXml(url);
      engine.sendUpload("/result/device");
      assertEquals("array", engine.getErrorMessage());
      assertEquals("7", engine.sendRequest("id"));
      engine.setPostData("<device>new</device>".getBytes());
      engine.post(url);
      engine.setPostData("<device>changed</device>".getBytes());
      engine.put(url);
      engine.setPostData(new byte[0]);
      engine.delete(url);
    } finally {
      server.stop(0);
    }
    assertEquals(List.of("GET", "POST <device>new</device>", "PUT <device>changed</device>", "DELETE"), requests);
    assertTrue(elements.toString(), elements.size() >= 2 && elements.get(0).equals("result") && elements.get(1).equals("device"));
  }
}
