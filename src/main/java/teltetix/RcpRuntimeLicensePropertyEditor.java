/*
 * Shows, as the editor text, the license fetched fresh from LicenseChecker for Rcp on each
 * getAsText call.
 */
package teltetix;

import MiteRex.LicenseChecker;
import MiteRex.ValueEditor;

public class RcpRuntimeLicensePropertyEditor extends ValueEditor {
    public String getAsText() {
        try {
            // If the fetch fails, the previously set value is shown.
            setValue(LicenseChecker.fetchLicense(45, (rcpClass == null ? rcpClass = classForName("teltetix.Rcp") : rcpClass), new int[1]));
        } catch (Exception e) {
        }
        return super.getAsText();
    }

    public static Class rcpClass;
    public static Class classForName(final String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
