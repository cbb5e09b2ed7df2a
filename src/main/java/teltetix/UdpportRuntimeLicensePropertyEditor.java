/*
 * Supplies the text for the RuntimeLicense property from a value fetched for the Udpport class.
 */
package teltetix;

import MiteRex.LicenseChecker;
import MiteRex.ValueEditor;

public class UdpportRuntimeLicensePropertyEditor extends ValueEditor {
  public String getAsText() {
    try {
      // Any exception is discarded, so the text falls back to the value already held.
      setValue(LicenseChecker.fetchLicense(13, udpportClassCache == null ? (udpportClassCache = classForName("teltetix.Udpport")) : udpportClassCache, new int[1]));
    } catch (Exception ex) {
    }
    return super.getAsText();
  }

  public static Class classForName(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException ex) {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }

  public static Class udpportClassCache;
}
