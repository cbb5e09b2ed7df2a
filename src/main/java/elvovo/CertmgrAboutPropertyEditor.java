/*
 * Reads license details for the Certmgr class into the caller's keys and rtk arrays, caching that
 * Class object on first use.
 */
package elvovo;

import EvnoTo.Dispatcher;

public class CertmgrAboutPropertyEditor extends AboutPropertyEditor {

  public void readLicenseInfo(int keys[], String rtk[]) {
    try {
      // Any exception here is discarded, so this method never reports a failure.
      Dispatcher.readLicenseInfo(57, (certmgrClass == null) ? (certmgrClass = classForName("elvovo.Certmgr")) : certmgrClass, keys, rtk, false);
    }
    catch (Exception ex) { }
  }





  public static Class certmgrClass = null;

  public static Class classForName(String name) {
    try { return Class.forName(name); }
    catch (ClassNotFoundException ex) {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }

}
