/*
 * Fills the caller's vals and names arrays by passing the lazily loaded Rests class to
 * Dispatcher.loadEnumValues. Any exception from that call is caught and dropped, so callers get no
 * sign of failure.
 */
package elvovo;

import EvnoTo.Dispatcher;

public class RestsAboutPropertyEditor extends AboutPropertyEditor {

    public void readLicenseInfo(int[] vals, String[] names) {
      try {
        Dispatcher.loadEnumValues(34, (aboutClass == null ? (aboutClass = loadClass("elvovo.Rests")) : aboutClass), vals, names, false);
      } catch (Exception ex) { }
    }

    private static java.lang.Class aboutClass;

  private static java.lang.Class loadClass(java.lang.String s) {
    try {
      return java.lang.Class.forName(s);
    } catch (java.lang.ClassNotFoundException x) {
      throw new java.lang.NoClassDefFoundError(x.getMessage());
    }
  }

  }
