/*
 * Shows the Dns runtime license in a property editor, fetching it again from LicenseChecker each
 * time the text is asked for.
 */
package teltetix;

import MiteRex.LicenseChecker;
import MiteRex.ValueEditor;

public class DnsRuntimeLicensePropertyEditor extends ValueEditor {

  private static Class dnsClass;
  public String getAsText() {
    try {
      // If the fetch throws, the exception is dropped and the editor keeps whatever value it
      // already held.
      setValue(LicenseChecker.fetchLicense(58, DnsRuntimeLicensePropertyEditor.dnsClass == null ? (DnsRuntimeLicensePropertyEditor.dnsClass = DnsRuntimeLicensePropertyEditor.loadClass("teltetix.Dns")) : DnsRuntimeLicensePropertyEditor.dnsClass, new int[1]));
    }
    catch (Exception e) {
    }
    return super.getAsText();
  }

/* <Hidden/> */
  private static Class loadClass(String name) {
    try {
      return Class.forName(name);
    }
    catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
