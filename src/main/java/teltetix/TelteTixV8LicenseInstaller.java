/*
 * Console program that writes a license file beside the jar or classes directory that holds this
 * class. It finds that location, reads name, email, serial and key from standard input, and checks
 * a serial and key locally. It then builds a query string for the license server, copies the
 * server's response into the file, and verifies the installed license, deleting the file if
 * verification fails. Each stage that fails prints a message and returns early, and the outer
 * finally then waits for a key press.
 */
package teltetix;

import MiteRex.LicenseChecker;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * TelteTix V8 License Installer.  Downloads a registered or trial license and
 * writes it to teltetix.lic next to teltetix.jar.
 */
public class TelteTixV8LicenseInstaller extends LicenseChecker {
  public static void main(String[] args) {
    new TelteTixV8LicenseInstaller().install();
  }

  /**
   * One reader is shared by every prompt and by the final key-press wait.
   */
  public BufferedReader stdinReader;

  public TelteTixV8LicenseInstaller() {
    stdinReader = new BufferedReader(new InputStreamReader(System.in));
  }

  public void install() {
    File tempFile = null;

    try {
      try {
        Class installerClass = (TelteTixV8LicenseInstaller.installerClass == null) ? (TelteTixV8LicenseInstaller.installerClass = classForName("teltetix.TelteTixV8LicenseInstaller")) : TelteTixV8LicenseInstaller.installerClass;
        String resourceName = "/" + installerClass.getName().replace('.', '/') + ".class";
        String className = installerClass.getResource(resourceName).getFile();
        // For a class inside a jar, getFile gives for example
        // file:/opt/lib/x.jar!/teltetix/TelteTixV8LicenseInstaller.class. The five-character file:
        // prefix is skipped and the text up to the ! is kept, giving /opt/lib/x.jar before the jar
        // name is replaced with the license file name.
        int startIndex = 0;
        int endIndex = className.indexOf("!");
        if (className.startsWith("file:"))
          startIndex = 5;

        if (endIndex > -1) {
          String fileName = className.substring(startIndex, endIndex);
          fileName = fileName.replaceAll("teltetix.jar", "teltetix.lic");
          // decode turns escapes such as %20 back into spaces so that the path matches the file
          // system.
          tempFile = new File(URLDecoder.decode(fileName));
        }
        else {
          // Without a !, the class sits in a plain directory, so
          // /app/classes/teltetix/TelteTixV8LicenseInstaller.class becomes /app/classes/ followed
          // by the license file name.
          String fileName = className.substring(startIndex);
          fileName = fileName.replaceAll(resourceName, "/teltetix.lic");
          tempFile = new File(URLDecoder.decode(fileName));
        }
      }
      catch (Exception ex) {
        // Any failure while locating the class, such as a null resource, ends the run before any
        // prompt.
        System.out.println("Could not find teltetix.jar.");
        return;
      }

      String prodCode = "IPJ8V";
      // The setting teltetix.licenseServer points the installer at another licence server.
      String endPoint = System.getProperty("teltetix.licenseServer", "http://licensing.example") + "/download/lic.aspx?prod=" + prodCode;

      String baseURL = "";
      try {
        String nodeId = LicenseChecker.getNodeId();
        // Every parameter starts with &, which works because the endpoint already carries ?prod=.
        baseURL = endPoint + buildQueryParam("nodeid", nodeId);

        System.out.println("Please enter your name and email address:");
        String name = promptInput("Name");
        String email = promptInput("Email Address");

        System.out.println();
        System.out.println("Please enter your serial number and key:");
        System.out.println("  (you may use \"TRIAL\" as the serial number to activate a trial license)");
        String serial = promptInput("Serial Number");

        baseURL += buildQueryParam("name", name) + buildQueryParam("email", email);

        String action;
        boolean restricted = false;

        // A trial sends neither serial nor key and skips the local check.
        if (serial.equalsIgnoreCase("TRIAL")) {
          action = "itrial";
        }
        else {
          baseURL += buildQueryParam("sno", serial);
          String key = promptInput("Key");
          baseURL += buildQueryParam("key", key);

          // Key and serial become NUL-terminated byte buffers. The serial buffer is encoded in
          // place, and the marker test below runs on that encoded text.
          byte[] keyBuf = (key + "\0").getBytes();
          byte[] ObfuscationBuf = "PLACEHOLDER_KEY1\0".getBytes();
          LicenseChecker.scramble(ObfuscationBuf, (byte) prodCode.charAt(2),(byte) prodCode.charAt(4));
          byte[] serialBuf = (serial + "\0").getBytes();
          LicenseChecker.encode(serialBuf, 0);
          String serialStr = new String(serialBuf);

          // A serial containing the marker is first checked against a second key buffer. Only a
          // zero result marks it restricted; any other result falls through to the normal check.
          if (serialStr.indexOf("1SUBR") > -1) {
            byte[] subrBuff = "PLACEHOLDER_KEY2\0".getBytes();
            LicenseChecker.scramble(subrBuff, (byte) 'U',(byte) 'R');
            if (LicenseChecker.validateSerial(serialBuf, new byte[0], keyBuf, subrBuff) == 0)
              restricted = true;
          }

          if (!restricted) {
            int res = LicenseChecker.validateSerial(serialBuf, new byte[0], keyBuf, ObfuscationBuf);
            if (res != 0) {
              // A nonzero result becomes a letter, for example 2 gives C, and is reported together
              // with the node id.
              String statusCode = "" + (char) ('A' + res);
              throw new Exception("Invalid serial number and key [code: " + statusCode + " nodeid: " + nodeId + "].");
            }
          }

          action = restricted ? "rcset" : "vset";
        }

        baseURL += buildQueryParam("a", action);
      }
      catch (Exception ex) {
        System.out.println("Error validating user input: " + ex.getMessage());
        return;
      }

      // download license
      BufferedReader licenseDataReader = null;
      PrintWriter pOut = null;
      try {
        System.out.println();
        System.out.println("Downloading license data...");
        // setup=true is added only to the download request, so the manual-activation URL printed
        // on failure does not include it.
        URL licenseURL = new URL(baseURL + buildQueryParam("setup", "true"));
        licenseDataReader = new BufferedReader(new InputStreamReader(licenseURL.openStream()));

        // write license to file
        pOut = new PrintWriter(new FileWriter(tempFile));

        String line = null;

        while ((line = licenseDataReader.readLine()) != null)
          pOut.println(line);

        System.out.println("Verifying license data...");
      }
      catch (Exception ex) {
        System.out.println("Error downloading license: " + ex.getMessage());
        System.out.println("\r\nPlease try to activate manually by going to: ");
        System.out.println(baseURL);
        return;
      }
      finally {
        try {
          if (licenseDataReader != null)
            licenseDataReader.close();
        }
        catch (IOException ex) {
        }

        if (pOut != null) {
          pOut.flush();
          pOut.close();
        }
      }

      // verify license
      int[] status = new int[1];

      try {
        // Checks the license just written. On failure, status[0] becomes a letter in the same way
        // as above and the file is removed.
        LicenseChecker.queryLicense(0, null, status, new String[1], false);
        System.out.println("License installation succeeded.");
      }
      catch (Exception ex) {
        String statusCode = "" + (char) ('A' + status[0]);
        System.out.println("License verification failed [code: " + statusCode + "]. Please try again.");
        if (tempFile.exists())
          tempFile.delete();
      }
    }
    finally {
      // Runs after the early returns too, so the console waits for a key press in every case.
      try {
        System.out.println();
        System.out.println("Press any key to exit...");
        stdinReader.read();
      }
      catch (IOException ex) {
      }
    }
  }

  private String promptInput(String name) throws IOException {
    System.out.print(name + ": ");
    return stdinReader.readLine();
  }

  /**
   * Values are URL-encoded as UTF-8, so for example the name Ann Lee gives &name=Ann+Lee.
   */
  private String buildQueryParam(String name, String value) throws IOException {
    return "&" + name + "=" + URLEncoder.encode(value, "UTF-8");
  }

  public static Class installerClass;

  public static Class classForName(String name) {
    try {
      return Class.forName(name);
    }
    catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
