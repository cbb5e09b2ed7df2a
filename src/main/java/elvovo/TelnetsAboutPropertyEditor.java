/*
 * Fills caller-supplied buffers with license details for the Telnets class through Dispatcher,
 * loading that class by name once and caching it in a static field.
 */
package elvovo;

import EvnoTo.Dispatcher;

public class TelnetsAboutPropertyEditor extends AboutPropertyEditor {

  public static Class telnetsClass;

  public void readLicenseInfo(int[] intBuf, String[] strBuf) {
    try {
      // Exceptions are swallowed here, but a NoClassDefFoundError from classForName is an Error
      // and still propagates.
      Dispatcher.checkAbout(19, (telnetsClass == null ? (telnetsClass = classForName("elvovo.Telnets")) : telnetsClass), intBuf, strBuf, false);
    } catch (Exception e) { }
  }

  public static Class classForName(String cl) {
    try {
      return Class.forName(cl);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
