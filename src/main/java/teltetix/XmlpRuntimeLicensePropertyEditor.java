/*
 * Refreshes the editor value from LicenseChecker.fetchLicense for Xmlp on each text request, then
 * returns inherited text.
 */
package teltetix;

import MiteRex.LicenseChecker;
import MiteRex.ValueEditor;

public class XmlpRuntimeLicensePropertyEditor extends ValueEditor {
  public String getAsText() {
    try {
      setValue(LicenseChecker.fetchLicense(0x36, teltetix.Xmlp.class, new int[1]));
    }
    catch (Exception ex) {}
    return super.getAsText();
  }
}
