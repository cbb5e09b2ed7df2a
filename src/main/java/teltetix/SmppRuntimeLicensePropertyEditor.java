package teltetix;

import MiteRex.LicenseChecker;
import MiteRex.ValueEditor;

public class SmppRuntimeLicensePropertyEditor extends ValueEditor {


	/**
	 * Reloads the value from LicenseChecker on each read. If the lookup throws, the previously set
	 * value is shown.
	 */
	public String getAsText() {
		try {
			this.setValue(LicenseChecker.fetchLicense(
				71,
				smppClass==null?smppClass = classForName("teltetix.Smpp"):smppClass,
				new int[1]));
		}
		catch (Exception e) {
		}
		return super.getAsText();
	}

	public static Class smppClass;

	/**
	 Loads a class by name, rethrowing ClassNotFoundException as NoClassDefFoundError.
	**/
	public static Class classForName(String s) {
		try {
			return Class.forName(s);
		}
		catch (ClassNotFoundException  e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
