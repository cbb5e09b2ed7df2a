/*
 * Fills the About editor's version and os arrays from LicenseChecker; any failure leaves them
 * unchanged.
 */
package teltetix;

import MiteRex.LicenseChecker;

public class MimeAboutPropertyEditor extends AboutPropertyEditor {

  public void fetchRegistration(int version[], String os[]) {
    try {
      LicenseChecker.fillAboutValues(28, Mime.class, version, os, false);
    }
    catch (Exception e) { ; }
  }

}
