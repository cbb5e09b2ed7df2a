/*
 * Stand-in for one controller (cluster node) of a Hitachi Essential NAS or HDI device, not the
 * device: a small HTTPS server (JDK HttpsServer, self-made key from keytool) serving what the
 * monitor's NasDevice / HdiDevice fetch, worked out from their code:
 *   /cgi-bin/htm_nasinfo.pl   hardware status <Report><Unit>...</Unit><Config>components</Config></Report>
 *   /cgi-bin/htm_getevent.pl  the node's events logged since the previous fetch, <Report><Event>...</Report>
 *   /cgi-bin/htm_getlog.pl    starts a log collection, answers "OK"
 *   /logs/naslog.tar.gz       the collected log (a tar.gz of the node's event log); 404 until requested
 * The node's data (serial, components, events) is what it holds; a test may fail a component or log
 * an event. Used by hds.hitrack.dfmon.PollNasFamiliesTest. Try run: java -cp target/classes
 * devices.nas.NasNode PORT [NODE]
 */
package devices.nas;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public final class NasNode
{
   private static final char[] PASS = "nas-stand-in".toCharArray();
   private static KeyStore keys;

   private final HttpsServer server;
   private final int node;
   private final String serial;
   /** name, index, slot, type, status */
   private final List<String[]> components = new ArrayList<String[]>();
   /** date, severity, source, description */
   private final List<String[]> events = new ArrayList<String[]>();
   private int eventsFetched;
   private byte[] logArchive;

   public NasNode(int port, int node, String serial) throws Exception
   {
      this.node = node;
      this.serial = serial;
      components.add(new String[] {"Fan", "1", "A", "Chassis Fan", "OK"});
      components.add(new String[] {"Fan", "2", "B", "Chassis Fan", "OK"});
      components.add(new String[] {"PowerSupply", "1", "PS1", "AC 750W", "OK"});
      components.add(new String[] {"Disk", "1", "0", "SAS 600GB", "OK"});
      components.add(new String[] {"FcPort", "2", "", "", "Not installed"});
      logEvent("Info", "kernel", "Node " + node + " started");

      KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
      kmf.init(keyStore(), PASS);
      SSLContext ctx = SSLContext.getInstance("TLS");
      ctx.init(kmf.getKeyManagers(), null, null);
      server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
      server.setHttpsConfigurator(new HttpsConfigurator(ctx));
      server.createContext("/", this::handle);
      server.start();
   }

   /** The self-signed key (CN=127.0.0.1) all nodes of this process use, made once with keytool. */
   private static synchronized KeyStore keyStore() throws Exception
   {
      if (keys == null)
      {
         File dir = Files.createTempDirectory("nasnode").toFile();
         File store = new File(dir, "node.p12");
         Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
               "-genkeypair", "-alias", "node", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
               "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-storetype", "PKCS12",
               "-keystore", store.getPath(), "-storepass", new String(PASS)).redirectErrorStream(true).start();
         p.getInputStream().readAllBytes();
         if (p.waitFor() != 0)
            throw new IOException("keytool failed");
         KeyStore ks = KeyStore.getInstance("PKCS12");
         try (InputStream in = new FileInputStream(store))
         {
            ks.load(in, PASS);
         }
         store.delete();
         dir.delete();
         keys = ks;
      }
      return keys;
   }

   /** The node's certificate, for a client that is to trust it. */
   public static Certificate certificate() throws Exception
   {
      return keyStore().getCertificate("node");
   }

   public int getPort()
   {
      return server.getAddress().getPort();
   }

   public void stop()
   {
      server.stop(0);
   }

   /** Sets the status of a component (e.g. "Failed"). */
   public synchronized void setStatus(String name, String index, String status)
   {
      for (String[] c : components)
         if (c[0].equals(name) && c[1].equals(index))
            c[4] = status;
   }

   public synchronized void logEvent(String severity, String source, String description)
   {
      events.add(new String[] {new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date()), severity, source,
            description});
   }

   private void handle(HttpExchange ex) throws IOException
   {
      String path = ex.getRequestURI().getPath();
      byte[] body;
      int status = 200;
      synchronized (this)
      {
         if (path.equals("/cgi-bin/htm_nasinfo.pl"))
            body = hardwareStatus().getBytes("UTF-8");
         else if (path.equals("/cgi-bin/htm_getevent.pl"))
            body = newEvents().getBytes("UTF-8");
         else if (path.equals("/cgi-bin/htm_getlog.pl"))
         {
            logArchive = archive("naslog/events.log", eventLog().getBytes("UTF-8"));
            body = "OK\n".getBytes("UTF-8");
         }
         else if (path.equals("/logs/naslog.tar.gz") && logArchive != null)
            body = logArchive;
         else
         {
            status = 404;
            body = "Not Found\n".getBytes("UTF-8");
         }
      }
      ex.sendResponseHeaders(status, body.length);
      ex.getResponseBody().write(body);
      ex.close();
   }

   private static String element(String tag, String value)
   {
      return "<" + tag + ">" + value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</" + tag + ">";
   }

   private String hardwareStatus()
   {
      StringBuilder b = new StringBuilder("<?xml version=\"1.0\"?>\r\n<Report>\r\n<Unit>");
      b.append(element("ClusterNodeId", String.valueOf(node))).append(element("SerialNumber", serial))
            .append(element("NasOsVersion", "03-01-00")).append(element("BootDate", "2026/12/01 06:00:00"));
      b.append("</Unit>\r\n<Config>\r\n");
      for (String[] c : components)
         b.append('<').append(c[0]).append('>').append(element("Index", c[1])).append(element("Slot", c[2]))
               .append(element("Type", c[3])).append(element("Status", c[4])).append("</").append(c[0]).append(">\r\n");
      return b.append("</Config>\r\n</Report>\r\n").toString();
   }

   /** The events logged since the previous fetch (the monitor merges each fetch into its history). */
   private String newEvents()
   {
      StringBuilder b = new StringBuilder("<?xml version=\"1.0\"?>\r\n<Report>\r\n");
      for (; eventsFetched < events.size(); eventsFetched++)
      {
         String[] e = events.get(eventsFetched);
         b.append("<Event>").append(element("Date", e[0])).append(element("ReportOn", "node" + node))
               .append(element("ClusterNodeId", String.valueOf(node))).append(element("Severity", e[1]))
               .append(element("Source", e[2])).append(element("Desc", e[3])).append(element("Serial", serial))
               .append("</Event>\r\n");
      }
      return b.append("</Report>\r\n").toString();
   }

   private String eventLog()
   {
      StringBuilder b = new StringBuilder();
      for (String[] e : events)
         b.append(e[0]).append(' ').append(e[1]).append(' ').append(e[2]).append(": ").append(e[3]).append('\n');
      return b.toString();
   }

   /** A gzipped ustar archive holding one file. */
   private static byte[] archive(String name, byte[] data) throws IOException
   {
      byte[] header = new byte[512];
      put(header, 0, name);
      put(header, 100, "0000644");
      put(header, 108, "0000000");
      put(header, 116, "0000000");
      put(header, 124, String.format("%011o", data.length));
      put(header, 136, String.format("%011o", System.currentTimeMillis() / 1000));
      header[156] = '0';
      put(header, 257, "ustar");
      put(header, 263, "00");
      java.util.Arrays.fill(header, 148, 156, (byte) ' ');
      int sum = 0;
      for (byte x : header)
         sum += x & 0xff;
      put(header, 148, String.format("%06o", sum));
      header[154] = 0;
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      try (GZIPOutputStream gz = new GZIPOutputStream(out))
      {
         gz.write(header);
         gz.write(data);
         gz.write(new byte[(512 - data.length % 512) % 512 + 1024]);
      }
      return out.toByteArray();
   }

   private static void put(byte[] to, int at, String text)
   {
      byte[] b = text.getBytes();
      System.arraycopy(b, 0, to, at, b.length);
   }

   public static void main(String[] args) throws Exception
   {
      int node = args.length > 1 ? Integer.parseInt(args[1]) : 0;
      NasNode n = new NasNode(Integer.parseInt(args[0]), node, "NAS7100" + (4210 + node));
      System.out.println("NAS node " + node + " on https://127.0.0.1:" + n.getPort() + "/");
   }
}
