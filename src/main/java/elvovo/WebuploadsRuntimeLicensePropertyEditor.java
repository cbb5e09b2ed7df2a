/*
 * Property editor whose getAsText first refreshes its value from Dispatcher.getRuntimeLicense,
 * then formats it through ValueEditor.
 */
package elvovo;

import EvnoTo.Dispatcher;
import EvnoTo.ValueEditor;

public class WebuploadsRuntimeLicensePropertyEditor extends ValueEditor {
	public static Class webuploadsClass;

	@Override public String getAsText() {
		try
		{
			// The bean class is looked up once and cached in the static field. Any exception is
			// swallowed, so the text reflects whatever value was set before.
			setValue(Dispatcher.getRuntimeLicense(51, webuploadsClass == null ? webuploadsClass = classForName("elvovo.Webuploads") : webuploadsClass, new int[1]));
		}
		catch (Exception e) {}

		return super.getAsText();
	}

	public static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException ex) {
			throw new java.lang.NoClassDefFoundError(ex.getMessage());
		}
	}
}
