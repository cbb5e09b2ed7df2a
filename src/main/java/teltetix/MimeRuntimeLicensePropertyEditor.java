/*
 * Refreshes the editor's value from LicenseChecker each time the text is requested; if that fails,
 * the earlier value is shown.
 */
package teltetix;

import MiteRex.LicenseChecker;
import MiteRex.ValueEditor;

public class MimeRuntimeLicensePropertyEditor extends ValueEditor {

  public String getAsText() {
    try {
      setValue(LicenseChecker.fetchLicense(28, Mime.class, new int[1]));
    }
    catch (Exception ex) {
    }
    return super.getAsText();
  }

}
