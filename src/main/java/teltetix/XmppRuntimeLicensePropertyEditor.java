package teltetix;

import MiteRex.LicenseChecker;
import MiteRex.ValueEditor;

public class XmppRuntimeLicensePropertyEditor extends ValueEditor {

	/**
	 * Reloads the value from LicenseChecker on every call. Any exception keeps the previous value, and
	 * the inherited text is returned.
	 */
	public String getAsText() {
		try {
			setValue(LicenseChecker.fetchLicense(70, (xmppClass == null ? (xmppClass = loadClass("teltetix.Xmpp")) : xmppClass), new int[1]));
		}
		catch (Exception e) { }
		return super.getAsText();
	}
	
	public static Class xmppClass = null;
	
	private static Class loadClass(String name) {
		try {
			return Class.forName(name);
		}
		catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
