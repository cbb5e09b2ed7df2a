package hds.hitrack.dfmon;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Starts the monitor's web service once per test run, as HitDFmon.main does (config, device types,
 * data store, secret store, HtmlService, transports), on a free loopback port, with a data folder of its own and
 * the project's document root; and talks HTTP to it.
 */
final class WebTestSupport
{
   static File dir;
   static File config;
   static int port;

   static synchronized void start() throws IOException
   {
      if (dir != null)
         return;
      dir = Files.createTempDirectory("webtest").toFile();
      try (ServerSocket probe = new ServerSocket(0))
      {
         port = probe.getLocalPort();
      }
      config = new File(dir, "HitDFmon.config");
      try (FileWriter w = new FileWriter(config))
      {
         w.write("SiteId = WEBTEST\nHTMLserviceIP = 127.0.0.1\nHTMLservicePort = " + port + "\n"
               + "HTMLDocRoot = " + new File("Documents").getAbsolutePath() + "\n"
               + "DFFileStore = " + new File(dir, "DFFILE.STORE") + "\n"
               + "DFTempStore = " + new File(dir, "DFFILE.TEMP") + "\n"
               + "SecretStore = " + new File(dir, "secret.store") + "\n"
               + "FTPdirectory = " + new File(dir, "ftpDir") + "\n"
               + "LogNameTemplate = " + new File(dir, "HiTrack") + "\n");
      }
      HitDFmon.startTime = HitDFmon.startDate = new java.util.Date();
      ConfigManager.initDefaults();
      ConfigManager.load(config.getPath());
      ConfigManager.validateConfig();
      DeviceType.registerAll();
      DataStoreRegistry.open(false);
      SecretStore.load();
      HtmlService.initService();
      Transport.loadConfig();
   }

   /** Sends one request and returns the whole answer, status line and headers included. */
   static String request(String method, String path, String body, String cookie) throws IOException
   {
      try (Socket s = new Socket("127.0.0.1", port))
      {
         s.setSoTimeout(20000);
         StringBuilder req = new StringBuilder(method + " " + path + " HTTP/1.0\r\n");
         if (cookie != null)
            req.append("Cookie: " + HtmlService.sessionCookieName + "=" + cookie + "\r\n");
         if (body != null)
            req.append("Content-Length: " + body.length() + "\r\n");
         req.append("\r\n");
         if (body != null)
            req.append(body);
         OutputStream out = s.getOutputStream();
         out.write(req.toString().getBytes("ISO-8859-1"));
         out.flush();
         InputStream in = s.getInputStream();
         ByteArrayOutputStream all = new ByteArrayOutputStream();
         byte[] buf = new byte[4096];
         for (int n; (n = in.read(buf)) > 0; )
            all.write(buf, 0, n);
         return all.toString("ISO-8859-1");
      }
   }

   static String get(String path, String cookie) throws IOException
   {
      return request("GET", path, null, cookie);
   }

   static String post(String path, String body, String cookie) throws IOException
   {
      return request("POST", path, body, cookie);
   }

   /** Logs the user on and returns the session cookie's value, or null when refused. */
   static String logon(String user, String password) throws IOException
   {
      String id = find(post("/CGI-LOGON", "SecretId=" + user + "&pword=" + password, null),
                       "Set-Cookie: " + HtmlService.sessionCookieName + "=(\\w+)");
      return "DELETE".equals(id) ? null : id;
   }

   static String find(String text, String regex)
   {
      Matcher m = Pattern.compile(regex).matcher(text);
      return m.find() ? m.group(1) : null;
   }
}
