/*
 * Property editor for the Snpp RuntimeLicense property. getAsText fetches the license with the
 * same 32 that Snpp passes to LicenseChecker, stores it via setValue and returns the inherited
 * text; if the fetch throws, the old value is kept.
 */
package teltetix;

import MiteRex.LicenseChecker;
import MiteRex.ValueEditor;

public class SnppRuntimeLicensePropertyEditor extends ValueEditor {

 public static Class snppClass = null;

 public SnppRuntimeLicensePropertyEditor() {
 }

 public String getAsText() {
  try {
    int[] lic = new int[1];
    setValue(LicenseChecker.fetchLicense(32, (snppClass == null) ? (snppClass = class$("teltetix.Snpp")) : snppClass, lic));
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
