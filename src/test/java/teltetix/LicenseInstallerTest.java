package teltetix;

import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.junit.Test;

/**
 * The licence installer asks the licence server that teltetix.licenseServer points at; a stand-in
 * on 127.0.0.1 refuses every request, and the installer reports the refusal.
 */
public class LicenseInstallerTest {

  @Test
  public void reportsRefusalOfTheLicenceServer() throws Exception {
    HttpServer refuser = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
    final StringBuffer asked = new StringBuffer();
    refuser.createContext("/", x -> {
      asked.append(x.getRequestURI().getQuery());
      x.sendResponseHeaders(403, -1);
      x.close();
    });
    refuser.start();
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setProperty("teltetix.licenseServer", "http://127.0.0.1:" + refuser.getAddress().getPort());
    try {
      System.setOut(new PrintStream(printed, true));
      TelteTixV8LicenseInstaller installer = new TelteTixV8LicenseInstaller();
      installer.stdinReader = new BufferedReader(new StringReader("Ann\nann@example.org\nTRIAL\n\n"));
      installer.install();
    } finally {
      System.setOut(out);
      System.clearProperty("teltetix.licenseServer");
      refuser.stop(0);
    }
    assertTrue(asked.toString(), asked.indexOf("prod=IPJ8V") >= 0 && asked.indexOf("a=itrial") >= 0);
    assertTrue(printed.toString(), printed.toString().contains("Error downloading license: "));
  }
}
