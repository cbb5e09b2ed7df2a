package elvovo;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

import com.sun.net.httpserver.HttpsServer;

import EvnoTo.ExtendedFormPost;

/**
 * Webuploads uploads a file and a form field as multipart/form-data to an HTTPS server in the test
 * (keytool certificate). The component's engine uploads, behind the licence check.
 */
public class WebuploadsTest {

  @Test(timeout = 30000)
  public void uploadsFileOverHttps() throws Exception {
    final String[] got = new String[2];
    HttpsServer server = LoopbackPeers.httpsServer(ex -> {
      got[0] = ex.getRequestHeaders().getFirst("Content-Type");
      got[1] = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
      ex.sendResponseHeaders(200, -1);
      ex.close();
    });
    File file = File.createTempFile("elvovo", ".log");
    Files.write(file.toPath(), "line one\r\nline two\r\n".getBytes());
    try {
      Webuploads webuploads = new Webuploads();
      webuploads.addWebuploadsEventListener(new DefaultWebuploadsEventListener() {
        public void SSLServerAuthentication(WebuploadsSSLServerAuthenticationEvent e) {
          e.accept = true;
        }
      });
      Field f = Webuploads.class.getDeclaredField("engine");
      f.setAccessible(true);
      ExtendedFormPost engine = (ExtendedFormPost) f.get(webuploads);
      engine.addFormVar("device", "array1");
      engine.setAttribute("log", file.getPath());
      engine.writeText(LoopbackPeers.url(server, "/upload"));
      assertTrue(got[0], got[0].startsWith("multipart/form-data; boundary="));
      assertTrue(got[1], got[1].contains("name=\"device\"\r\n\r\narray1\r\n--"));
      assertTrue(got[1], got[1].contains("filename=\"" + file.getName() + "\""));
      assertTrue(got[1], got[1].contains("\r\n\r\nline one\r\nline two\r\n\r\n--"));
    } finally {
      server.stop(0);
      file.delete();
    }
  }
}
