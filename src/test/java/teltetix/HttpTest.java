package teltetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import MiteRex.ControlException;
import MiteRex.HttpClient;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Http, driven through the HttpClient engine it hands its calls to (behind its licence check),
 * against a small HTTP server on 127.0.0.1.
 */
public class HttpTest {

  private HttpServer server;
  private String base;
  private final List<String> events = new ArrayList<String>();
  private final StringBuffer body = new StringBuffer();

  @Before
  public void start() throws Exception {
    server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
    server.createContext("/", (HttpExchange x) -> {
      String path = x.getRequestURI().getPath();
      byte[] in = x.getRequestBody().readAllBytes();
      String cookie = x.getRequestHeaders().getFirst("Cookie");
      String reply = x.getRequestMethod() + " " + path + " test=" + x.getRequestHeaders().getFirst("X-Test") + " cookie=" + cookie + " body=" + new String(in);
      int code = 200;
      if (path.equals("/old")) {
        x.getResponseHeaders().add("Location", base + "/new");
        code = 302;
      } else if (path.startsWith("/loop")) {
        x.getResponseHeaders().add("Location", base + (path.equals("/loopA") ? "/loopB" : "/loopA"));
        code = 302;
      } else if (path.equals("/missing")) {
        code = 404;
      } else if (path.equals("/login")) {
        x.getResponseHeaders().add("Set-Cookie", "session=s1; Path=/");
      }
      byte[] out = reply.getBytes();
      x.sendResponseHeaders(code, out.length);
      x.getResponseBody().write(out);
      x.close();
    });
    server.start();
    base = "http://127.0.0.1:" + server.getAddress().getPort();
  }

  @After
  public void stop() {
    server.stop(0);
  }

  private HttpClient engine() throws Exception {
    Http http = new Http();
    http.addHttpEventListener(new DefaultHttpEventListener() {
      public void status(HttpStatusEvent e) { events.add("status " + e.statusCode); }
      public void setCookie(HttpSetCookieEvent e) { events.add("cookie " + e.name + "=" + e.value); }
      public void redirect(HttpRedirectEvent e) { events.add("redirect " + e.location.substring(base.length())); e.accept = true; }
      public void transfer(HttpTransferEvent e) { body.append(new String(e.text)); }
    });
    HttpClient engine = new HttpClient(http, http);
    engine.setTimeout(10);
    return engine;
  }

  @Test
  public void getsAndPostsWithHeadersCookiesAndRedirect() throws Exception {
    HttpClient engine = engine();
    engine.setExtraHeaders("X-Test: yes");
    engine.setPostData("a=1&b=2".getBytes());
    engine.post(base + "/login");
    assertTrue(body.toString(), body.toString().endsWith("POST /login test=yes cookie=null body=a=1&b=2"));
    assertTrue(events.toString(), events.contains("cookie session=s1"));

    body.setLength(0);
    events.clear();
    engine.resetHeaders();
    engine.setExtraHeaders("X-Test: again");
    engine.setCookie("session", "s1");
    engine.redirectMode = Http.frAlways;
    engine.get(base + "/old");
    assertEquals(List.of("status 302", "redirect /new", "status 200"), events.subList(0, 3));
    assertTrue(body.toString(), body.toString().startsWith("GET /new test=again cookie=session=s1"));
  }

  @Test(timeout = 20000)
  public void aRedirectLoopEndsWithItsError() throws Exception {
    HttpClient engine = engine();
    engine.redirectMode = Http.frAlways;
    try {
      engine.get(base + "/loopA");
      fail("redirect loop accepted");
    } catch (ControlException e) {
      assertTrue(e.getMessage(), e.getMessage().contains("302"));
    }
    assertEquals(20, events.stream().filter(s -> s.startsWith("redirect ")).count());
  }

  @Test
  public void notFoundIsAnError() throws Exception {
    HttpClient engine = engine();
    try {
      engine.get(base + "/missing");
      fail("404 accepted");
    } catch (ControlException e) {
      assertTrue(e.getMessage(), e.getMessage().contains("404"));
    }
  }
}
