/*
 * fetchRegistration passes the caller's key and value arrays to LicenseChecker.fillAboutValues
 * with the number 53 and the Whois class, and ignores any Exception it throws.
 */
package teltetix;

import MiteRex.LicenseChecker;

public class WhoisAboutPropertyEditor extends AboutPropertyEditor {
  
  public WhoisAboutPropertyEditor() { }
  
  public static Class whoisClass = null;
  
  @Override()
  public void fetchRegistration(int[] key, String [] value)
  {
    try
    {
      LicenseChecker.fillAboutValues(53, (whoisClass == null) ? whoisClass = class$("teltetix.Whois") : whoisClass, key, value, false);
    }
    
    catch (Exception e) { }
  }

public static Class class$(String className) {
 try {
  return Class.forName(className);
 } catch (ClassNotFoundException e) {
  throw new NoClassDefFoundError(e.getMessage());
 }
}
}
