/*
 * Fills the license arrays for the About property editor by asking Dispatcher about the Webforms
 * class, which is loaded lazily and cached; any exception is swallowed, leaving the arrays as
 * Dispatcher left them.
 */
package elvovo;

import EvnoTo.Dispatcher;

public class WebformsAboutPropertyEditor extends AboutPropertyEditor {
    public static Class webformsClass;
    public void readLicenseInfo(int[] packageType, String[] licDetails) {
        try {
            Dispatcher.readLicenseInfo(49, (webformsClass == null) ? (webformsClass = class$("elvovo.Webforms")) : webformsClass, packageType, licDetails, false);
        }
        catch (Exception ex) {}
    }
    public static Class class$(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
