package teltetix;

import MiteRex.LicenseChecker;
import MiteRex.ValueEditor;

public class McastRuntimeLicensePropertyEditor extends ValueEditor
{
	/**
	 * Each call refreshes the value from LicenseChecker before formatting. If the lookup fails, the
	 * previously set value is shown.
	 */
	public String getAsText()
	{
		try
		{
			setValue(LicenseChecker.fetchLicense(0x1a, mcastClass == null ? (mcastClass = loadClass("teltetix.Mcast")) : mcastClass, new int[1]));
		}
		catch (Exception ex) {}
		return super.getAsText();
	}

public static Class mcastClass;

public static Class loadClass(String classToLoad)
{
try
{
return Class.forName(classToLoad);
}
catch (ClassNotFoundException e)
{
throw new NoClassDefFoundError(e.getMessage());
}
}

}
