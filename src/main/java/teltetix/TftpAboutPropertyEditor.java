/*
 * Fills the About values for Tftp by asking LicenseChecker, under code 46, to write into the
 * product and strings arrays the caller passes in.
 */
package teltetix;

import MiteRex.LicenseChecker;

/**
 * About editor for Tftp, filled by LicenseChecker with code 46.
 */
public class TftpAboutPropertyEditor extends AboutPropertyEditor {
	public static Class tftpClass;
	public void fetchRegistration(int[] product, String[] strings) {

	  try {
	    // Exceptions are ignored, so a failed lookup still returns normally to the caller.
	    LicenseChecker.fillAboutValues(46, tftpClass == null ? tftpClass = classForName("teltetix.Tftp") : tftpClass, product, strings, false);
	  }
	  catch (Exception ex) {
	  }

  }

  public static Class classForName(String clsName) {
	  try {
	  	return Class.forName(clsName);
	  }
	  catch (ClassNotFoundException ex) {
	  	throw new NoClassDefFoundError(ex.getMessage());
	  }
	}

}
