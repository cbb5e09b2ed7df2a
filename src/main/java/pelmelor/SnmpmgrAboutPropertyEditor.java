/*
 * Supplies registration details for the manager bean's About entry by having the license manager
 * fill the caller's arrays.
 */
package pelmelor;

import EvdeRia.LicenseManager;

public class SnmpmgrAboutPropertyEditor extends AboutPropertyEditor {

  public static Class snmpmgrClass;
  
  
  /**
   * The arrays are filled in place; if the lookup throws, the exception is dropped and the arrays
   * keep what they held.
   */
  public void readRegistration(int[] aboutResult, String[] aboutUrl) {
    try {
      LicenseManager.getLicenseInfoDetailed(
          64,
          (snmpmgrClass == null) ?
              snmpmgrClass =
                  classForName("pelmelor.Snmpmgr") :
              snmpmgrClass, aboutResult, aboutUrl, false);
    } catch (Exception ignored) {
    }
  }
  
  public static Class classForName(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException ex) {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }

}
