/*
 * Supplies registration values for the About box by passing the caller's two arrays to
 * LicenseChecker.fillAboutValues, and discards any Exception it throws.
 */
package teltetix;

import MiteRex.LicenseChecker;

public class TelnetAboutPropertyEditor extends AboutPropertyEditor {

 public void fetchRegistration(int vkey[], String m_runtimeLicense[]) {
    try {

    LicenseChecker.fillAboutValues(19, (telnetClass==null?telnetClass = loadClass("teltetix.Telnet"):telnetClass), vkey, m_runtimeLicense, false);
    } catch (Exception anyEx) {
    }
   }
  
  // Loads a class by name, turning a missing class into NoClassDefFoundError.
  public static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException x) {
      throw new NoClassDefFoundError(x.getMessage());
    }
  }

/**
 * Telnet Class object, loaded by name on first use.
 */
public static Class telnetClass;


}
