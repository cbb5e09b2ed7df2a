package teltetix;

import MiteRex.LicenseChecker;

public class XmppAboutPropertyEditor extends AboutPropertyEditor {

  /**
   * Fills the vb and lk output arrays for teltetix.Xmpp. Any exception is ignored, leaving the
   * arrays as passed.
   */
  public void fetchRegistration(int[] vb, String[] lk) {
    try {
      LicenseChecker.fillAboutValues(70,aboutClass == null?(aboutClass = classForName("teltetix.Xmpp")):aboutClass,vb,lk,false);
    }
    catch (Exception e) { }
  }

  private static Class aboutClass;
  private static Class classForName(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
