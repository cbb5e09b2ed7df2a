/*
 * Fills the About dialog's registration arrays by passing the Dns class to
 * LicenseChecker.fillAboutValues, caching that class in a static field after its first lookup by
 * name.
 */
package teltetix;

import MiteRex.LicenseChecker;

public class DnsAboutPropertyEditor extends AboutPropertyEditor {

/* <Hidden/> */
  private static Class dnsClass;

/* <Hidden/> */
  public void fetchRegistration(int[] validation, String[] referer) {
    try {
      // Any exception is swallowed, so a failed registration lookup never reaches the editor.
      LicenseChecker.fillAboutValues(58, dnsClass == null ? (dnsClass = loadClass("teltetix.Dns")) : dnsClass, validation, referer, false);
    }
    catch (Exception e) {
    }
  }

/* <Hidden/> */
  private static Class loadClass(String className) {
    try {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

}
