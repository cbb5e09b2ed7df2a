package elvovo;

import EvnoTo.Dispatcher;

/**
 * Property editor for the About property of Imaps; the values are filled in through the
 * Dispatcher. Any Exception is dropped, so the arrays keep what they held.
 */
public class ImapsAboutPropertyEditor extends AboutPropertyEditor {

  public static Class imapsClass;

  public void readLicenseInfo(int[] values, String[] texts) {
    try {
      Dispatcher.readLicenseInfo(31, imapsClass == null ? imapsClass = loadClass("elvovo.Imaps") : imapsClass,
          values, texts, false);
    } catch (Exception e) {}
  }

  private static Class loadClass(String name) {
    try { return Class.forName(name); }
    catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
  }
}
