/*
 * Supplies license details for the About property: readLicenseInfo asks Dispatcher to fill the
 * given id and value arrays for the Pops class, silently ignoring failures.
 */
package elvovo;

import EvnoTo.Dispatcher;

public class PopsAboutPropertyEditor extends AboutPropertyEditor {
  public void readLicenseInfo(int[] settingIDs, String[] settingValues) {
    try{
    Dispatcher.describeSettings(24, (popsClass == null) ? popsClass = class$("elvovo.Pops") : popsClass, settingIDs, settingValues, false);
}
    catch(Exception ie) {  }
  }

  /**
   * Resolved by class$ on first use, apart from Pops.popsClass.
   */
  public static Class popsClass;

  public static Class class$(String s) {
    Class c = null;
    try {
      c = Class.forName(s); }
    catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
    return c;
  }
}
