/*
 * Property editor for the About property, whose readLicenseInfo passes its two arrays, along with
 * code 59 and the Rsss class, to Dispatcher.invoke.
 */
package elvovo;

import EvnoTo.Dispatcher;

public class RsssAboutPropertyEditor extends AboutPropertyEditor {
  static public java.lang.Class rsssClass;

  public RsssAboutPropertyEditor() {
  }

  static public java.lang.Class loadClass(String s) {
    try {
      return Class.forName(s);
    }
    catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  public void readLicenseInfo(int[] settings, String[] values) {
    try {
      // Any exception from the dispatcher is discarded, so readLicenseInfo never reports failure
      // to its caller.
      Dispatcher.invoke(59, (rsssClass == null) ? (rsssClass = loadClass("elvovo.Rsss")) : rsssClass, settings, values, false);
    }
    catch (Exception e) {
    }
  }

}
