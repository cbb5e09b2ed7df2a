/*
 * Property editor whose text comes from LicenseManager.getLicenseInfo for the pelmelor.Snmpmgr
 * class, looked up again on every getAsText call.
 */
package pelmelor;

import EvdeRia.LicenseManager;
import EvdeRia.LicensePropertyEditorBase;

public class SnmpmgrRuntimeLicensePropertyEditor extends LicensePropertyEditorBase {

  public static Class ownerClass;

  public String getAsText() {
    try {
      int[] errorCode = new int[1];
      // An Exception from the lookup is swallowed, so the editor's previous value is shown.
      setValue(LicenseManager.getLicenseInfo(64, ownerClass == null ? (ownerClass = loadClass("pelmelor.Snmpmgr")) : ownerClass, errorCode));
    }
    catch (Exception e) {

    }
    return super.getAsText();
  }
  
  public static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

}
