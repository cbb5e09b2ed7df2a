package pelmelor;

import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import org.junit.Test;

/**
 * The licence installer's main asks the licence server that pelmelor.licenseServer points at; a
 * stand-in on 127.0.0.1 refuses every request, and the installer reports the refusal.
 */
public class LicenseInstallerTest {

  @Test
  public void mainReportsRefusalOfTheLicenceServer() throws Exception {
    HttpServer refuser = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
    final StringBuffer asked = new StringBuffer();
    refuser.createContext("/", x -> {
      asked.append(x.getRequestURI().getQuery());
      x.sendResponseHeaders(403, -1);
      x.close();
    });
    refuser.start();
    PrintStream out = System.out;
    InputStream in = System.in;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setProperty("pelmelor.licenseServer", "http://127.0.0.1:" + refuser.getAddress().getPort());
    try {
      System.setOut(new PrintStream(printed, true));
      System.setIn(new ByteArrayInputStream("Ann\nann@example.org\nTRIAL\n\n".getBytes("US-ASCII")));
      TelteTixSSNMPV8LicenseInstaller.main(new String[0]);
    } finally {
      System.setOut(out);
      System.setIn(in);
      System.clearProperty("pelmelor.licenseServer");
      refuser.stop(0);
    }
    assertTrue(asked.toString(), asked.indexOf("prod=INJ8V") >= 0 && asked.indexOf("a=itrial") >= 0);
    assertTrue(printed.toString(), printed.toString().contains("Error downloading license: "));
  }
}
