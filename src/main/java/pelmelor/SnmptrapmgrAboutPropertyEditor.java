/*
 * About-box editor that asks LicenseManager.getLicenseInfoDetailed to fill the caller's version
 * and vendor arrays for the Snmptrapmgr class.
 */
package pelmelor;

import EvdeRia.LicenseManager;

public class SnmptrapmgrAboutPropertyEditor extends AboutPropertyEditor {

  public static Class ownerClass;

  public void readRegistration(int[] version, String[] vendor) {
    try {
      // Exceptions are ignored, so the arrays hold whatever they contained when the lookup
      // stopped.
      LicenseManager.getLicenseInfoDetailed(75, ownerClass == null ? (ownerClass = loadClass("pelmelor.Snmptrapmgr")) : ownerClass, version, vendor, false);
    }
    catch (Exception e) {

    }
  }

  public static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

}
