/*
 * Property editor whose value is refreshed on each getAsText call. It fetches a value through
 * EvnoTo.Dispatcher for the cached elvovo.Ldaps class, stores it with setValue, then lets the
 * superclass produce the text.
 */
package elvovo;

public class LdapsRuntimeLicensePropertyEditor extends EvnoTo.ValueEditor {
	public static Class ldapsClass;
	public LdapsRuntimeLicensePropertyEditor() {
		super();
	}

	public String getAsText() {
		try {
			Object value = EvnoTo.Dispatcher.dispatch(33, (ldapsClass == null) ? (ldapsClass = classForName("elvovo.Ldaps")) : ldapsClass, new int[1]);
			setValue(value);
		}
		catch (Exception e) {
		}

		return super.getAsText();
	}

	public static Class classForName(String className) {
		try {
			return Class.forName(className);
		}
		catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
