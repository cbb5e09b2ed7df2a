/*
 * Editor for the RuntimeLicense property: getAsText asks Dispatcher.loadRuntimeLicense for the
 * license of elvovo.Atoms, stores it with setValue and returns ValueEditor's text for it.
 */
package elvovo;

import EvnoTo.Dispatcher;
import EvnoTo.ValueEditor;

public class AtomsRuntimeLicensePropertyEditor extends ValueEditor {

  public String getAsText() {
    try {
      setValue(
       Dispatcher.loadRuntimeLicense(69,
                    atomsClass == null? atomsClass = 
                     loadClass("elvovo.Atoms") : atomsClass, new int[1]));
    } catch (Exception e) {}
    return super.getAsText();
  }

  public static Class atomsClass;

  private static Class loadClass(String name) {
  try { return Class.forName(name); }
    catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
  }

}
