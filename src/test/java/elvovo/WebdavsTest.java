package elvovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Vector;

import org.junit.Test;

import com.sun.net.httpserver.HttpsServer;

import EvnoTo.WebDavClient;

/**
 * Webdavs against a WebDAV server in the test over HTTPS (keytool certificate): makes a
 * collection, lists it with PROPFIND (multistatus parsed into DirList events) and deletes a
 * resource. The component's engine does the requests, behind the licence check.
 */
public class WebdavsTest {

  @Test(timeout = 30000)
  public void makesListsAndDeletesOverHttps() throws Exception {
    final List<String> requests = new Vector<String>();
    HttpsServer server = LoopbackPeers.httpsServer(ex -> {
      String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
      requests.add(ex.getRequestMethod() + " " + ex.getRequestURI() + " " + ex.getRequestHeaders().getFirst("Depth")
          + (body.contains("propfind") ? " propfind" : ""));
      if (ex.getRequestMethod().equals("PROPFIND")) {
        byte[] out = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><D:multistatus xmlns:D=\"DAV:\">"
            + "<D:response><D:href>/dav/reports/</D:href><D:propstat><D:prop><D:displayname>reports</D:displayname>"
            + "</D:prop><D:status>HTTP/1.1 200 OK</D:status></D:propstat></D:response>"
            + "<D:response><D:href>/dav/reports/daily.csv</D:href><D:propstat><D:prop><D:displayname>daily.csv"
            + "</D:displayname><D:getcontentlength>120</D:getcontentlength><D:getcontenttype>text/csv"
            + "</D:getcontenttype></D:prop><D:status>HTTP/1.1 200 OK</D:status></D:propstat></D:response>"
            + "</D:multistatus>").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "text/xml; charset=\"utf-8\"");
        ex.sendResponseHeaders(207, out.length);
        ex.getResponseBody().write(out);
      } else {
        ex.sendResponseHeaders(ex.getRequestMethod().equals("MKCOL") ? 201 : 204, -1);
      }
      ex.close();
    });
    try {
      Webdavs webdavs = new Webdavs();
      final StringBuilder listed = new StringBuilder();
      webdavs.addWebdavsEventListener(new DefaultWebdavsEventListener() {
        public void SSLServerAuthentication(WebdavsSSLServerAuthenticationEvent e) {
          e.accept = true;
        }

        public void dirList(WebdavsDirListEvent e) {
          listed.append(e.resourceURI).append(' ').append(e.displayName).append(' ').append(e.contentLength).append(';');
        }
      });
      Field f = Webdavs.class.getDeclaredField("core");
      f.setAccessible(true);
      WebDavClient engine = (WebDavClient) f.get(webdavs);
      String base = LoopbackPeers.url(server, "/dav/reports/");
      engine.makeCollection(base);
      engine.depth = 2;
      engine.listResources(base);
      engine.delete(base + "daily.csv");
      assertEquals("[MKCOL /dav/reports/ null, PROPFIND /dav/reports/ 1, DELETE /dav/reports/daily.csv null]", requests.toString());
      assertEquals("/dav/reports/ reports ;/dav/reports/daily.csv daily.csv 120;", listed.toString());
    } finally {
      server.stop(0);
    }
  }
}
