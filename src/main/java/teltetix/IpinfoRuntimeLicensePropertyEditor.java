/*
 * Property editor for RuntimeLicense that reloads the license from LicenseChecker every time its
 * text is requested.
 */
package teltetix;

import MiteRex.LicenseChecker;
import MiteRex.ValueEditor;

public class IpinfoRuntimeLicensePropertyEditor extends ValueEditor {

  public String getAsText() {
    try {
      // The fetched license becomes the editor value before formatting. Fetch errors are ignored,
      // so the editor then shows whatever value it already held.
      setValue(LicenseChecker.fetchLicense(15, ipinfoClass != null ? ipinfoClass : (ipinfoClass = classForName("teltetix.Ipinfo")), new int[1]));
    }
    catch (Exception e) {
    }
    return super.getAsText();
  }

  public static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  public static Class ipinfoClass;
}
