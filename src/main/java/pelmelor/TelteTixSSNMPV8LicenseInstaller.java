package pelmelor;

import EvdeRia.LicenseCrypto;
import EvdeRia.LicenseManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Writer;
import java.net.URLEncoder;

/**
 * Utility class to download and install a license file
 */
public class TelteTixSSNMPV8LicenseInstaller extends LicenseManager {
  private BufferedReader consoleReader = null;
  private Writer licenseWriter = null;
  public static void main (String[] args) {
    TelteTixSSNMPV8LicenseInstaller li = new TelteTixSSNMPV8LicenseInstaller();
    li.setResponseReader(new java.io.InputStreamReader(System.in));
    li.install();
  }
  public void setResponseReader(java.io.Reader r) {
    consoleReader = new java.io.BufferedReader(r);
  }
  
  public void setLicenseWriter(Writer out) {licenseWriter = out;}
  
  public String getLicenseFile() {

    String className = "/" + TelteTixSSNMPV8LicenseInstaller.class.getName().replace('.', '/') + ".class";
    String onlyPath = TelteTixSSNMPV8LicenseInstaller.class.getResource(className).getFile();
    int offset = 0;
    if (onlyPath.startsWith("file:"))
      offset = 5;
    int idx = onlyPath.indexOf("!");
    if (idx > -1)
          onlyPath = onlyPath.substring(offset, idx).replaceAll("pelmelor.jar", "pelmelor.lic");
    else
          onlyPath = onlyPath.substring(offset).replaceAll(className, "/pelmelor.lic");
    
    return java.net.URLDecoder.decode(onlyPath);
    
  }
  
  public void install() {
    try {
      File lic = null;
      try {
        lic = new File(getLicenseFile());
      } catch (Exception e) {
        System.out.println("Could not find teltetix.jar.");
        return; //can't find license file
      }
      String prod = "INJ8V";
      // The licence server; the setting pelmelor.licenseServer points it elsewhere (tests: 127.0.0.1).
      String getURL = System.getProperty("pelmelor.licenseServer", "https://www.vendor.example") + "/download/lic.aspx?prod=" + prod;
      
      String nodeid = null;
      String name = null;
      String email = null;
      String serial = null;
      String key = null;
      
      try {
        nodeid = LicenseCrypto.getNodeId();
        getURL += trimChars("nodeid", nodeid);
        System.out.println("Please enter your name and email address:");
        name = readInput("Name");
        email = readInput("Email Address");
        System.out.println();
        System.out.println("Please enter your serial number and key:");
        System.out.println("  (you may use \"TRIAL\" as the serial number to activate a trial license)");
        serial = readInput("Serial Number");
        
        getURL += trimChars("name", name) + trimChars("email", email);
        if (serial.equalsIgnoreCase("TRIAL")) {
          getURL += trimChars("a", "itrial");
        }
        else {
          getURL += trimChars("sno", serial);
          key = readInput("Key");
          getURL += trimChars("key", key);
          
          //We can do a little check here to see if the user has provided an 
          //invalid serial and key combination.
          byte[] seq = (key+'\u0000').getBytes();
          byte[] secret = "Aj043seczcxp4sou\u0000".getBytes();
          int a = (int)prod.charAt(2);
          int b = (int)prod.charAt(4);
          LicenseCrypto.mixBytes(secret, (byte)a, (byte)b);
          byte[] sno = (serial+'\u0000').getBytes();
          LicenseCrypto.encodeBytes(sno, 0);
          boolean ksub = false;
          
          {
            String ssno = new String(sno);
            if (ssno.indexOf("1SUBR") > -1) {
              byte[] ksecret = "PLACEHOLDER_KEY\u0000".getBytes();
              LicenseCrypto.mixBytes(ksecret, (byte)'U', (byte)'R');
              int ksub_code = LicenseCrypto.checkSerial(sno, new byte[0], seq, ksecret);
              if (ksub_code == 0) {
                ksub = true;
              }
            }
          }
          
          if (!ksub) {
            int code = LicenseCrypto.checkSerial(sno, new byte[0], seq, secret);
            if (code != 0) {
              throw new Exception("Invalid serial number and key [code: "+(char)('A'+code)+" nodeid: "+nodeid+"].");
            }
          }
          
          getURL += trimChars("a", ksub ? "rcset" : "vset");
        }
      }
      catch (Exception e) {
        System.out.println("Error validating user input: " + e.getMessage());
        return;
      }
      
      java.net.URL base;
      PrintWriter out = null;
      BufferedReader rd = null;
      try {
        System.out.println();
        System.out.println("Downloading license data...");
        base = new java.net.URL(getURL + trimChars("setup", "true"));
        rd = new BufferedReader(new InputStreamReader(base.openStream()));
        if (licenseWriter != null) {
          out = new PrintWriter(licenseWriter);
        }
        else {
          out = new PrintWriter(new FileWriter(lic));
        }
        String inputLine = null;
        while ((inputLine = rd.readLine()) != null)
          out.println(inputLine);
        System.out.println("Verifying license data...");
        
      }
      catch (Exception e) {
        System.out.println("Error downloading license: " + e.getMessage());
        System.out.println("\r\nPlease try to activate manually by going to: ");
        System.out.println(getURL);
        return;
      }
      finally {
        if (rd != null) {
          try {
            rd.close();
          } catch (IOException ex) { }
        }
        if (out != null) {
          out.flush();
          out.close();
        }
        
      }
      int[] licenseCode = new int[1];
      try {
        LicenseManager.getLicenseInfoDetailed(0, null, licenseCode, new String[1], false);
        System.out.println("License installation succeeded.");
      }
      catch (Exception e) {
        int licenseCheckCode = licenseCode[0];
        licenseCheckCode += 'A';
        System.out.println("License verification failed [code: "+
                ((char)licenseCheckCode)+"]. Please try again.");
        //remove the license file.
        if (lic.exists()) lic.delete(); 
        return;
      }
    } finally {
      System.out.println();
      System.out.println("Press any key to exit...");
      try { consoleReader.read(); } catch (IOException ex) { }
    }
  }
  
  
  private String readInput(String prompt) throws java.io.IOException {
    System.out.print(prompt+": ");
    return consoleReader.readLine();
  }
  
  private String trimChars(String param, String value) throws IOException {
    return "&"+param+"="+URLEncoder.encode(value, "UTF-8");
  }
  
  public static java.lang.Class installerClass;
  
  public static Class class$(String className) {
    try {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
