/*
 * Fills the About editor's values and labels arrays through LicenseChecker for the Nntp class and
 * ignores any exception; loadClass and its static cache work as they do in Nntp.
 */
package teltetix;

import MiteRex.LicenseChecker;
public class NntpAboutPropertyEditor extends AboutPropertyEditor {

  public static Class nntpClass;
  public NntpAboutPropertyEditor() {
    super();
  }

  public void fetchRegistration(int[] values, String[] labels) {
    try {
      LicenseChecker.fillAboutValues(25, (nntpClass == null) ? (nntpClass = loadClass("teltetix.Nntp")) : nntpClass, values, labels, false);
    }
    catch (Exception ex) {
    }
  }

  public static Class loadClass(String name) {
    try {
      return Class.forName(name);
    }
    catch (ClassNotFoundException ex) {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }

}
