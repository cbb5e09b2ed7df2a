/*
 * Property editor whose getAsText first refreshes its value from a Dispatcher.dispatch call with
 * code 24 on the Pops class, then formats it using the inherited text conversion. If dispatch
 * throws, the previous value is shown.
 */
package elvovo;

import EvnoTo.Dispatcher;
import EvnoTo.ValueEditor;

public class PopsRuntimeLicensePropertyEditor extends ValueEditor {
  public static Class popsClass;

  public String getAsText() {
    int i[] = new int[1];

    try {
      Object v = Dispatcher.dispatch(24, (popsClass != null) ? popsClass : (popsClass = loadClass("elvovo.Pops")), i);
      setValue(v);
    }
    catch (Exception e) {
    }

    return super.getAsText();
  }

  public static Class loadClass(String className) {
    try {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e) {
      throw new java.lang.NoClassDefFoundError(e.getMessage());
    }
  }

}
