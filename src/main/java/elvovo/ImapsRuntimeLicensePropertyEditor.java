/*
 * Supplies the editor text for the RuntimeLicense property. Each getAsText call fetches a value
 * through Dispatcher.fetchValue for the statically cached elvovo.Imaps class and passes it to
 * setValue. It then returns the superclass text, and if that step throws, the exception is
 * dropped.
 */
package elvovo;

import EvnoTo.Dispatcher;
import EvnoTo.ValueEditor;

public class ImapsRuntimeLicensePropertyEditor extends ValueEditor {

  public static Class imapsClassCache;

  public String getAsText()
  {
    try {
      int[] rasterr = new int[1];
      
      String sThis = Dispatcher.fetchValue(31, imapsClassCache == null ? (imapsClassCache = classForName("elvovo.Imaps")) : imapsClassCache, rasterr);
      setValue(sThis);
    }
    catch (Exception rasex) { }

    return super.getAsText();
  }

  public static Class classForName(String className) {
    try {
      return Class.forName(className);
    }
    catch (ClassNotFoundException ex) {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }


}
