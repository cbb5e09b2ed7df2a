package teltetix;

import MiteRex.LicenseChecker;

public class WebuploadAboutPropertyEditor extends AboutPropertyEditor {
  
  public static Class ownerClass;
  
  /**
   * Fills values and texts from LicenseChecker. Any failure is swallowed, leaving both arrays as
   * the caller passed them.
   */
  public void fetchRegistration(int[] values, String[] texts) { 
    try {
      LicenseChecker.fillAboutValues(51, (ownerClass != null ? ownerClass : (ownerClass = classForName("teltetix.Webupload"))), 
        values, 
        texts, 
        false);
    } catch (Exception e) {}
    
  
  }
  
  public static Class classForName(String className) {
    try {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
	
  
}
