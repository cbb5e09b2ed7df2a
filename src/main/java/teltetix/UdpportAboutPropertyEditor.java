/*
 * Fills the About values for Udpport by asking LicenseChecker, under code 13, to write into the
 * product and strings arrays passed in.
 */
package teltetix;

import MiteRex.LicenseChecker;

/**
 * About editor for Udpport, filled by LicenseChecker with code 13.
 */
public class UdpportAboutPropertyEditor extends AboutPropertyEditor {
	public static Class udpportClass;
	public void fetchRegistration(int[] product, String[] strings) {

	  try {
	    LicenseChecker.fillAboutValues(13, udpportClass == null ? udpportClass = classForName("teltetix.Udpport") : udpportClass, product, strings, false);
	  }
	  catch (Exception ex) {
	  }

  }

  /**
   * Turns a missing class into NoClassDefFoundError, which is not an Exception and so is not
   * swallowed by fetchRegistration.
   */
  public static Class classForName(String clsName) {
	  try {
	  	return Class.forName(clsName);
	  }
	  catch (ClassNotFoundException ex) {
	  	throw new NoClassDefFoundError(ex.getMessage());
	  }
	}

}
