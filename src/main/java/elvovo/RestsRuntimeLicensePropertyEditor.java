/*
 * Property editor whose text comes from a dispatcher result for the elvovo.Rests class, stored as
 * its value before base formatting.
 */
package elvovo;

import EvnoTo.ValueEditor;
import EvnoTo.Dispatcher;

public class RestsRuntimeLicensePropertyEditor extends ValueEditor {

  public static Class restsClass;

  public String getAsText() {
    // Fetch the runtime license for Rests; on failure the current value is kept.
    try {
      Object lic = Dispatcher.dispatch(34, restsClass == null ? (restsClass = class$("elvovo.Rests")) : restsClass, new int[1]);
      setValue(lic);
    }
    catch (Exception e) {}
    return super.getAsText();
  }

  public static Class class$(String className) {
    try {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e) {
      // This Error escapes getAsText, whose catch handles only Exception.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
