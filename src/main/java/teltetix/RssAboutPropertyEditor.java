/*
 * Fills the about editor's version and license values from LicenseChecker for the Rss class, which
 * is resolved once into its own static field.
 */
package teltetix;

import MiteRex.LicenseChecker;

public class RssAboutPropertyEditor
    extends AboutPropertyEditor {

  public void fetchRegistration(int[] version, String[] licenseInfo) {

    try {
      // Any failure is swallowed, leaving both arrays as the caller passed them.
      LicenseChecker.fillAboutValues(59, rssClass == null ? (rssClass = class$("teltetix.Rss")) : rssClass,
                           version, licenseInfo, false);
    } catch (Exception ex) {
    }

  }

  public static Class rssClass = null;

  public static Class class$(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException ex) {
      throw new NoClassDefFoundError(ex.getMessage());
    }

  }

}
