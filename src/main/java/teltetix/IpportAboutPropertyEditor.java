/*
 * Fills registration values and error messages for the Ipport class from LicenseChecker into
 * arrays the caller supplies, and caches the loaded Class on first use. Any exception is
 * swallowed, so the arrays keep whatever was written before the failure.
 */
package teltetix;

import MiteRex.LicenseChecker;

public class IpportAboutPropertyEditor  extends AboutPropertyEditor {
	  public void fetchRegistration(int values[],String errors[]) {
		try {
			LicenseChecker.fillAboutValues(11,(ipportClass == null)? (ipportClass = loadClass("teltetix.Ipport")) : ipportClass,values,errors,false);
		} catch (Exception e) {
		}
	}
	 
    public static Class ipportClass = null;
    public static Class loadClass(String name) {
        try {
            return Class.forName(name);
        }
        catch(ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
