package teltetix;

import MiteRex.LicenseChecker;

public class RshellAboutPropertyEditor extends AboutPropertyEditor {

  /**
   * Fills verxyz and verDateLic through LicenseChecker. Any failure is swallowed, leaving the arrays
   * as the caller passed them.
   */
  public void fetchRegistration(int[] verxyz, String[] verDateLic) {
    try {
      LicenseChecker.fillAboutValues(21, rshellClass == null ? rshellClass = classForName("teltetix.Rshell") : rshellClass, verxyz, verDateLic, false);
    } catch(Exception e) {
    }
  }

  public static Class classForName(String className) throws NoClassDefFoundError {
    try {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
  public static Class rshellClass;

}
