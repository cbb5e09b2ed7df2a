package teltetix;

import MiteRex.LicenseChecker;

public class SmppAboutPropertyEditor extends AboutPropertyEditor {

	/**
	 * Fills mods and values from LicenseChecker for the Smpp class. Any Exception is swallowed, leaving
	 * both arrays as passed in.
	 */
	public void fetchRegistration(int[] mods, String[] values) {
		try {
			LicenseChecker.fillAboutValues(71, smppClass==null?smppClass = classForName("teltetix.Smpp"):smppClass, mods, values, false);
		}
		catch (Exception e) {
		}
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
