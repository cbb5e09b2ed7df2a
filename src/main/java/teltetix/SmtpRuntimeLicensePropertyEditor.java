/*
 * Property editor for the Smtp RuntimeLicense property. getAsText fetches the license through
 * LicenseChecker, stores it with setValue and returns the inherited text; if the fetch throws, the
 * previous value is kept.
 */
package teltetix;

import MiteRex.LicenseChecker;
import MiteRex.ValueEditor;

public class SmtpRuntimeLicensePropertyEditor extends ValueEditor {
	public static Class smtpClass = null;

	public SmtpRuntimeLicensePropertyEditor() {
	}

	public String getAsText() {
		try {
			int[] lic = new int[1];
			setValue(LicenseChecker.fetchLicense(23, (smtpClass == null) ? (smtpClass = class$("teltetix.Smtp")) : smtpClass, lic));
		} catch (Exception ex) {}
		return super.getAsText();
	}
	public static Class class$(String n) {
		try {
			return Class.forName(n);
		}
		catch (ClassNotFoundException x) {
			throw new NoClassDefFoundError(x.getMessage());
		}
	}
}
