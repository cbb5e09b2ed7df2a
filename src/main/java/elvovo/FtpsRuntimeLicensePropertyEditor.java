/*
 * Property editor that reloads its value each time its text is requested. The value comes from a
 * Dispatcher query against the elvovo.Ftps class and is formatted by the ValueEditor base.
 */
package elvovo;

import EvnoTo.Dispatcher;
import EvnoTo.ValueEditor;

public class FtpsRuntimeLicensePropertyEditor extends ValueEditor {
  public static Class ftpsClassCache;

  public FtpsRuntimeLicensePropertyEditor() {
    super();
  }
  public String getAsText() {
    try {
      // If the query throws, the exception is dropped and getAsText formats whatever value was set
      // before.
      setValue(Dispatcher.query(17, (ftpsClassCache == null) ? (ftpsClassCache = classForName("elvovo.Ftps")) : ftpsClassCache, new int[1]));
    }
    catch(Exception ex) {
    }
    return super.getAsText();
  }

  public static Class classForName(String s) { try { return Class.forName(s); } catch (ClassNotFoundException e1) { throw new NoClassDefFoundError(e1.getMessage()); } }
}
