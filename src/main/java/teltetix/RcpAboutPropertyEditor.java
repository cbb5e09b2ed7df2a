package teltetix;

import MiteRex.LicenseChecker;

public class RcpAboutPropertyEditor extends AboutPropertyEditor {

  /**
   * Fills counts and descriptions from LicenseChecker for teltetix.Rcp. On any failure the arrays
   * are left as they were.
   */
  public void fetchRegistration(int[] counts, String[] descriptions) {
    try {
      LicenseChecker.fillAboutValues(45, (rcpClass == null ? rcpClass = classForName("teltetix.Rcp") : rcpClass), counts, descriptions, false);
    }
    catch (Exception e) {
    }
  }

  public static Class rcpClass;
  public static Class classForName(final String className) {
    try {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
