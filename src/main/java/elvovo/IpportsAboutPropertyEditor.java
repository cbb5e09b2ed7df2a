/*
 * Passes caller-supplied arrays to Dispatcher.getLicenseInfo for the Ipports class, which is
 * looked up once and cached in a static field.
 */
package elvovo;

import EvnoTo.Dispatcher;

public class IpportsAboutPropertyEditor extends AboutPropertyEditor {
  public void readLicenseInfo(int[] instances, String[] instancesList) {
    try {
      // Exceptions are swallowed here, but a missing class escapes as NoClassDefFoundError.
      Dispatcher.getLicenseInfo(11, ipportsClass == null ? (ipportsClass = classForName("elvovo.Ipports")) : ipportsClass, instances, instancesList, false);
    } catch (Exception ex) { }
  }

  public static Class ipportsClass;
  public static Class classForName(String name) {
    try {
      return Class.forName(name);
    } catch(ClassNotFoundException ex) {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }

}
