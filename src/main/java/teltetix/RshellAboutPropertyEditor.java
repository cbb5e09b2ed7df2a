package teltetix;

import MiteRex.LicenseUtil;

public class RshellAboutPropertyEditor extends AboutPropertyEditor {

  /**
   * Fills verxyz and verDateLic through LicenseUtil. Any failure is swallowed, leaving the arrays
   * as the caller passed them.
   */
  public void fetchRegistration(int[] verxyz, String[] verDateLic) {
    try {
      LicenseUtil.loadInfo(21, rshellClass == null ? rshellClass = classForName("teltetix.Rshell") : rshellClass, verxyz, verDateLic, false);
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
