/*
 * Supplies registration values for the about editor by asking LicenseChecker to fill them for 41
 * and the Filemailer class.
 */
package teltetix;

import MiteRex.LicenseChecker;

public class FilemailerAboutPropertyEditor extends AboutPropertyEditor {

  public static Class filemailerClass;

  @Override
  public void fetchRegistration(int[] codes, String[] strings) {
    try
    {
      // Any exception is ignored, leaving the arrays with whatever they held when it occurred.
      LicenseChecker.fillAboutValues(41, (filemailerClass == null ? (filemailerClass = loadClass("teltetix.Filemailer")) : filemailerClass), codes, strings, false);
        }
      catch (Exception e) { }
  }

  public static Class loadClass(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

}
