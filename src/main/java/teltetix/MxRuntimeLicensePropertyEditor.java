/*
 * Refreshes the editor's value from LicenseChecker whenever text is requested; on failure the
 * earlier value is shown.
 */
package teltetix;

import MiteRex.LicenseChecker;
import MiteRex.ValueEditor;

public class MxRuntimeLicensePropertyEditor extends ValueEditor {

  public String getAsText() {
    try {
      setValue(LicenseChecker.fetchLicense(29, Mx.class, new int[1]));
    }
    catch (Exception ex) {
    }
    return super.getAsText();
  }

}
