/*
 * Shows the runtime license of the teltetix.Http bean as text: each getAsText call asks
 * LicenseChecker for it under code 18 and stores it as the value, keeping the previous value if
 * fetching throws.
 */
package teltetix;

import MiteRex.LicenseChecker;
import MiteRex.ValueEditor;

public class HttpRuntimeLicensePropertyEditor extends ValueEditor {

  public String getAsText() {
    try {
      setValue(LicenseChecker.fetchLicense(18, (httpClass == null) ? (httpClass = classForName("teltetix.Http")) : httpClass, new int[1]));
    }
    catch (Exception ex) {
    }

    return super.getAsText();
  }

  public static Class httpClass;

  public static Class classForName(String name) {
    try {
      return Class.forName(name);
    }
    catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
