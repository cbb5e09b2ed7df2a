/*
 * Each getAsText call sets the value from Dispatcher.runtimeLicense for elvovo.Nntps, caching that
 * class; any exception is swallowed, keeping the old value, and the inherited text is returned.
 */
package elvovo;

import EvnoTo.Dispatcher;
import EvnoTo.ValueEditor;

public class NntpsRuntimeLicensePropertyEditor extends ValueEditor {
  public String getAsText() {
    try {
      int[] rt = new int[1];
      setValue(Dispatcher.runtimeLicense(25, nntpsClass == null ? (nntpsClass = classForName("elvovo.Nntps")) : nntpsClass, rt));
    }
    catch (Exception ex) { 
    }
    return super.getAsText();
  } 
  public static Class nntpsClass = null;

	public static Class classForName(String s) {
		try {
			return Class.forName(s);
		}
		catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}
}
