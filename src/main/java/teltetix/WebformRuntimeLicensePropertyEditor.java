package teltetix;

import MiteRex.LicenseChecker;
import MiteRex.ValueEditor;

/**
 * The JavaBeans property editor. This class is nothing more than a wrapper around the base class which does all the work.
 */
public class WebformRuntimeLicensePropertyEditor extends ValueEditor {

  // The underlying product class
  public static Class webformClassCache = null;

  /**
   * Returns the license.
   *
   * @return The license as a string.
   */
  public String getAsText() {
    // Any failure keeps whatever value was set before, so the text returned may be stale or the
    // base class default.
    try {
      // Get the license and set the value
      setValue(LicenseChecker.fetchLicense(49,
                   (webformClassCache != null ? webformClassCache : (webformClassCache = class$("teltetix.Webform"))),
                   new int[1]));

    } catch (Exception e) {
      // Ignore
    }

    // Return the value
    return super.getAsText();
  }

  /**
   * A missing teltetix.Webform surfaces as NoClassDefFoundError, an Error that the catch for
   * Exception above does not trap.
   */
  public static Class class$(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }


}
