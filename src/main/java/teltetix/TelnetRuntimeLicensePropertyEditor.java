/*
 * Supplies the teltetix.Telnet runtime license, fetched from LicenseChecker under code 19, as this
 * editor's value and text.
 */
package teltetix;

import MiteRex.LicenseChecker;
import MiteRex.ValueEditor;

/**
 * Property editor that shows the runtime license read for teltetix.Telnet.
 */
public class TelnetRuntimeLicensePropertyEditor extends ValueEditor {
	public static Class telnetClass;
	public String getAsText() {

	  try {
	    // The Class is looked up once and cached, and a missing class raises NoClassDefFoundError,
	    // an Error that escapes the catch below.
	    this.setValue(LicenseChecker.fetchLicense(19, telnetClass == null ? telnetClass = classForName("teltetix.Telnet") : telnetClass, new int[1]));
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
