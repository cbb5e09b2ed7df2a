/*
 * Property editor for RuntimeLicense that, each time its text is requested, replaces its value
 * with the key LicenseChecker fetches for Ipport.
 */
package teltetix;

import MiteRex.LicenseChecker;
import MiteRex.ValueEditor;

public class IpportRuntimeLicensePropertyEditor  extends ValueEditor {
    public String getAsText() { 
	try {
	    // If fetching throws, the previous value is kept and shown.
	    setValue(LicenseChecker.fetchLicense(11,(ipportClass == null)? (ipportClass = loadClass("teltetix.Ipport")) : ipportClass, new int[1]));
	} catch (Exception e) {
	}
	return super.getAsText();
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
