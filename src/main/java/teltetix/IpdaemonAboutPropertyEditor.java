/*
 * Supplies registration status for the About editor by having LicenseChecker fill the caller's
 * statusCode and statusMessage arrays for the Ipdaemon class; any exception is swallowed and
 * leaves the arrays as given.
 */
package teltetix;

import MiteRex.LicenseChecker;

public class IpdaemonAboutPropertyEditor extends AboutPropertyEditor {
  @Override
  public void fetchRegistration(int[] statusCode, String[] statusMessage) {
    try {
      LicenseChecker.fillAboutValues(12, ((ipdaemonClassCache != null) ? ipdaemonClassCache : (ipdaemonClassCache = loadClass("teltetix.Ipdaemon"))), statusCode, statusMessage, false);
    }
    catch(Exception ex) { }
  }

  public static Class ipdaemonClassCache;
  public static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException x) {
      throw new NoClassDefFoundError(x.getMessage());
    }
  }
}
