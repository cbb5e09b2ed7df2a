/*
 * About editor that fills the caller's codes and texts arrays through Dispatcher.fillAboutValues
 * for the Xmpps class.
 */
package elvovo;

import EvnoTo.Dispatcher;

public class XmppsAboutPropertyEditor extends AboutPropertyEditor {
	public static Class xmppsClass;

	public void readLicenseInfo(int[] codes, String[] texts) {
		try
		{
			// The Xmpps class is looked up once and cached. Any exception is swallowed, so the
			// arrays keep whatever they hold at that point.
			Dispatcher.fillAboutValues(70, xmppsClass == null ? xmppsClass = classForName("elvovo.Xmpps") : xmppsClass, codes, texts, false);
		}
		catch (Exception e) {}
	}

	public static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException ex) {
			throw new java.lang.NoClassDefFoundError(ex.getMessage());
		}
	}

}
