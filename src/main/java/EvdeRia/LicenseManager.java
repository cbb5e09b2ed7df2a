/*
 * Checks for an installed license. The license is read from a text file laid out like an exported
 * registry key, then decoded, checked against a node id and a hardware set, and matched to a
 * version. getLicenseInfoDetailed drives the lookup through checkLicenseForVersion and
 * readRegistryLicense, which finds the file with findLicenseFile. On a nonzero status it throws a
 * RuntimeException with a message, a letter code and the node id. verifyLicenseBytes first tests a
 * supplied key with checkKey and consults the installed license only when that test fails.
 */
package EvdeRia;

import pelmelor.DefaultMibbrowserEventListener;
import pelmelor.DefaultSnmpagentEventListener;
import pelmelor.DefaultSnmpmgrEventListener;
import pelmelor.DefaultSnmptrapmgrEventListener;
import pelmelor.TelteTixSSNMPV8LicenseInstaller;
import pelmelor.SNMPObject;
import pelmelor.SNMPObjectList;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.Hashtable;

public class LicenseManager extends LicenseCrypto {

  private SNMPObject snmpObject = null;
  private SNMPObjectList snmpObjectList = null;

  private DefaultMibbrowserEventListener mibbrowserListener = null;
  private DefaultSnmpagentEventListener snmpagentListener = null;
  private DefaultSnmpmgrEventListener snmpmgrListener = null;
  private DefaultSnmptrapmgrEventListener snmptrapmgrListener = null;

  /**
   * Writes sixteen fixed bytes into key[0..15], then, when skip is nonzero, transforms the array
   * in place through transformKey with two constant bytes; key must have room for at least 16
   * bytes.
   */
  public static void fillKeyPartOne(byte[] key, int skip) {
      int i = 0;
      key[i++] = (byte)'K';
      key[i++] = (byte)'E';
      key[i++] = (byte)'Y';
      key[i++] = (byte)'_';
      key[i++] = (byte)'P';
      key[i++] = (byte)'L';
      key[i++] = (byte)'A';
      key[i++] = (byte)'C';
      key[i++] = (byte)'E';
      key[i++] = (byte)'H';
      key[i++] = (byte)'O';
      key[i++] = (byte)'L';
      key[i++] = (byte)'D';
      key[i++] = (byte)'E';
      key[i++] = (byte)'R';
      key[i++] = (byte)'1';
      if (skip != 0) transformKey(key, (byte)0x4a, (byte)0x56);
  }
  /**
   * Always applies the transform.
   */
  public static void fillKeyOne(byte[] key) {
      fillKeyPartOne(key, 1);
  }
  
  public static void fillKeyPartTwo(byte[] key, int skip) {
      int i = 0;
      key[i++] = (byte)'K';
      key[i++] = (byte)'E';
      key[i++] = (byte)'Y';
      key[i++] = (byte)'_';
      key[i++] = (byte)'P';
      key[i++] = (byte)'L';
      key[i++] = (byte)'A';
      key[i++] = (byte)'C';
      key[i++] = (byte)'E';
      key[i++] = (byte)'H';
      key[i++] = (byte)'O';
      key[i++] = (byte)'L';
      key[i++] = (byte)'D';
      key[i++] = (byte)'E';
      key[i++] = (byte)'R';
      key[i++] = (byte)'2';
      if (skip != 0) transformKey(key, (byte)0x4a, (byte)0x56);
  }
  /**
   * Same as fillKeyOne but with the second sixteen-byte pattern.
   */
  public static void fillKeyTwo(byte[] key) {
      fillKeyPartTwo(key, 1);
  }
  
  public static void verifyLicenseString(int mode, Class c, String licenseKey) {
    byte[] licenseKeyBytes;
    if (licenseKey != null) {
      // Appends a terminating zero char before conversion; a null key is passed on as null, which
      // validateLicenseCode reports as 18.
      licenseKey += "\0";
      licenseKeyBytes = toBytes(licenseKey);
    }
    else
      licenseKeyBytes = null;

    verifyLicenseBytes(mode, c, licenseKeyBytes);
  }

  public static void verifyLicenseBytes(int mode, Class c, byte[] licenseKeyBytes) {
    int licenseErrorCode = validateLicenseCode(mode, c, licenseKeyBytes);

    // The exception from getLicenseInfo is rethrown as a RuntimeException carrying only its
    // message; if the installed license is valid, the method returns normally.
    if (licenseErrorCode != 0) {
      try {
        getLicenseInfo(mode, c, new int[1]);
      } catch (Exception e) {
        throw new RuntimeException(e.getMessage());
      }
    }
  }

  public static int validateLicenseCode(int mode, Class c, byte[] licenseKeyBytes) {
    if (licenseKeyBytes == null)
      return 18;

    // fillKeyPartTwo writes the first 16 bytes, leaving the last byte zero.
    byte[] key = new byte[16 + 1];
    fillKeyTwo(key);

    return checkKey(licenseKeyBytes, key, mode);
  }

  /**
   * Last found license path, shared by all callers.
   */
  private static String cachedLicensePath = null;

  /**
   * Lookup order is a cached path that still exists, then pelmelor.lic in the directory of the
   * jar or class that TelteTixSSNMPV8LicenseInstaller came from, then .nsoftware/pelmelor.lic
   * under user.home. If none exists, it clears the cache and returns null.
   */
  private static String findLicenseFile() {
  	// A cached path is reused only while the file still exists.
  	if (cachedLicensePath != null && (new File(cachedLicensePath)).exists()) return cachedLicensePath;
  
  	Class c = new TelteTixSSNMPV8LicenseInstaller().getClass();
  	String classFile = "/" + c.getName().replace('.', '/') + ".class";
  	// e.g. "file:/opt/app/lib/pelmelor.jar!/pelmelor/X.class" skips the 5-character "file:"
  	// prefix, finds the jar name before the '!', and cuts at the last '/' ahead of it, giving
  	// "/opt/app/lib/pelmelor.lic".
  	String filePath = c.getResource(classFile).getFile();
  
  	int beginIndex = 0;
  	if (filePath.startsWith("file:")) beginIndex = 5;
  
  	int j = filePath.indexOf("!");  //jar
  	if (j < 0) {
  		j = filePath.length();
  	}
    
    // Prefers the named jar before any '!', then another jar name, then the class file's own path,
    // and finally the whole string.
    int k = filePath.lastIndexOf("pelmelor.jar", j);  //jar

    if(k < 0) k = filePath.lastIndexOf("deploy.jar", filePath.length());

    if (k < 0) k = filePath.lastIndexOf(classFile, filePath.length());

    if (k < 0) k = filePath.length();

    String dirPath = filePath.substring(beginIndex, filePath.lastIndexOf("/", k)) + "/pelmelor.lic";
  	// URLDecoder turns escapes such as %20 back into spaces before the path is checked.
  	File f = new File(URLDecoder.decode(dirPath));
  	if (!f.exists()) {
  		String userDir = System.getProperty("user.home");
  		if (userDir != null) {
  			if (!userDir.endsWith(File.separator))
  				userDir += File.separator;
        dirPath = userDir + (".nsoftware" + File.separator + "pelmelor.lic");
  			f = new File(URLDecoder.decode(dirPath));
  			if (f.exists()) {
  	  		cachedLicensePath = f.getAbsolutePath();
  	  		return cachedLicensePath;
  	  	}
  		}
  		// Clearing the cache here means a file removed since the last call is not returned again.
  		cachedLicensePath = null;
  		return null;
  	}
  	else {
  		cachedLicensePath = f.getAbsolutePath();
  		return cachedLicensePath;
  	}
  }

  /**
   * Strips any characters found in trimStr from both ends; e.g. "\"abc\"" with trimStr "\"" gives
   * "abc". The same instance comes back when nothing is removed.
   */
  private static String trimChars(String source, String trimStr) {
    char[] sourceArray = source.toCharArray();
    int i = 0;
    int j = sourceArray.length;

    while ((i < j) && (trimStr.indexOf(sourceArray[i]) > -1))
      ++i;

    while ((i < j) && (trimStr.indexOf(sourceArray[j - 1]) > -1))
      --j;

    if ((i > 0) || (j < sourceArray.length))
      return source.substring(i, j);

    return source;
  }

  /**
   * Returns 6 when the file, the section or the '@' entry is missing, 7 when the decoded key
   * starts with a zero byte, 10 for an invalid type byte, 8 when the node entry is missing or
   * fails verifyNodeKey, else getLicenseStatus's result. licenseName[0] and licenseKey[0] are
   * filled once '@' is found, so callers can read them for codes 7 and above.
   */
  private static int readRegistryLicense(String subKey, byte[] hwset, String[] licenseName, byte[][] licenseKey) throws IOException {
    // Defaults to "*", meaning no node binding.
    byte[] pid = new byte[16 + 4];
    pid[0] = (byte)'*';
    pid[1] = (byte)0;

    int i = 0;

    String filePath = findLicenseFile();
    if (filePath == null) return 6;

    Hashtable htEntries = new Hashtable();

    BufferedReader reader = new BufferedReader(new FileReader(filePath));

    try {
      String strRead;
      String regKey = "[HKEY_LOCAL_MACHINE\\" + subKey + "]";

      // Skips lines until one equals the section header exactly, e.g.
      // [HKEY_LOCAL_MACHINE\SOFTWARE\X] for subKey SOFTWARE\X.
      while (((strRead = reader.readLine()) != null) && (!strRead.equals(regKey))) {

      }

      if (strRead == null) return 6;

      String valToTrim = "\"";
      // Entries run to the first empty line or end of file; each line is split at its first '=',
      // and both sides lose surrounding double quotes, so "@"="abc" is stored as @ mapping to abc.
      while (((strRead = reader.readLine()) != null) && (strRead.length() != 0)) {
        i = strRead.indexOf("=");
        String entryName = strRead.substring(0, i);
        String entryValue = strRead.substring(i + 1);
        htEntries.put(trimChars(entryName, valToTrim), trimChars(entryValue, valToTrim));
      }
    } finally {
      // Closes the reader even on the early return 6.
      reader.close();
    }

    if (!htEntries.containsKey("@"))
      return 6;

    licenseName[0] = (String) htEntries.get("@");
    licenseKey[0] = toBytes(licenseName[0] + "\0");

    // Decodes in place; byte 5 of the result is the type byte tested here and by the callers.
    decodeKey(licenseKey[0], 0);

    if (licenseKey[0][0] == (byte)0)
      return 7;
    else {
      if (!isValidLicenseType(licenseKey[0][5])) {
        return 10;
      }

      if (isNodeIndependent(licenseKey[0][5])) {
        pid[0] = (byte)'*';
        pid[1] = (byte)0;
      }
      else {
        pid = toBytes(getNodeId());
      }
    }

    byte[] hwkey;
    try {
      // The entry name is the first 8 characters of the node id, or just "*" for a
      // node-independent license; any exception while building it or reading the entry is treated
      // as a missing entry.
      String pidStr = bytesToString(pid, 0, 8);
      
      if (pidStr.charAt(0) == '*') pidStr = "*";
      
      String hwkeyStr = null;
      if (htEntries != null) hwkeyStr = (String) htEntries.get(pidStr);
      
      if (hwkeyStr == null) hwkey = null;
      else hwkey = toBytes(hwkeyStr + "\0");
    }
    catch (Exception e) {
      hwkey = null;
    }

    if (hwkey == null)
      return 8;

    if (pid[0] == (byte)'*') {
      i = verifyNodeKey(licenseKey[0], null, hwkey, hwset);
    } else {
      i = verifyNodeKey(licenseKey[0], pid, hwkey, hwset);
    }

    if (i != 0)
      return 8;

    return getLicenseStatus(licenseKey[0]);
  }

  /**
   * Bytes 6 and 7 of a version-bound key are two ASCII digits, e.g. '0' and '8' give 8. On a
   * mismatch, a second lookup in the subsection subKey\version must yield a version-bound key for
   * exactly that version, or the result is 10 or 11.
   */
  private static int checkLicenseForVersion(String subKey, byte[] hwset, int version, String[] licenseName, byte[][] licenseKey) throws IOException {


    int i = readRegistryLicense(subKey, hwset, licenseName, licenseKey);

    if (i != 0) return i;

    if (licenseKey[0] == null) return i;

    if (!isVersionBound(licenseKey[0][5])) return i;

    if (version == (licenseKey[0][6] - 0x30) * 10 + (licenseKey[0][7] - 0x30)) {
      return 0;
    }
    else {
      int i2 = i;
      i = readRegistryLicense(subKey + "\\" + version, hwset, licenseName, licenseKey);
      if (i == 5) {
        return i2;
      }

      if (i != 0) {
        return i;
      }
      else {
        if (!isVersionBound(licenseKey[0][5])) return 10;

        if (version != (licenseKey[0][6] - 0x30) * 10 + (licenseKey[0][7] - 0x30)) {
          return 11;
        }
      }
    }

    return 0;
  }

  public static String getLicenseInfo(int mode, Class c, int[] licenseErrorCode) throws Exception {
    return getLicenseInfoDetailed(mode, c, licenseErrorCode, new String[1], true);
  }


  /**
   * With addExtraInfo false it returns a trial notice or the license name; with true it returns
   * null for trial or non-runtime keys, else an encrypted form of the name.
   */
  public static String getLicenseInfoDetailed(int mode, Class c, int[] licenseErrorCode, String[] licenseName, boolean addExtraInfo) throws Exception {
    String licenseInfo = "IP*Works! S/SNMP V8";

    if (c != null) {
      licenseInfo += " (" + c.getName() + " bean)";
    }

    licenseInfo += ". ";

    // The hardware set passed to verifyNodeKey is filled from the first key pattern.
    byte[] licenseArray = new byte[16];
    fillKeyOne(licenseArray);

    byte[][] licenseKey = new byte[1][];

    licenseErrorCode[0] = checkLicenseForVersion("SOFTWARE\\nsoftware\\RT\\INJ8V", licenseArray, mode, licenseName, licenseKey);

    // Code 8 is returned only after licenseKey[0] has been set, so byte 5 is present here; for a
    // trial key, being able to load the named class clears the error, and a ClassNotFoundException
    // leaves it.
    if (licenseErrorCode[0] == 8 && isTrial(licenseKey[0][5])) {
      try {
        if (Class.forName("com.google.appengine.api.urlfetch.URLFetchService") != null) {
          licenseErrorCode[0] = 0;
        }
      } catch (Exception e) {
        // do nothing
      }
    }

    if (licenseErrorCode[0] != 0) {
      switch (licenseErrorCode[0]) {
        case 8:
          licenseInfo += "This system contains a license for IP*Works! S/SNMP V8 " +
              "that has been installed but not activated.  You must run setup in order " +
              "to activate the license on this system";
          break;
        case 9:
          licenseInfo += "This system contains a trial license for IP*Works! S/SNMP V8 " +
              "that has expired.  Please visit www.vendor.example or " +
              "email support@vendor.example for information on purchasing a " +
              "license or extending your trial";
          break;
        default:
          licenseInfo += "Could not find a valid license for using " +
              "IP*Works! S/SNMP V8 on this system.  To obtain a trial " +
              "license, please visit www.vendor.example or email " +
              "support@vendor.example";
          break;
      }

      // Turns the code into one letter counting from A: 8 becomes I, 9 becomes J, 18 becomes S.
      String hex_code = String.valueOf((char) (licenseErrorCode[0] + 'A'));
      String nodeid = getNodeId();

      throw new RuntimeException(licenseInfo + " [code: " + hex_code + ", nodeid: " + nodeid + "].");
    }

    if (!addExtraInfo) {
      if (isTrial(licenseKey[0][5])) {
        licenseInfo = "EXPIRING TRIAL [" + daysLeft(licenseKey[0]) + " DAYS LEFT]";
      }
      else {
        licenseInfo = licenseName[0];
      }
      return licenseInfo;
    }

    if (isTrial(licenseKey[0][5])) {
      return null;
    }
    else if (!hasRuntimeLicense(licenseKey[0][5])) {
      return null;
    }

    byte[] returnKey = new byte[16];
    fillKeyTwo(returnKey);

    // The name is padded with spaces and zero-terminated, encrypted with the second key into a
    // 129-byte buffer, and the first 128 bytes become the returned string.
    byte[] tempKey = new byte[128 + 1];
    encrypt(tempKey, toBytes(licenseName[0] + "                                           \0"), returnKey);
    licenseInfo = bytesToString(tempKey, 0, 128);

    return licenseInfo;
  }

}
