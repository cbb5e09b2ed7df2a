package teltetix;

import MiteRex.LicenseChecker;

/**
 *  Supplies the about information for the Soap component.
 **/
public class SoapAboutPropertyEditor extends AboutPropertyEditor {
  /**
   * Fills the caller's ver and platform arrays. Any exception is swallowed, leaving the arrays as
   * passed in.
   */
  public void fetchRegistration(int[] ver, String[] platform) {
	try {
      // Uses this class's own static soapClassRef cache, separate from the one in Soap.
      LicenseChecker.fillAboutValues(55, soapClassRef == null?(soapClassRef = class$("teltetix.Soap")):soapClassRef, ver, platform, false);
	}
	catch (Exception e) {}
  }
  /* Loads a class by name for the cached class reference. */
  public static Class class$(String className) {
    try {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
  public static Class soapClassRef;

}
