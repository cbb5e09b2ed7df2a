/*
 * Each getAsText call fetches a key from LicenseChecker with the number 53 and the Whois class,
 * stores it as the editor value, and returns the inherited text; any Exception thrown along the
 * way is swallowed.
 */
package teltetix;

import MiteRex.LicenseChecker;

public class WhoisRuntimeLicensePropertyEditor extends MiteRex.ValueEditor {
  
  public WhoisRuntimeLicensePropertyEditor() {}
  
  public static Class whoisClass = null;
  
  public String getAsText() {
    try
    {
      String key = LicenseChecker.fetchLicense(53, (whoisClass == null) ? whoisClass = class$("teltetix.Whois") : whoisClass, new int[1]);
      setValue(key);
    }
    catch (Exception e) { }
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
