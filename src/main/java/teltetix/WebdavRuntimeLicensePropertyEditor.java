package teltetix;

import MiteRex.LicenseChecker;
import MiteRex.ValueEditor;

public class WebdavRuntimeLicensePropertyEditor extends ValueEditor {
  public String getAsText() {
    try {
      Class c = webdavClass == null ? (webdavClass = classForName("teltetix.Webdav")) : webdavClass;
      // The value is refreshed from LicenseChecker before every display. If that throws an Exception,
      // the previous value is shown unchanged.
      setValue(LicenseChecker.fetchLicense(61, c, new int[1]));
    }
    catch (Exception ex) { }
    return super.getAsText();
  }

  public static Class webdavClass;

  public static Class classForName(String className) {
    try {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
