/*
 * Supplies license details to the about property editor by asking Dispatcher to verify the Ftps
 * license and fill the caller's arrays.
 */
package elvovo;

import EvnoTo.Dispatcher;

public class FtpsAboutPropertyEditor extends AboutPropertyEditor {

    public static Class ftpsClass;

    public FtpsAboutPropertyEditor() {
        super();
    }

    public void readLicenseInfo(int[] productVersionInfo, String[] idStrings) {
        try {
            // Any exception is ignored, leaving the arrays as the caller passed them.
            Dispatcher.verifyLicense(17, (ftpsClass == null ? (ftpsClass = loadClass("elvovo.Ftps")) : ftpsClass), productVersionInfo, idStrings, false);
        }
        catch (Exception ex) {

        }
    }

    public static java.lang.Class loadClass(String name) {
        try {
            return java.lang.Class.forName(name);
        }
        catch(java.lang.ClassNotFoundException ex) {
            throw new java.lang.NoClassDefFoundError(ex.getMessage());
        }
    }

}
