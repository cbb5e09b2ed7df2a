package teltetix;

import MiteRex.LicenseChecker;

public class RestAboutPropertyEditor extends AboutPropertyEditor {

  /**
   * Fills counts and descriptions from LicenseChecker for teltetix.Rest. Failures leave the arrays
   * as they were.
   */
  public void fetchRegistration(int[] counts, String[] descriptions) {
    try {
      LicenseChecker.fillAboutValues(34, (restClass == null ? restClass = classForName("teltetix.Rest") : restClass), counts, descriptions, false);
    }
    catch (Exception e) {
    }
  }

  public static Class restClass;
  public static Class classForName(final String className) {
    try {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
