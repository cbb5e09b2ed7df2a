package teltetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import MiteRex.HttpUploadEngine;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * Webupload, driven through the HttpUploadEngine it hands its calls to (behind its licence check):
 * a form variable and a file posted as multipart/form-data to a small HTTP server on 127.0.0.1.
 */
public class WebuploadTest {

  @Test
  public void uploadsFormVariableAndFile() throws Exception {
    final StringBuffer received = new StringBuffer();
    HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
    server.createContext("/", x -> {
      received.append(x.getRequestMethod()).append(' ').append(x.getRequestHeaders().getFirst("Content-Type")).append('\n')
          .append(new String(x.getRequestBody().readAllBytes(), "ISO-8859-1"));
      byte[] out = "stored".getBytes();
      x.sendResponseHeaders(200, out.length);
      x.getResponseBody().write(out);
      x.close();
    });
    server.start();
    try {
      File file = File.createTempFile("upload", ".txt");
      Files.write(file.toPath(), "array log".getBytes("ISO-8859-1"));
      final List<Integer> progress = new ArrayList<Integer>();
      Webupload webupload = new Webupload();
      webupload.addWebuploadEventListener(new DefaultWebuploadEventListener() {
        public void uploadProgress(WebuploadUploadProgressEvent e) { progress.add(e.percentDone); }
        public void status(WebuploadStatusEvent e) { received.append("\nstatus " + e.statusCode); }
      });
      HttpUploadEngine engine = new HttpUploadEngine(webupload, webupload);
      engine.setTimeout(10);
      engine.addFormVar("site", "lab 1");
      engine.addFileVar("log", file.getPath());
      engine.uploadTo("http://127.0.0.1:" + server.getAddress().getPort() + "/upload");

      assertEquals("stored", new String(engine.getResponseBody()));
      String request = received.toString();
      String boundary = request.substring(request.indexOf("boundary=\"") + 10, request.indexOf("\"\n"));
      assertTrue(request, request.startsWith("POST multipart/form-data; boundary=\""));
      assertTrue(request, request.contains("--" + boundary + "\r\nContent-Disposition: form-data; name=\"site\"\r\n\r\nlab 1\r\n"));
      assertTrue(request, request.contains("filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\narray log\r\n--" + boundary + "--"));
      assertEquals(Integer.valueOf(100), progress.get(progress.size() - 1));
      assertTrue(request, request.endsWith("\nstatus 200"));
    } finally {
      server.stop(0);
    }
  }
}
