package teltetix;

import MiteRex.LicenseChecker;
import MiteRex.ValueEditor;

public class HtmlmailerRuntimeLicensePropertyEditor extends ValueEditor {

	public static Class htmlmailerClass;

	public String getAsText() {
		// Look up the runtime license for the Htmlmailer component; failures leave the current value in place.
		try{
			setValue(LicenseChecker.fetchLicense(42, htmlmailerClass != null ? htmlmailerClass : (htmlmailerClass = loadClass("teltetix.Htmlmailer")), new int[1]));
		}
		catch (Exception ex) { }
		return super.getAsText();
	}

	/**
	 * Raises NoClassDefFoundError, an Error, which the catch of Exception in getAsText does not
	 * intercept.
	 */
	public static Class loadClass(String className) {
		try {
			return Class.forName(className);
		}
		catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}

}
