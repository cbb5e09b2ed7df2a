package elvovo;

import EvnoTo.Dispatcher;

/**
 * Property editor for the About property of Atoms; the value is filled in through
 * Dispatcher.loadAbout.
 */
public class AtomsAboutPropertyEditor extends AboutPropertyEditor {

  public void readLicenseInfo(int[] adaptor, String[] coreJar) {
    try {
      // Atoms is looked up by name once and kept in the static atomsClass. Any Exception from the
      // call is caught and dropped, so readLicenseInfo always returns normally.
      Dispatcher.loadAbout(69,
                   atomsClass == null? atomsClass = 
                    loadClass("elvovo.Atoms") : atomsClass, adaptor, coreJar, false);
    } catch (Exception e) {}
  }

  public static Class atomsClass;

  /**
   * Turns a missing class into NoClassDefFoundError, which is an Error and so passes through the
   * catch (Exception) in readLicenseInfo.
   */
  private static Class loadClass(String name) {
  try { return Class.forName(name); }
    catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
  }

}
