/*
 * Supplies the teltetix.Tftp runtime license, fetched from LicenseChecker under code 46, as this
 * editor's value, refreshing it on each getAsText call.
 */
package teltetix;

import MiteRex.LicenseChecker;
import MiteRex.ValueEditor;

/**
 * Property editor that shows the runtime license read for teltetix.Tftp.
 */
public class TftpRuntimeLicensePropertyEditor extends ValueEditor {
	public static Class tftpClass;
	public String getAsText() {

		try {
			// On failure, setValue is skipped and the text of the earlier value is returned.
			setValue(LicenseChecker.fetchLicense(46, tftpClass == null ? tftpClass = classForName("teltetix.Tftp") : tftpClass, new int[1]));
		}
		catch (Exception ex) {
		}
		return super.getAsText();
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
