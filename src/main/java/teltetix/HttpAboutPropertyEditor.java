/*
 * Supplies the registration lines of the About text by passing the Http class to LicenseChecker;
 * httpClass is loaded by name once and kept in the static field.
 */
package teltetix;

import MiteRex.LicenseChecker;

public class HttpAboutPropertyEditor extends AboutPropertyEditor {
  public void fetchRegistration(int[] lineId, String[] value) {
    try{
      LicenseChecker.fillAboutValues(18, httpClass==null?
        (httpClass=classForName("teltetix.Http")):httpClass, lineId, value, false);
    }catch(Exception e){}
  }


  public static Class httpClass = null;

  public static Class classForName(String className) {
    try{
      return Class.forName(className);
    }catch(ClassNotFoundException e){
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

}
