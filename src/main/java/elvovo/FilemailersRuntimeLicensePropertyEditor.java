/*
 * Property editor for the RuntimeLicense property. Each time text is requested, it replaces its
 * value with the result of Dispatcher.dispatch against the Filemailers class, then formats that
 * value with ValueEditor's getAsText.
 */
package elvovo;

import EvnoTo.Dispatcher;
import EvnoTo.ValueEditor;

public class FilemailersRuntimeLicensePropertyEditor extends ValueEditor {

	public static Class filemailersClass;

	public String getAsText() {
		try {
			setValue(Dispatcher.dispatch(41, (filemailersClass == null ? (filemailersClass = classForName("elvovo.Filemailers")) : filemailersClass), new int[1]));
		} catch(Exception ex) {
		}

		return super.getAsText();
	}

	public static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}
}
