/*
 * Editor for the RuntimeLicense property that refreshes its value through EvnoTo.Dispatcher every
 * time the text is read.
 */
package elvovo;

public class CertmgrRuntimeLicensePropertyEditor extends EvnoTo.ValueEditor {

	public static Class certmgrClass;

	public String getAsText() {
		try {
			// Any exception from the dispatch is swallowed, so the previous value stays in place
			// and is still returned as text.
			setValue(EvnoTo.Dispatcher.dispatch(57, certmgrClass != null ? certmgrClass : (certmgrClass = loadClass("elvovo.Certmgr")), new int[1]));
		}
		catch(Exception e) {
		}

		return super.getAsText();
	}

	public static Class loadClass(String className) { 
		Class result = null;
		try {
			result = Class.forName(className);
		}
		catch(ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
		return result;
	}

}
