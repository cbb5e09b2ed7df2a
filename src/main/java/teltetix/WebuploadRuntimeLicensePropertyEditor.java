/*
 * Each getAsText call fetches a key from LicenseChecker with the number 51 and the Webupload class
 * and stores it as the editor value before returning the inherited text.
 */
package teltetix;

import MiteRex.LicenseChecker;

public class WebuploadRuntimeLicensePropertyEditor extends MiteRex.ValueEditor {
  
  public WebuploadRuntimeLicensePropertyEditor() {}
  
  public static Class webuploadClass = null;
  
  public String getAsText() {
    try
    {
      String key = LicenseChecker.fetchLicense(51, (webuploadClass == null) ? webuploadClass = class$("teltetix.Webupload") : webuploadClass, new int[1]);
      setValue(key);
    }
    catch (Exception e) { }
    // If fetchLicense or setValue throws an Exception, it is swallowed and the text of the
    // previous value is returned.
    return super.getAsText();
  }
  
  public static Class class$(String className) {
   try {
    return Class.forName(className);
   } catch (ClassNotFoundException e) {
    throw new NoClassDefFoundError(e.getMessage());
   }
  }
}
