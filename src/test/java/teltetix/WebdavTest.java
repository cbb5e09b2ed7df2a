package teltetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import MiteRex.WebDavClient;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * Webdav, driven through the WebDavClient engine it hands its calls to (behind its licence check),
 * against a small WebDAV server on 127.0.0.1 that records each request and answers PROPFIND and LOCK.
 */
public class WebdavTest {

  @Test
  public void makesPutsListsMovesLocksAndDeletes() throws Exception {
    final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
    server.createContext("/", x -> {
      String method = x.getRequestMethod();
      String body = new String(x.getRequestBody().readAllBytes(), "UTF-8");
      String dest = x.getRequestHeaders().getFirst("Destination");
      requests.add(method + " " + x.getRequestURI().getPath() + (dest != null ? " -> " + dest.replaceAll("^http://[^/]+", "") : "")
          + (method.equals("PUT") ? " " + body : ""));
      String reply = "";
      int code = method.equals("MKCOL") || method.equals("PUT") ? 201 : 204;
      if (method.equals("PROPFIND")) {
        code = 207;
        reply = "<?xml version=\"1.0\"?><D:multistatus xmlns:D=\"DAV:\">"
            + "<D:response><D:href>/logs/</D:href><D:propstat><D:prop><D:displayname>logs</D:displayname>"
            + "<D:resourcetype><D:collection/></D:resourcetype></D:prop><D:status>HTTP/1.1 200 OK</D:status></D:propstat></D:response>"
            + "<D:response><D:href>/logs/a.txt</D:href><D:propstat><D:prop><D:displayname>a.txt</D:displayname>"
            + "<D:getcontentlength>5</D:getcontentlength><D:getcontenttype>text/plain</D:getcontenttype></D:prop>"
            + "<D:status>HTTP/1.1 200 OK</D:status></D:propstat></D:response></D:multistatus>";
      } else if (method.equals("LOCK")) {
        code = 200;
        reply = "<?xml version=\"1.0\"?><D:prop xmlns:D=\"DAV:\"><D:lockdiscovery><D:activelock><D:locktype><D:write/></D:locktype>"
            + "<D:lockscope><D:exclusive/></D:lockscope><D:timeout>Second-600</D:timeout>"
            + "<D:locktoken><D:href>opaquelocktoken:1234</D:href></D:locktoken></D:activelock></D:lockdiscovery></D:prop>";
        x.getResponseHeaders().add("Lock-Token", "<opaquelocktoken:1234>");
      }
      byte[] out = reply.getBytes("UTF-8");
      if (out.length > 0) {
        x.getResponseHeaders().add("Content-Type", "text/xml; charset=utf-8");
      }
      x.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
      x.getResponseBody().write(out);
      x.close();
    });
    server.start();
    final List<String> listed = Collections.synchronizedList(new ArrayList<String>());
    Webdav webdav = new Webdav();
    webdav.addWebdavEventListener(new DefaultWebdavEventListener() {
      public void dirList(WebdavDirListEvent e) { listed.add(e.resourceURI + " " + e.contentLength); }
    });
    WebDavClient engine = new WebDavClient(webdav, webdav);
    engine.setTimeout(10);
    String base = "http://127.0.0.1:" + server.getAddress().getPort();
    try {
      engine.makeCollection(base + "/logs/");
      // Webdav.putResource: the local file (the engine's output file) goes up with PUT (engine.postFile)
      java.io.File local = java.io.File.createTempFile("webdav", ".txt");
      java.nio.file.Files.write(local.toPath(), "hello".getBytes());
      engine.setOutputFile(local.getPath());
      engine.postFile(base + "/logs/a.txt");
      engine.setOutputFile("");
      engine.listResources(base + "/logs/");
      engine.moveResource(base + "/logs/a.txt", base + "/logs/b.txt");
      engine.lock(base + "/logs/b.txt");
      engine.deleteResource(base + "/logs/b.txt");
    } finally {
      server.stop(0);
    }
    assertEquals(List.of("MKCOL /logs/", "PUT /logs/a.txt hello", "PROPFIND /logs/", "MOVE /logs/a.txt -> /logs/b.txt",
        "LOCK /logs/b.txt", "DELETE /logs/b.txt"), requests);
    assertTrue(listed.toString(), listed.contains("/logs/a.txt 5"));
    assertEquals("opaquelocktoken:1234", engine.lockToken);
  }
}
