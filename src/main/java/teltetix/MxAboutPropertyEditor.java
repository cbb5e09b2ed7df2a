/*
 * Fills the About editor's version and os arrays from LicenseChecker; failures leave the arrays
 * unchanged.
 */
package teltetix;

import MiteRex.LicenseChecker;

public class MxAboutPropertyEditor extends AboutPropertyEditor {

  public void fetchRegistration(int version[], String os[]) {
    try {
      LicenseChecker.fillAboutValues(29, Mx.class, version, os, false);
    }
    catch (Exception e) { ; }
  }

}
