package teltetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import MiteRex.FormPoster;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Webform, driven through the FormPoster engine it hands its calls to (behind its licence check),
 * against a small HTTP server on 127.0.0.1 that records each posted form.
 */
public class WebformTest {

  private HttpServer server;
  private String url;
  private final List<String> posted = new ArrayList<String>();

  @Before
  public void start() throws Exception {
    server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
    server.createContext("/form", x -> {
      posted.add(x.getRequestMethod() + " " + x.getRequestHeaders().getFirst("Content-Type") + "\n"
          + new String(x.getRequestBody().readAllBytes(), "ISO-8859-1"));
      byte[] out = "thanks".getBytes();
      x.sendResponseHeaders(200, out.length);
      x.getResponseBody().write(out);
      x.close();
    });
    server.start();
    url = "http://127.0.0.1:" + server.getAddress().getPort() + "/form";
  }

  @After
  public void stop() {
    server.stop(0);
  }

  private FormPoster engine(int encoding) throws Exception {
    Webform webform = new Webform();
    webform.addWebformEventListener(new DefaultWebformEventListener() {
      public void status(WebformStatusEvent e) { posted.add("status " + e.statusCode + " " + e.description); }
    });
    FormPoster engine = new FormPoster(webform, webform);
    engine.setTimeout(10);
    engine.setEncodingType(encoding);
    engine.addField("name", "Ann Lee");
    engine.addField("note", "a&b=c");
    return engine;
  }

  @Test
  public void postsUrlEncodedForm() throws Exception {
    FormPoster engine = engine(Webform.encURLEncoding);
    engine.sendRequest(url);
    assertEquals("POST application/x-www-form-urlencoded\nname=Ann+Lee&note=a%26b%3Dc", posted.get(0));
    assertEquals("status 200 OK", posted.get(1));
    assertEquals("thanks", new String(engine.getResponseBody()));
  }

  @Test
  public void postsMultipartForm() throws Exception {
    FormPoster engine = engine(Webform.encMultipartFormData);
    engine.sendRequest(url);
    String form = posted.get(0);
    assertTrue(form, form.startsWith("POST multipart/form-data; boundary="));
    String boundary = form.substring(form.indexOf("boundary=") + 9, form.indexOf('\n')).replace("\"", "");
    assertTrue(form, form.contains("--" + boundary + "\r\nContent-Disposition: form-data; name=\"name\"\r\n\r\nAnn Lee\r\n"));
    assertTrue(form, form.contains("name=\"note\"\r\n\r\na&b=c\r\n--" + boundary + "--"));
  }
}
