/*
 * Fills the caller's info and edition arrays with license data for the Ldaps component from
 * Dispatcher, using product 33. Any Exception is swallowed, so the arrays keep whatever they
 * already held.
 */
package elvovo;

import EvnoTo.Dispatcher;

public class LdapsAboutPropertyEditor extends AboutPropertyEditor {

  public void readLicenseInfo(int[] info, String[] edition) {
    try {
    Dispatcher.fillInfo(33, ldapsClass == null ? LdapsAboutPropertyEditor.ldapsClass = LdapsAboutPropertyEditor.classForName("elvovo.Ldaps") : ldapsClass, info, edition, false);
    } catch (Exception e) {
    }
    return;
  }
  

  /**
   * Separate from Ldaps.ldapsClass, resolved lazily here on first readLicenseInfo.
   */
  public static Class ldapsClass;
  public static Class classForName(String name) {
    try {
      return Class.forName(name);
    }catch (ClassNotFoundException e) {
        throw new NoClassDefFoundError(e.getMessage());
    }
  }

}
