package teltetix;

import MiteRex.LicenseChecker;
import MiteRex.ValueEditor;

public class FilemailerRuntimeLicensePropertyEditor extends ValueEditor {
  public static Class filemailerClass;

  /**
   * Refreshes the edited value with the current runtime license and returns it as text.
   *
   * @return The property value formatted as a text String.
   */
  public String getAsText() {
    // Each read replaces the stored value with a fresh fetch. If the fetch throws, the earlier
    // value is kept and shown.
    try {
      setValue(LicenseChecker.fetchLicense(41, (filemailerClass == null) ? (filemailerClass = loadClass("teltetix.Filemailer")) : filemailerClass, new int[1]));
    }
    catch (Exception e) {}
    return super.getAsText();
  }

  // Resolves a class by name, rethrowing a missing class as NoClassDefFoundError.
  public static Class loadClass(String className) {
    try {
      return Class.forName(className);
    }
    catch (ClassNotFoundException cnfe) {throw new NoClassDefFoundError(cnfe.getMessage());}
  }

}
