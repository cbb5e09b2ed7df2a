package devices.hdds;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the log service of a Hitachi Data Discovery (Suite / Workspace) server, not the
 * device: an HTTPS server on 127.0.0.1 that answers the two requests of the monitor's log fetch
 * (HddsEs1LogFetch). "…rasPrepare" collects the log it holds into a zip and answers with the name
 * of the retrieve step; "…rasRetrieve" answers 404 until a log was prepared, then sends the zip.
 * Both the Workspace (/hddw/Hddwras…) and the Suite (/hdds/Hddsras…) paths are served.
 * Try run: java -cp target/classes devices.hdds.HddsLogServer PORT KEYSTORE.p12 PASSWORD [LOGFILE]
 */
public final class HddsLogServer
{
   private final HttpsServer server;
   private final byte[] log;
   private byte[] prepared;

   /** Serves the log text on the port (0: any free one), with the key pair of the PKCS#12 store. */
   public HddsLogServer(int port, KeyStore keys, char[] password, byte[] log) throws Exception
   {
      this.log = log;
      KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
      kmf.init(keys, password);
      SSLContext tls = SSLContext.getInstance("TLS");
      tls.init(kmf.getKeyManagers(), null, null);
      server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
      server.setHttpsConfigurator(new HttpsConfigurator(tls));
      for (String product : new String[] { "hddw/Hddw", "hdds/Hdds" })
      {
         server.createContext("/" + product + "rasPrepare", this::prepare);
         server.createContext("/" + product + "rasRetrieve", this::retrieve);
      }
      server.start();
   }

   public int getPort()
   {
      return server.getAddress().getPort();
   }

   public void stop()
   {
      server.stop(0);
   }

   private void prepare(HttpExchange ex) throws IOException
   {
      ByteArrayOutputStream zip = new ByteArrayOutputStream();
      try (ZipOutputStream out = new ZipOutputStream(zip))
      {
         out.putNextEntry(new ZipEntry("ras.log"));
         out.write(log);
      }
      synchronized (this)
      {
         prepared = zip.toByteArray();
      }
      String path = ex.getRequestURI().getPath();
      answer(ex, 200, path.replace("Prepare", "Retrieve").getBytes(StandardCharsets.ISO_8859_1));
   }

   private void retrieve(HttpExchange ex) throws IOException
   {
      byte[] zip;
      synchronized (this)
      {
         zip = prepared;
      }
      if (zip == null)
         answer(ex, 404, "No log prepared".getBytes(StandardCharsets.ISO_8859_1));
      else
         answer(ex, 200, zip);
   }

   private static void answer(HttpExchange ex, int status, byte[] body) throws IOException
   {
      ex.sendResponseHeaders(status, body.length);
      ex.getResponseBody().write(body);
      ex.close();
   }

   public static void main(String[] args) throws Exception
   {
      KeyStore keys = KeyStore.getInstance("PKCS12");
      try (InputStream in = new FileInputStream(args[1]))
      {
         keys.load(in, args[2].toCharArray());
      }
      byte[] log = args.length > 3 ? Files.readAllBytes(Paths.get(args[3]))
                                   : "HDDS stand-in log\r\n".getBytes(StandardCharsets.ISO_8859_1);
      HddsLogServer s = new HddsLogServer(Integer.parseInt(args[0]), keys, args[2].toCharArray(), log);
      System.out.println("HDDS log stand-in on https://127.0.0.1:" + s.getPort() + "/");
   }
}
