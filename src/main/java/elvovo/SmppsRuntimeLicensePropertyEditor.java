/*
 * Shows the runtime license as text: getAsText first replaces the held value with the
 * Dispatcher.dispatch result for the lazily resolved Smpps class, then returns the inherited text.
 */
package elvovo;

import EvnoTo.ValueEditor;
import EvnoTo.Dispatcher;

public class SmppsRuntimeLicensePropertyEditor extends ValueEditor {
  public static Class smppsClass;

  public String getAsText() {
    try {
      int[] retcode = new int[1];
      // Any exception here is ignored, so the previously held value is returned.
      setValue(Dispatcher.dispatch(71, (smppsClass == null ? (smppsClass = classForName("elvovo.Smpps")) : smppsClass), retcode));
    }
    catch (Exception ex) {
    }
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
