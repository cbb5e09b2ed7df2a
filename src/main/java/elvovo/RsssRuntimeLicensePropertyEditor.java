/*
 * Editor for the RuntimeLicense property; its text is refreshed from Dispatcher.query each time it
 * is read.
 */
package elvovo;

import EvnoTo.Dispatcher;
import EvnoTo.ValueEditor;

public class RsssRuntimeLicensePropertyEditor extends ValueEditor {
  static public java.lang.Class rsssClass;

  public RsssRuntimeLicensePropertyEditor() {
  }

  static public java.lang.Class loadClass(String s) {
    try {
      return Class.forName(s);
    }
    catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  /**
   * Queries with code 59 and the lazily loaded Rsss class. On any exception the previous value
   * remains, and super.getAsText renders whatever value is current.
   */
  public String getAsText() {
    try {
      setValue(Dispatcher.query(59, (rsssClass == null) ? (rsssClass = loadClass("elvovo.Rsss")) : rsssClass, new int[1]));
    }
    catch (Exception e) {
    }
    return super.getAsText();
  }

}
