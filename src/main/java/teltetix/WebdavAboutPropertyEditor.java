/*
 * Property editor that passes the teltetix.Webdav class, looked up once and cached statically, to
 * LicenseChecker to fill the caller's about arrays.
 */
package teltetix;

import MiteRex.LicenseChecker;

public class WebdavAboutPropertyEditor extends AboutPropertyEditor {
  public void fetchRegistration(int[] ec, String[] ev) {
    try {
      Class c = webdavClass == null ? (webdavClass = classForName("teltetix.Webdav")) : webdavClass;
      LicenseChecker.fillAboutValues(61, c, ec, ev, false);
    }
    catch (Exception ex) { }
  }

  public static Class webdavClass;

  public static Class classForName(String className) {
    try {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e) {
      // This is an Error, so the catch of Exception in fetchRegistration does not swallow a
      // missing class.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
