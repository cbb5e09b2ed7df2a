/*
 * Fills the caller's versionId and key arrays with Webform's registration details for the about
 * box, through LicenseChecker under the same id 49 that Webform passes.
 */
package teltetix;

import MiteRex.LicenseChecker;

public class WebformAboutPropertyEditor extends AboutPropertyEditor {
  public static Class webformClass;

  public void fetchRegistration(int[] versionId, String[] key) {
    try {
      // The Class is resolved on first use and cached in the static field.
      LicenseChecker.fillAboutValues(49, (webformClass == null) ? (webformClass = classForName("teltetix.Webform")) : webformClass, versionId, key, false);
    }
    catch (Exception ex) {
      // fail quietly
    }
  }

  public static Class classForName(String name) {
    try {
      return Class.forName(name);
    }
    catch (ClassNotFoundException x) {
      throw new NoClassDefFoundError(x.getMessage()); 
    }
  }
}
