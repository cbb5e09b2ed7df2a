package teltetix;

import MiteRex.LicenseChecker;
import MiteRex.ValueEditor;

public class RshellRuntimeLicensePropertyEditor extends ValueEditor {
  /**
   * Refreshes the value from LicenseChecker before every text read. If the fetch fails, the
   * previously set value is shown.
   */
  public String getAsText() {
    try {
      setValue(LicenseChecker.fetchLicense(21, rshellClass == null ? rshellClass = classForName("teltetix.Rshell") : rshellClass, new int[1]));
    } catch(Exception e) {
    }
    return super.getAsText();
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
