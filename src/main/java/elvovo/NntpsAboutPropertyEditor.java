package elvovo;

import EvnoTo.Dispatcher;

public class NntpsAboutPropertyEditor extends AboutPropertyEditor {
  public void readLicenseInfo(int[] configType, String[] lpsConfiguration) {
    try {
      // Resolves elvovo.Nntps once and caches it; any exception from the call is dropped, so
      // readLicenseInfo always returns normally.
      Dispatcher.about(25, nntpsClass == null ? (nntpsClass = classForName("elvovo.Nntps")) : nntpsClass, configType, lpsConfiguration, false);
    }
    catch (Exception ex) { 
    }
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
