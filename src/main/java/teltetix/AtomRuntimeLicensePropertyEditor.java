package teltetix;

import MiteRex.LicenseChecker;
import MiteRex.ValueEditor;

/**
 * Property editor that shows the runtime license read for teltetix.Atom.
 */
public class AtomRuntimeLicensePropertyEditor extends ValueEditor {
  public static Class atomClass;

  public String getAsText() {
    try {
      // A failed license lookup leaves the current value in place.
      setValue(LicenseChecker.fetchLicense(69, atomClass == null ? atomClass = classForName("teltetix.Atom") : atomClass, new int[1]));
    } catch (Exception ex) {
    }
    return super.getAsText();
  }

  public static Class classForName(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
