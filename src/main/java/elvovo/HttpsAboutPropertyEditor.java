/*
 * Fills license details for the elvovo.Https class by passing the caller's shared and instance
 * arrays to Dispatcher.fillValues. The Https class is loaded by name once and then cached in a
 * static field.
 */
package elvovo;

import EvnoTo.Dispatcher;

public class HttpsAboutPropertyEditor extends AboutPropertyEditor {

  public static Class httpsClass = null;

  public void readLicenseInfo(int[] shared, String[] instance) {
    try {
      // Exceptions are swallowed, so on failure the arrays keep whatever they held before. A
      // NoClassDefFoundError from classForName still escapes, because it is an Error.
      Dispatcher.fillValues(18, httpsClass != null ?
         httpsClass : (httpsClass = classForName("elvovo.Https")), shared, instance, 
         false);
    }
    catch (Exception e) { }
  }

  public static Class classForName(String cls) {
    try {
      return Class.forName(cls);
    }
    catch (ClassNotFoundException e) {
      throw new java.lang.NoClassDefFoundError(e.getMessage());
    }
  }

}
