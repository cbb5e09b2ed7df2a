/*
 * Fetches a license for the teltetix.Ftp class each time the editor's text is read, stores it as
 * the editor value, then returns the inherited text form.
 */
package teltetix;

import MiteRex.LicenseChecker;
import MiteRex.ValueEditor;

public class FtpRuntimeLicensePropertyEditor extends ValueEditor {
    public FtpRuntimeLicensePropertyEditor() {}
    public static Class ftpClass;
    public String getAsText() {
        try {
            // The Class is looked up once and cached in the static field. A NoClassDefFoundError
            // from classForName is an Error, so the catch below does not stop it.
            setValue(LicenseChecker.fetchLicense(17, (ftpClass != null ?
                ftpClass : (ftpClass = classForName("teltetix.Ftp"))), new int[1]));
        } catch (Exception e) {
            // A failed license lookup leaves the current value in place.
        }
        return super.getAsText();
    }
    public static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new java.lang.NoClassDefFoundError(e.getMessage());
        }
    }
}
