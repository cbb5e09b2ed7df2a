package teltetix;

import MiteRex.LicenseChecker;

public class SnppAboutPropertyEditor extends AboutPropertyEditor {

 public static Class snppClass = null;

 public SnppAboutPropertyEditor() {
 }

 /**
  * Fills lic and ver for the Snpp class through LicenseChecker. Any exception is swallowed, leaving
  * the arrays as the caller passed them.
  */
 public void fetchRegistration(int[] lic, String[] ver) {
  try {
    Class p = (snppClass == null) ? (snppClass = class$("teltetix.Snpp")) : snppClass;
    LicenseChecker.fillAboutValues(32, p, lic, ver, false);
  } catch (Exception ex) {}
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
