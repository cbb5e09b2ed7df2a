/*
 * Supplies registration values to the About property editor by having LicenseChecker fill the
 * caller's arrays for the Ipinfo class.
 */
package teltetix;

import MiteRex.LicenseChecker;

public class IpinfoAboutPropertyEditor extends AboutPropertyEditor {

  public void fetchRegistration(int[] values, String[] info) {
    try {
      // Fills values and info in place. Any exception is swallowed, leaving the arrays as the
      // caller passed them.
      LicenseChecker.fillAboutValues(15, ipinfoClass != null ? ipinfoClass : (ipinfoClass = classForName("teltetix.Ipinfo")), values, info, false);
    }
    catch (Exception e) {
    }
  }


  public static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  public static Class ipinfoClass;
}
